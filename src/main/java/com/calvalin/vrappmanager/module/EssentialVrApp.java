/*
 * Adds a display name to a VR app entry; toString shows only the package.
 */
package com.calvalin.vrappmanager.module;

public class EssentialVrApp extends GearVrApp {
    @Override
    public String toString() {
        return "EssentialVrApp{" +
                "app='" + packageName + '\'' +
                '}';
    }

    public String appName;
}
