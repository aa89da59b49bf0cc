/*
 * Event class with no fields; subscribers react to its type alone.
 */
package com.priveza.coffeescale.events;

public class DismissConnectingEvent {
}
