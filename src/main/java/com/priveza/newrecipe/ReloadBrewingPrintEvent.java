/*
 * Marker event without fields; receivers act on its type alone.
 */
package com.priveza.newrecipe;

public class ReloadBrewingPrintEvent {
}
