package com.priveza.coffeescale.timer;

/** One step of a brewing method's timer: its position, title and length in seconds (as text). */
public class TimerElement {
    public int pos;
    public String title;
    public String time;

    public TimerElement(int pos, String title, String time) {
        this.pos = pos;
        this.title = title;
        this.time = time;
    }
}
