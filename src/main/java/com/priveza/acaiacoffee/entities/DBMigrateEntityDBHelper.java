/*
 * Records and looks up which legacy file paths have been migrated, through Sugar queries on
 * DBMigrateEntity.
 */
package com.priveza.acaiacoffee.entities;

import java.util.Date;
import java.util.List;

public class DBMigrateEntityDBHelper {

    /** Null while the file has not been migrated. */
    public static DBMigrateEntity getDBMigrationHistory(String path) {
        List<DBMigrateEntity> list = DBMigrateEntity.find(DBMigrateEntity.class, "path=?", path);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Nothing checks for an existing entry, so calling this twice for one path stores two rows.
     */
    public static void addDBMigrationHistory(String path) {
        DBMigrateEntity entry = new DBMigrateEntity();
        entry.path = path;
        entry.time = new Date();
        entry.save();
    }
}
