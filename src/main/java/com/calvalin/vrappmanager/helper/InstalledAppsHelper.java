/*
 * Filters the known VR app list down to the apps present on the device. The installed package list
 * is fetched on the first call and kept in the static packages field for later calls. isInstalled
 * scans that list linearly, so it depends on getAllInstalledVrApps having filled it first.
 */
package com.calvalin.vrappmanager.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.calvalin.vrappmanager.module.GearVrApp;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsHelper {
    public static List<PackageInfo> packages = null;

    public static List<GearVrApp> getAllInstalledVrApps(Context context) {
        if (packages == null) packages =
                context.getPackageManager().getInstalledPackages(0);
        List<GearVrApp> data = new ArrayList<>();
        List<GearVrApp> whiteList = VrAppHelper.cachedGearVrApps(context);
        for (GearVrApp app : whiteList) {
            if (isInstalled(app.packageName)) {
                data.add(app);
            }
        }
        return data;
    }

    private static boolean isInstalled(String packageName) {
        for (PackageInfo info : packages) {
            if (info.packageName.equals(packageName)) return true;
        }
        return false;
    }
}
