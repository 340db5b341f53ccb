/*
 * Plain data record that Gson fills from the JSON app lists.
 */
package com.calvalin.vrappmanager.module;

public class GearVrApp {
    public String packageName;
    public String iconUrl;
    public String type;
}
