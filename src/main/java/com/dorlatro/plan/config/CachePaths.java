/*
 * Builds cache folder paths under external storage when the class loads. Temp, files and crash
 * folders all sit inside one dataCaches root; nothing here creates them on disk.
 */
package com.dorlatro.plan.config;

import android.os.Environment;

import java.io.File;

public class CachePaths {

    public static final String rootDir = Environment.getExternalStorageDirectory()
            + File.separator + "com.example.plan" + File.separator + "dataCaches";

    public static final String tempDir = rootDir + File.separator + "temp";

    public static final String filesDir = rootDir + File.separator + "files";

    public static final String crashDir = rootDir + File.separator + "crashs";
}
