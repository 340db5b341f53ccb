/*
 * Stand-in for the CacheUtils library, which no registry here serves: files under the app's own
 * storage, data maps kept as JSON and read back as a new map (numbers as Double) each time.
 */
package com.lifeofcoding.cacheutlislibrary;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CacheUtils {
    private static File cacheDir;

    public static void configureCache(Context context) {
        cacheDir = context.getFilesDir();
    }

    public static boolean hasCache(String fileName) {
        return new File(cacheDir, fileName).exists();
    }

    public static String readFile(String fileName) {
        try {
            return FileUtils.readFileToString(new File(cacheDir, fileName), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> readDataMapFile(String fileName) {
        String json = readFile(fileName);
        Map<String, T> map = json == null ? null : (Map<String, T>) new Gson().fromJson(json,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        return map != null ? map : new HashMap<String, T>();
    }

    public static void writeDataMapFile(String fileName, Map<String, ?> map) {
        try {
            FileUtils.writeStringToFile(new File(cacheDir, fileName), new Gson().toJson(map),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
