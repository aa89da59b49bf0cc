/*
 * Event that carries one bean name string to its subscribers.
 */
package com.priveza.coffeescale.events;

public class GetBeanNameEvent {
    public String name;

    public GetBeanNameEvent(String name) {
        this.name = name;
    }
}
