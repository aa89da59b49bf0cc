/*
 * Carries the local id of a saved brewprint so SyncService logs and pushes it.
 */
package com.priveza.acaiacoffee.datasync;

public class CreateBrewprintEvent {
    public Long id;

    public CreateBrewprintEvent(Long id) {
        this.id = id;
    }
}
