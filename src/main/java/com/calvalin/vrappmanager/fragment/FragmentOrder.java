/*
 * Shows Gear VR apps in the order picked by the orderType argument, loads them through
 * GetOrderTask on the shared thread pool, and offers swipe-to-refresh. Every adapter method reads
 * mFilteredData when it is non-null and the full data list otherwise, so switching between the two
 * only needs a notify. A local broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, reloads the list when ON_LATEST_APP_LIST_JSON_ARRIVED arrives. When
 * BROADCAST_FILTER arrives, it runs a prefix filter on app labels. A fast scroller with
 * first-letter bubbles is shown only for order type 0.
 */
package com.calvalin.vrappmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalin.support.DividerItemDecoration;
import com.calvalin.support.RecyclerViewFastScroller;
import com.calvalin.vrappmanager.R;
import com.calvalin.vrappmanager.data.Keys;
import com.calvalin.vrappmanager.fragment.aync.GetOrderTask;
import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.calvalin.vrappmanager.module.GearVrApp;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrder extends BaseFragment {
    /**
     * Full, unfiltered list: each filter pass scans it, and the adapter falls back to it when no
     * filter is active.
     */
    public List<GearVrApp> data;
    public OrderAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private DataFilter filter;
    /**
     * null means no filter is active. A non-null list, even an empty one, replaces data as the
     * adapter's source.
     */
    private List<GearVrApp> mFilteredData;
    /**
     * Most recent load, kept so that refresh, a new-list broadcast and onDestroyView can cancel
     * it.
     */
    private GetOrderTask getOrderTask;
    /**
     * Taken from the order_type argument, with 0 when it is absent. Type 0 is the only type that
     * gets the fast scroller.
     */
    private int orderType = 0;

    public FragmentOrder() {
        data = new ArrayList<>();
    }

    /**
     * The order type goes into the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static FragmentOrder newInstance(int orderType) {
        FragmentOrder fragment = new FragmentOrder();
        Bundle args = new Bundle();
        args.putInt("order_type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_order_swipe);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_order_list);
        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) rootView.findViewById(R.id.fragment_fast_scroller);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        orderType = getArguments().getInt("order_type", 0);
        // Pull-to-refresh cancels the running load before starting another. cancel(true) also
        // interrupts the task's worker thread and makes AsyncTask skip onPostExecute for it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getOrderTask != null) {
                    getOrderTask.cancel(true);
                }
                loadList();
            }
        });

        // Overridden so the fast scroller's visibility is rechecked after every layout pass, such
        // as when items arrive or the filter changes.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                // Any first position other than 0 or NO_POSITION, meaning the list is scrolled
                // down, leaves the visibility as it was.
                switch (firstVisibleItemPosition) {
                    case 0:
                        int lastVisibleItemPosition = findLastVisibleItemPosition();
                        // Example: first 0 and last 9 give 10 visible rows. With 40 items and type
                        // 0 the scroller shows, but a 10-item list fits on screen and hides it.
                        int currentVisibleCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                        // Show if top visible and bottom not visible.
                        fastScroller.setVisibility((orderType == 0 && adapter.getItemCount() > currentVisibleCount) ? View.VISIBLE : View.GONE);
                        break;
                    case RecyclerView.NO_POSITION:
                        // No items are showing.
                        fastScroller.setVisibility(View.GONE);
                        break;
                }


            }
        });
        // Sets the state before the first layout pass. Type 0 swaps the system scrollbar for the
        // fast scroller.
        if (orderType == 0) {
            fastScroller.setVisibility(View.VISIBLE);
            recyclerView.setVerticalScrollBarEnabled(false);
        } else {
            fastScroller.setVisibility(View.GONE);
            recyclerView.setVerticalScrollBarEnabled(true);
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.layout_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        // Posting delays showing the spinner until the current main-thread message finishes, after
        // onCreateView has returned the view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Keys.ON_LATEST_APP_LIST_JSON_ARRIVED);
        filter.addAction(Keys.BROADCAST_FILTER);
        // Registration is tied to the view's lifetime, and onDestroyView unregisters this same
        // receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one, starts a new load.
        loadList();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
        // Cancels a load that is still running after the views are gone.
        if (getOrderTask != null)
            getOrderTask.cancel(true);
    }

    public void loadList() {
        // A new task is made each time because an AsyncTask instance can execute only once.
        // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of on the default serial
        // executor.
        getOrderTask = new GetOrderTask(this, orderType);
        getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class OrderAdapter extends RecyclerView.Adapter<ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter, Filterable {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder viewHolder = new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.list_row, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GearVrApp app;
                    // Uses the same source rule as onBindViewHolder and getItemCount, so the
                    // clicked position maps to the row that was shown.
                    if (mFilteredData != null) {
                        app = mFilteredData.get(viewHolder.getAdapterPosition());
                    } else {
                        app = data.get(viewHolder.getAdapterPosition());
                    }

                    VrAppHelper.onAppClick(getActivity(), app);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GearVrApp app;
            if (mFilteredData != null) {
                app = mFilteredData.get(position);
            } else {
                app = data.get(position);
            }
            // The title is the label looked up by package name, which is the same text the filter
            // and the bubble use.
            holder.title.setText(VrAppHelper.getAppLabel(app.packageName, getActivity()));
            imageLoader.displayImage(app.iconUrl, holder.icon, imageOptions);
        }


        @Override
        public int getItemCount() {
            return mFilteredData != null ? mFilteredData.size() : data.size();
        }

        @Override
        public String getTextToShowInBubble(int position) {
            // The bubble shows the label's first character in upper case, for example "ocean rift"
            // gives "O".
            String applabel = VrAppHelper.getAppLabel(
                    mFilteredData != null ? mFilteredData.get(position).packageName : data.get(position).packageName, getActivity());
            return Character.toString(
                    applabel.charAt(0)).toUpperCase();
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so each new keyword goes through the same Filter instance,
            // which cancels earlier requests that have not run yet.
            if (filter == null) {
                filter = new DataFilter();
            }
            return filter;
        }

        /**
         * Runs asynchronously: performFiltering runs on a worker thread, and publishResults runs
         * later on the UI thread.
         */
        public void addFilterKeyword(String keyword) {
            getFilter().filter(keyword);
        }

    }

    class DataFilter extends Filter {
        /**
         * Case-insensitive match on the start of the label only, for example "Ocean Rift" matches
         * "oce" but not "rift".
         */
        boolean filterKeyword(GearVrApp app, String query) {
            String appLabel = VrAppHelper.getAppLabel(app.packageName, getActivity());
            return appLabel.toLowerCase().startsWith(query.toLowerCase());
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // A null or empty query, including a broadcast sent without the query extra, clears
            // the filter.
            if (prefix == null || prefix.length() == 0) {
                // publishResults clears mFilteredData on the UI thread.
                results.values = null;
            } else {
                String prefixString = prefix.toString();

                // Reads data from the filter's worker thread.
                final int count = data.size();
                final ArrayList<GearVrApp> newValues = new ArrayList<GearVrApp>();

                for (int i = 0; i < count; i++) {
                    final GearVrApp app = data.get(i);
                    // Null entries are skipped, so they never appear in filtered results.
                    if (app != null) {
                        if (filterKeyword(app, prefixString)) {
                            newValues.add(app);
                        }
                    }
                }

                // A query that matches nothing gives an empty non-null list, so the adapter shows
                // zero rows rather than the full list.
                results.values = newValues;
                results.count = newValues.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // update data source of the adapter with filtered values
            //noinspection unchecked
            mFilteredData = (List<GearVrApp>) results.values;
            // The whole source may have changed, so every row is rebound.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike FragmentEssential's holder, it keeps no root view, and clicks are set on itemView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "on receive: " + intent.getAction());
            // A newer app list has arrived, so the running load is dropped and another one starts.
            if (intent.getAction().equals(Keys.ON_LATEST_APP_LIST_JSON_ARRIVED)) {
                if (getOrderTask != null) {
                    getOrderTask.cancel(true);
                }
                loadList();

            } else if (intent.getAction().equals(Keys.BROADCAST_FILTER)) {
                // getStringExtra gives null when the extra is absent, and performFiltering treats
                // that as no filter.
                String query = intent.getStringExtra(Keys.BROADCAST_QUERY);
                adapter.addFilterKeyword(query);
            }
        }
    };
}
