/*
 * Lets a drag on a handle scroll a RecyclerView, and moves the handle as the list scrolls by
 * itself. setViewsToUse must run before any touch arrives, because onTouchEvent reads the handle
 * and bubble it looks up. setRecyclerView must run before a drag, because a drag reads that list's
 * adapter and layout manager. The handle's selected state is shared between the two paths: a drag
 * sets it, and the scroll listener does nothing while it is set.
 */
package com.calvalin.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle at the list's right edge: dragging it scrolls the list to the matching position and
 * shows a bubble with that position's text; scrolling the list moves the handle.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;

    /**
     * The list's adapter must implement this, and its layout manager must be a
     * LinearLayoutManager, since setRecyclerViewPosition casts to both.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int position);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal, so the children inflated later by setViewsToUse sit side by side.
        setOrientation(HORIZONTAL);
    }

    public void setViewsToUse(int layoutResId, int bubbleResId, int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        // The bubble stays hidden until ACTION_DOWN on the handle shows it.
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleResId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While a drag holds the handle under the finger, scroll-driven placement would
                // make it jump.
                if (handle == null || handle.isSelected()) return;
                // Offset over scrollable range gives 0..1; e.g. range 2000 minus extent 500 is
                // 1500, offset 750 gives 0.5, and in a 400 px tall view the handle goes to y 200.
                int range = recyclerView.computeVerticalScrollRange()
                        - recyclerView.computeVerticalScrollExtent();
                // A range of 0 means the content fits, so proportion is 0 rather than a division
                // by zero.
                float proportion = range > 0
                        ? (float) recyclerView.computeVerticalScrollOffset() / range : 0;
                setBubbleAndHandlePosition(proportion * getHeight());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches beside the handle belong to the list below.
                if (event.getX() < handle.getX()) return false;
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through: the touch also places the handle
            case MotionEvent.ACTION_MOVE:
                setBubbleAndHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        // Any other action gets LinearLayout's default handling.
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        // Returning here keeps an empty list from yielding position -1 and a zero height from
        // dividing by zero.
        if (itemCount == 0 || getHeight() == 0) return;
        // Touch y maps to an item proportionally, e.g. y 300 in a 600 px view with 26 items gives
        // 13; y equal to the height gives 26, clamped to 25.
        int position = Math.max(0, Math.min(itemCount - 1, (int) (y / getHeight() * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(position, 0);
        bubble.setText(((BubbleTextGetter) recyclerView.getAdapter())
                .getTextToShowInBubble(position));
    }

    private void setBubbleAndHandlePosition(float y) {
        // Centres the handle on y and keeps it inside the view, e.g. height 600, handle 40, y 600
        // gives 580, clamped to 560.
        handle.setY(Math.max(0, Math.min(getHeight() - handle.getHeight(),
                y - handle.getHeight() / 2f)));
        // The bubble's bottom edge sits at y, above the finger, with the same clamping.
        bubble.setY(Math.max(0, Math.min(getHeight() - bubble.getHeight(),
                y - bubble.getHeight())));
    }
}
