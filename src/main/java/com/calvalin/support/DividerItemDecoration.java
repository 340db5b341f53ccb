package com.calvalin.support;

import android.content.Context;

/**
 * The divider between rows, as recyclerview-v7 draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
