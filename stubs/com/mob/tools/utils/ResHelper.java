/*
 * Stand-in for com.mob.tools.utils.ResHelper: the app's string resources looked up by name, and the
 * files the foundation keeps under the app's files directory.
 */
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class ResHelper {

    /**
     * The id of the app's string resource of that name; 0 when there is none.
     */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The file at that path under the app's files directory; its folders are made, the file is not.
     */
    public static File getDataCacheFile(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }
}
