/*
 * Loads the installed VR apps off the main thread, sorts them, and hands them to the fragment.
 * doInBackground gets the installed whitelisted apps from InstalledAppsHelper and sorts that list
 * in place with a comparator chosen by orderType. onPostExecute then replaces the fragment's data,
 * tells its adapter to redraw and stops its refresh spinner.
 */
package com.calvalin.vrappmanager.fragment.aync;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalin.vrappmanager.data.Keys;
import com.calvalin.vrappmanager.fragment.FragmentOrder;
import com.calvalin.vrappmanager.helper.InstalledAppsHelper;
import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.calvalin.vrappmanager.module.GearVrApp;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GetOrderTask extends AsyncTask<Void, Void, List<GearVrApp>> {
    /**
     * 1 sorts by last open time; any other value sorts by app label.
     */
    private int orderType;
    /**
     * Source of the context for the background work and target of the sorted result.
     */
    private FragmentOrder fragment;

    public GetOrderTask(FragmentOrder fragment, int orderType) {
        this.fragment = fragment;
        this.orderType = orderType;
    }

    @Override
    protected List<GearVrApp> doInBackground(Void... params) {
        // Without a context the task returns null, which onPostExecute ignores.
        if (fragment.getContext() == null) return null;
        final Context context = fragment.getContext();
        List<GearVrApp> data = InstalledAppsHelper.getAllInstalledVrApps(context);
        // Collections.sort is stable, so apps the comparator calls equal keep their loaded order.
        Collections.sort(data, new Comparator<GearVrApp>() {
            @Override
            public int compare(GearVrApp lhs, GearVrApp rhs) {
                int result = 0;
                switch (orderType) {
                    case 1: {
                        // Most recently opened first; apps never opened go last
                        Map<String, Double> appOpenDate =
                                CacheUtils.readDataMapFile(Keys.APP_OPEN_DATE);
                        // With no recorded opens every pair compares as 0, as do two apps that
                        // were never opened.
                        if (!appOpenDate.isEmpty()) {
                            Double lhsOpened = appOpenDate.get(lhs.packageName);
                            Double rhsOpened = appOpenDate.get(rhs.packageName);
                            if (lhsOpened == null && rhsOpened != null) {
                                result = 1;
                            } else if (lhsOpened != null && rhsOpened == null) {
                                result = -1;
                            } else if (lhsOpened != null && rhsOpened != null) {
                                // The newer timestamp sorts first: lhsOpened=2000, rhsOpened=1000
                                // gives -1000, so lhs comes before rhs.
                                result = (int) (-lhsOpened + rhsOpened);
                            }
                        }
                        break;
                    }
                    // Lowercasing makes the order ignore case, so "beta" sorts before "Gamma".
                    default: {
                        String lhsLabel = VrAppHelper.getAppLabel(lhs.packageName, context)
                                .toLowerCase();
                        String rhsLabel = VrAppHelper.getAppLabel(rhs.packageName, context)
                                .toLowerCase();
                        result = lhsLabel.compareTo(rhsLabel);
                        break;
                    }
                }
                return result;
            }
        });
        return data;
    }

    @Override
    protected void onPostExecute(List<GearVrApp> apps) {
        super.onPostExecute(apps);
        // Skip the update if the fragment has no activity, the activity is closing, or there is no
        // list.
        if (fragment != null && fragment.getActivity() != null &&
                !fragment.getActivity().isFinishing() && apps != null) {
            fragment.data = apps;
            fragment.adapter.notifyDataSetChanged();
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
