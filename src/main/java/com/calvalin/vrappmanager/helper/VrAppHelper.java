/*
 * Reads the known VR and essential app lists, checks which packages are installed, looks up
 * display labels, and launches apps. Each list comes from the CacheUtils cache when present,
 * otherwise from a JSON file in the app's assets, and Gson parses it. onAppClick records the
 * launch time in the APP_OPEN_DATE map that GetOrderTask reads to sort by recent use, and logs a
 * Flurry event.
 */
package com.calvalin.vrappmanager.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvalin.vrappmanager.data.Keys;
import com.calvalin.vrappmanager.module.EssentialVrApp;
import com.calvalin.vrappmanager.module.GearVrApp;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class VrAppHelper {
    /**
     * Is the app with package team.apollo.gala360unity installed
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isOculusGearVrAppInstalled(Context context) {
        return appInstalledOrNot(context, "team.apollo.gala360unity");
    }

    /**
     * A read or parse failure is only logged, so the caller gets an empty list rather than an
     * exception; a cached copy is used in place of the bundled asset whenever one exists.
     */
    public static List<GearVrApp> cachedGearVrApps(Context context) {
        List<GearVrApp> result = new ArrayList<>();
        if (CacheUtils.hasCache(Keys.CACHED_APP_LIST)) {
            String vrAppsContent = CacheUtils.readFile(Keys.CACHED_APP_LIST);

            try {
                result = new Gson().fromJson(vrAppsContent, new TypeToken<List<GearVrApp>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AssetManager assets = context.getAssets();
            try (InputStream ims = assets.open("appListJson.txt")) {
                String vrAppsContent = IOUtils.toString(ims);
                result = new Gson().fromJson(vrAppsContent, new TypeToken<List<GearVrApp>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Loaded the same way as cachedGearVrApps, then filtered down to installed packages.
     */
    public static List<EssentialVrApp> cachedEssentialVrApps(Context context) {
        List<EssentialVrApp> result = new ArrayList<>();
        if (CacheUtils.hasCache(Keys.CACHED_ESSENTIAL_LIST)) {
            final String vrAppsContent =
                    CacheUtils.readFile(Keys.CACHED_ESSENTIAL_LIST);
            try {
                result = new Gson().fromJson(vrAppsContent, new TypeToken<List<EssentialVrApp>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AssetManager assets = context.getAssets();
            try (InputStream ims = assets.open("essentialListJson.txt")) {
                String vrAppsContent = IOUtils.toString(ims);
                result = new Gson().fromJson(vrAppsContent, new TypeToken<List<EssentialVrApp>>() {
                }.getType());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Iterating a copy lets entries be removed from result without a
        // ConcurrentModificationException; remove matches by equals, which neither app class
        // overrides, so it removes that same object.
        List<EssentialVrApp> temp = new ArrayList<>(result);
        for (EssentialVrApp app : temp) {
            if (!appInstalledOrNot(context, app.packageName)) {
                result.remove(app);
            }
        }
        return result;
    }


    /**
     * Success of getPackageInfo is the whole check: NameNotFoundException means the package is
     * absent, and the requested activity details are not used.
     */
    private static boolean appInstalledOrNot(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Never throws: an unknown package gets the label "null".
     *
     * @param packageName String
     * @param context     Context
     * @return String
     */
    public static String getAppLabel(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        String name;
        try {
            name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = "null";
        }
        return name;
    }

    /**
     * Passes no name, so a failed launch shows the package name in the toast.
     */
    public static void onAppClick(Context context, GearVrApp app) {
        onAppClick(context, app, null);
    }

    public static void onAppClick(Context context, GearVrApp app, @Nullable String appName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        if (intent != null) {
            context.startActivity(intent);

            // Read-modify-write of the whole map: the current time in milliseconds replaces any
            // earlier entry for this package, so the recent-use sort ranks this app first.
            Map<String, Long> appOpenDate =
                    CacheUtils.readDataMapFile(Keys.APP_OPEN_DATE);
            appOpenDate.put(app.packageName, new Date().getTime());
            CacheUtils.writeDataMapFile(Keys.APP_OPEN_DATE, appOpenDate);
            Map<String, String> params = new HashMap<>();
            params.put("packageName", app.packageName);
            FlurryAgent.logEvent("appClicked", params);
        } else if (appName == null) {
            Toast.makeText(context, "No launch intent for " + app.packageName, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, appName + " is not installed on device", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
