/*
 * Connects the timer database to greenDAO. DevOpenHelper creates or recreates the METHODS table,
 * and DaoMaster registers MethodsDao's configuration for an open database. newSession passes that
 * configuration to a DaoSession, which builds the DAO. Callers open the helper, wrap its database
 * in a DaoMaster, then take a session.
 */
package com.priveza.coffeescale.timer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** Master of the timer database (schema 1: table METHODS), as greenDAO's generator writes it. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Drops all tables on an upgrade, as greenDAO's development helper does. */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            MethodsDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops the table with ifExists true, so a missing table is tolerated; stored timers
            // are lost on any version change.
            MethodsDao.dropTable(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MethodsDao.class);
    }

    public DaoSession newSession() {
        // The default session uses a session-wide identity scope, so the same row loaded twice in
        // one session gives one object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
