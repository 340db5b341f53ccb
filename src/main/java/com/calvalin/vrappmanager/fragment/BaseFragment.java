/*
 * Gives each fragment a log tag taken from its runtime subclass's name, the shared ImageLoader
 * singleton, and display options that cache images in memory.
 */
package com.calvalin.vrappmanager.fragment;

import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();
}
