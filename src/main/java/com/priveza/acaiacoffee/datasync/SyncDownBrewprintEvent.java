/*
 * An empty class with no fields, so instances carry nothing but their type.
 */
package com.priveza.acaiacoffee.datasync;

public class SyncDownBrewprintEvent {
}
