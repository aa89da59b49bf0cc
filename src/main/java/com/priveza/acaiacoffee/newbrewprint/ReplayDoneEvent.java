/*
 * An empty public class with no fields, methods or constructors.
 */
package com.priveza.acaiacoffee.newbrewprint;

public class ReplayDoneEvent {
}
