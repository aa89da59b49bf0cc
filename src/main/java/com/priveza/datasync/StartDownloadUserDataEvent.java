/*
 * Marker event without fields; only its type carries the signal.
 */
package com.priveza.datasync;

public class StartDownloadUserDataEvent {
}
