/*
 * Shows the cached list of essential VR apps in a vertical RecyclerView with dividers. The adapter
 * reads the outer data field on every call, so onResume only has to swap in the list from
 * VrAppHelper.cachedEssentialVrApps and notify. Tapping a row passes that app and its name to
 * VrAppHelper.onAppClick. Icons load through the fragment's imageLoader with imageOptions.
 */
package com.calvalin.vrappmanager.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.support.DividerItemDecoration;
import com.calvalin.vrappmanager.R;
import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.calvalin.vrappmanager.module.EssentialVrApp;

import java.util.ArrayList;
import java.util.List;

public class FragmentEssential extends BaseFragment {
    public List<EssentialVrApp> data;
    public EssentialAdapter adapter;

    public FragmentEssential() {
        // Starts empty so getItemCount returns 0 for any layout pass that runs before onResume
        // fills the list.
        data = new ArrayList<>();
    }

    public static FragmentEssential newInstance() {
        return new FragmentEssential();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_essential, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_essential_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new EssentialAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, and the adapter is only notified when the new list
        // is non-null and non-empty.
        data = VrAppHelper.cachedEssentialVrApps(getActivity());
        if (data != null && !data.isEmpty())
            adapter.notifyDataSetChanged();
    }

    public class EssentialAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder viewHolder = new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.list_row, parent, false));
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at click time rather than the
                    // one it was bound at, so the app is taken from its current place in data.
                    EssentialVrApp app = data.get(viewHolder.getAdapterPosition());
                    VrAppHelper.onAppClick(getActivity(), app, app.appName);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            EssentialVrApp app = data.get(position);
            holder.title.setText(app.appName);
            imageLoader.displayImage(app.iconUrl, holder.icon, imageOptions);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Looks up the row's views once per created row, so binding only has to set text and an image.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView title;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
