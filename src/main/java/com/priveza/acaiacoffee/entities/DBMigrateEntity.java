package com.priveza.acaiacoffee.entities;

import java.util.Date;

/** A legacy brew-print file that has been migrated into a brewprint. */
public class DBMigrateEntity extends EntityRecord {
    public String path;
    public Date time;
}
