package com.priveza.acaiacoffee.entities;

import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

/** Base of the Sugar records: adds the table name look-up that raw queries use. */
public abstract class EntityRecord extends SugarRecord {

    public static String getTableName(Class<?> type) {
        return NamingHelper.toSQLName(type);
    }
}
