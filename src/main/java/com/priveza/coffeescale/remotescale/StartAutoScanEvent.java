/*
 * An empty event, posted to the EventBus when the scan button restarts automatic scanning.
 */
package com.priveza.coffeescale.remotescale;

public class StartAutoScanEvent {
}
