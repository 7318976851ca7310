/*
 * Holds update state that the whole process shares in static fields, with dialog id constants.
 * loadFile writes MB and KB while a download runs.
 */
package com.brivaria.version_update;

public class UpdateConfig {
    public static final int DIALOG_DOWNLOADING = 102;
    public static final int DIALOG_LOADING = 101;
    public static final int DIALOG_RUNNING = 103;
    public static final int DIALOG_UPDATE = 100;
    /**
     * loadFile sets KB to the bytes written so far and MB to the reply's declared length in bytes,
     * which is -1 when unknown.
     */
    public static float KB = 0.0f;
    public static float MB = 0.0f;
    public static String message = "";
    public static boolean update = false;
    public static String url = "";
    public static int loading_process = 0;
    public static String now;
    public static String total;
    public static boolean force_update = false;
    public static int version_code = 0;
    public static int force_version_code = 0;
    public static String title = "";
    public static boolean hasShowTip = false;
}
