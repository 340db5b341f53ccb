package com.calvalin.vrappmanager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.calvalin.vrappmanager.module.GearVrApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -B test -Dtest=Start [-Dfilter=TEXT]`. Robolectric's device has no apps, so
 * the bundled list's packages are installed on it first, each labelled by its package's last
 * part; then MainActivity starts, TEXT (if given) is typed into the search field, and each
 * page's rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        for (GearVrApp app : VrAppHelper.cachedGearVrApps(RuntimeEnvironment.getApplication())) {
            String label = app.packageName.substring(app.packageName.lastIndexOf('.') + 1);
            MainActivityTest.install(shadowOf(RuntimeEnvironment.getApplication().getPackageManager()),
                    app.packageName, label, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.idle();
        ((EditText) activity.findViewById(R.id.search)).setText(System.getProperty("filter", ""));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            RecyclerView list = MainActivityTest.list(activity, page);
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            for (String title : MainActivityTest.titles(list)) {
                System.out.println("   " + title);
            }
        }
    }
}
