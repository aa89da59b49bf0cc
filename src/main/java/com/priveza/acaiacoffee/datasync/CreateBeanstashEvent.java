/*
 * Carries the local id of a saved bean stash so SyncService logs and pushes it.
 */
package com.priveza.acaiacoffee.datasync;

public class CreateBeanstashEvent {
    public Long id;

    public CreateBeanstashEvent(Long id) {
        this.id = id;
    }
}
