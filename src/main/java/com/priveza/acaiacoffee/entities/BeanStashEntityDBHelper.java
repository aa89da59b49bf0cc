package com.priveza.acaiacoffee.entities;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class BeanStashEntityDBHelper {

    /** The first bean with this uuid, or null. */
    public static BeanStashEntity getBeanStashEntityByUUID(String uuid) {
        List<BeanStashEntity> list = BeanStashEntity.find(BeanStashEntity.class, "uuid=?", uuid);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first bean with this name, or null. */
    public static BeanStashEntity getBeanstashEntityByBeanName(String beanName) {
        List<BeanStashEntity> list = BeanStashEntity.find(BeanStashEntity.class, "beanname=?", beanName);
        return list.isEmpty() ? null : list.get(0);
    }

    /** An unsaved log row holding a copy of every field of the bean; the caller saves it. */
    public static BeanStashEntityDBLog generateBeanstashLog(BeanStashEntity beanStashEntity) {
        BeanStashEntityDBLog log = new BeanStashEntityDBLog();
        try {
            for (Field field : BeanStashEntity.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    BeanStashEntityDBLog.class.getField(field.getName()).set(log, field.get(beanStashEntity));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return log;
    }

    /** Deletes the account's first "beanStash" row with this uuid; none is not an error. */
    public static void deleteBeanstashParse(String uuid, String userid) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
        query.whereEqualTo("uuid", uuid);
        query.whereEqualTo("userId", userid);
        List<ParseObject> found = query.find();
        if (!found.isEmpty()) {
            found.get(0).delete();
        }
    }
}
