package com.priveza.acaiacoffee.entities;

/** The uuid of a record the user deleted, so that a sync-down does not bring it back. */
public class DeleteRecordEntity extends EntityRecord {
    public String uuid;
}
