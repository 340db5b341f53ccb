/*
 * Handles a package broadcast: when the affected package matches any cached Gear VR app, it sets
 * the static InstalledAppsHelper.packages to null.
 */
package com.calvalin.vrappmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalin.vrappmanager.helper.InstalledAppsHelper;
import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.calvalin.vrappmanager.module.GearVrApp;

import java.util.List;

public class AppStatusChangedReceiver extends BroadcastReceiver {
    public AppStatusChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent data is a package: URI, so its scheme-specific part is the bare package name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        List<GearVrApp> list = VrAppHelper.cachedGearVrApps(context);
        // The loop keeps going after a match, so a duplicate entry only clears the already-null
        // field again.
        for (GearVrApp app : list) {
            if (app.packageName.equals(packageName)) {
                Log.d(getClass().getSimpleName(), "jackpot!");
                if (InstalledAppsHelper.packages != null) {
                    InstalledAppsHelper.packages = null;
                }
            }
        }
    }
}
