/*
 * Stores and finds DeleteRecordEntity rows by uuid through Sugar.
 */
package com.priveza.acaiacoffee.entities;

import java.util.List;

public class DeleteRecordHelper {

    /**
     * Saves without checking for duplicates; repeated calls add more rows with the same uuid.
     */
    public static void addDeleteRecord(String uuid) {
        DeleteRecordEntity record = new DeleteRecordEntity();
        record.uuid = uuid;
        record.save();
    }

    /** Null unless the uuid was deleted. */
    public static DeleteRecordEntity getDeleteEntityByUUID(String uuid) {
        List<DeleteRecordEntity> list = DeleteRecordEntity.find(DeleteRecordEntity.class, "uuid=?", uuid);
        return list.isEmpty() ? null : list.get(0);
    }
}
