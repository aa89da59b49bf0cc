/*
 * Maps Methods entities to the three-column METHODS table for greenDAO: createTable and dropTable
 * manage the schema, bindValues writes an entity into an insert or update statement, and readKey
 * and the readEntity overloads turn a cursor row back into an entity. All of these share one
 * column layout: cursor offsets 0 for _id, 1 for METHOD and 2 for TIMER when reading, and bind
 * slots 1 to 3 when writing. The Properties ordinals, the CREATE statement, bindValues and both
 * read paths must therefore change together.
 */
package com.priveza.coffeescale.timer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table METHODS, as greenDAO's generator writes it. */
public class MethodsDao extends AbstractDao<Methods, Long> {

    public static final String TABLENAME = "METHODS";

    public static class Properties {
        /**
         * Each ordinal is the column's position in the cursor; Id is the primary key and is stored
         * in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Method = new Property(1, String.class, "method", false, "METHOD");
        public final static Property Timer = new Property(2, String.class, "timer", false, "TIMER");
    }

    public MethodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no id bound gets the
        // next rowid, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'METHODS' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'METHOD' TEXT," +
                "'TIMER' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'METHODS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Methods entity) {
        // The compiled statement is reused across entities, so earlier values are cleared first; a
        // null field is then left unbound and is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(2, method);
        }
        String timer = entity.getTimer();
        if (timer != null) {
            stmt.bindString(3, timer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Methods readEntity(Cursor cursor, int offset) {
        return new Methods(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, Methods entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMethod(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Methods entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Methods entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets the DAO's update() rewrite existing rows, which Timers.backToDefault relies
        // on.
        return true;
    }
}
