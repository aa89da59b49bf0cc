package com.priveza.acaiacoffee.datasync;

import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;

public class DataSyncChecker {

    /** True while brewprint or bean stash logs wait to be pushed. */
    public static boolean if_got_data_to_sync() {
        return BrewprintEntityDBLog.count(BrewprintEntityDBLog.class) > 0
                || BeanStashEntityDBLog.count(BeanStashEntityDBLog.class) > 0;
    }
}
