/*
 * Shows three pages in a ViewPager, titled from TITLES, and turns each edit of the search field
 * into a local broadcast that carries the field's text. The pages don't get the query from here
 * directly: only code registered for Keys.BROADCAST_FILTER on the same LocalBroadcastManager
 * receives it.
 */
package com.calvalin.vrappmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calvalin.vrappmanager.data.Keys;
import com.calvalin.vrappmanager.fragment.FragmentEssential;
import com.calvalin.vrappmanager.fragment.FragmentOrder;

public class MainActivity extends FragmentActivity {
    /**
     * The length sets the page count, and the order must match getItem: the first two titles go to
     * order pages and the third goes to the essentials page.
     */
    private static final int[] TITLES = {R.string.title_az, R.string.title_recent,
            R.string.title_essentials};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 each get a FragmentOrder built with that position; every later
                // position gets a FragmentEssential.
                return position < 2 ? FragmentOrder.newInstance(position)
                        : FragmentEssential.newInstance();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });

        EditText search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when the field is cleared, so an empty query string is broadcast
                // too.
                Intent intent = new Intent(Keys.BROADCAST_FILTER);
                intent.putExtra(Keys.BROADCAST_QUERY, s.toString());
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        });
    }
}
