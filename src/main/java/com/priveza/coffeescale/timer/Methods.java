/*
 * A plain entity for one METHODS row: id is the key, method is the brewing method name, and timer
 * is the JSON text that TimerHelper parses.
 */
package com.priveza.coffeescale.timer;

/** Entity of the timer database: one brewing method and its step timers as JSON. */
public class Methods {
    /**
     * A Long rather than a long, so a row that has not been inserted can carry null.
     */
    private Long id;
    private String method;
    private String timer;

    public Methods() {
    }

    public Methods(Long id, String method, String timer) {
        this.id = id;
        this.method = method;
        this.timer = timer;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }
}
