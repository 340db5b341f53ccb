/*
 * Holds string constants: the key passed to FlurryAgent.init, plus names such as local broadcast
 * actions and an intent extra.
 */
package com.calvalin.vrappmanager.data;

public class Keys {
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    public static final String APP_OPEN_DATE = "app_open_date";
    public static final String BROADCAST_FILTER = "broadcast_filter";
    /**
     * Extra that carries the filter text inside a BROADCAST_FILTER intent, which FragmentOrder
     * reads.
     */
    public static final String BROADCAST_QUERY = "broadcast_query";
    public static final String CACHED_APP_LIST = "cached_app_list";
    public static final String CACHED_ESSENTIAL_LIST = "cached_essential_list";
    public static final String ON_LATEST_APP_LIST_JSON_ARRIVED = "on_latest_app_list_json_arrived";

}
