package com.priveza.acaiacoffee.newbrewprint;

public class DetailHelper {

    /** Sync-down stores a server brewprint's plist weight file as "<uuid>_weightCSV"; local brews keep their raw file name. */
    public static boolean if_remote_weightcsv(String fileweightcsv) {
        return fileweightcsv != null && fileweightcsv.endsWith("_weightCSV");
    }
}
