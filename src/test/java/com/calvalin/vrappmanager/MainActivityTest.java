/*
 * Robolectric tests that drive MainActivity: each test puts packages on the shadow package
 * manager, starts the activity, waits with idle for background loads and posted work, then reads
 * the rows of a page through list and titles. setUp clears InstalledAppsHelper.packages so that no
 * test sees packages read by an earlier one. The static helpers install, idle, list and titles
 * take the activity or package manager as arguments, so other test classes can drive the same
 * steps.
 */
package com.calvalin.vrappmanager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalin.vrappmanager.data.Keys;
import com.calvalin.vrappmanager.helper.InstalledAppsHelper;
import com.calvalin.vrappmanager.helper.VrAppHelper;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * GALA is the package whose presence makes isOculusGearVrAppInstalled true; the tests treat
     * the other three as listed apps.
     */
    private static final String GALA = "team.apollo.gala360unity";
    private static final String CINEMA = "org.vrsamples.cinema";
    private static final String ROLLER = "org.vrsamples.rollercoaster";
    private static final String SPACE = "org.vrsamples.spacewalk";

    private Application app;
    private ShadowPackageManager packageManager;
    private MainActivity activity;

    @Before
    public void setUp() {
        // This static cache outlives a test, so it is reset here to make the package manager be
        // read again.
        InstalledAppsHelper.packages = null;
        app = RuntimeEnvironment.getApplication();
        packageManager = shadowOf(app.getPackageManager());
    }

    private void install(String packageName, String label, boolean launchable) throws Exception {
        install(packageManager, packageName, label, launchable);
    }

    /** Puts a package on Robolectric's device, with a launcher activity when launchable. */
    static void install(ShadowPackageManager packageManager, String packageName, String label,
                        boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The tests expect A–Z and Recent rows to show exactly this label.
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        // The launcher filter is what gives the package a launch intent; without it, tapping the
        // row gives a toast instead of starting the app.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    private void start() {
        // setup runs the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void installThreeListedApps() throws Exception {
        install(ROLLER, "coaster", true);
        install(CINEMA, "Beta cinema", true);
        install(SPACE, "alpha walk", true);
    }

    /** Lets the background loads finish and runs what they post to the main looper. */
    static void idle() {
        // 25 rounds of 20 ms, about half a second, give background threads time to run; after each
        // round the main looper runs what they posted. Slower loads would leave rows missing.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView list(int page) {
        return list(activity, page);
    }

    static RecyclerView list(MainActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Selecting the page makes the pager create its fragment; idle then lets that fragment
        // finish loading.
        pager.setCurrentItem(page);
        idle();
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return (RecyclerView) view.findViewById(page < 2 ? R.id.fragment_order_list
                : R.id.fragment_essential_list);
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are counted, so this returns the rows laid out on screen, not
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void writeCache(String name, String content) throws Exception {
        FileUtils.writeStringToFile(new File(app.getFilesDir(), name), content, StandardCharsets.UTF_8);
    }

    /**
     * Robolectric registers manifest receivers without their data schemes, so a package
     * broadcast goes to the receivers that the package manager resolves from the manifest.
     */
    private void sendPackageBroadcast(String action, String packageName) throws Exception {
        // Package broadcasts carry a "package:" URI naming the package.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match; it is created by class name and its onReceive
        // called directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(app, intent);
    }

    @Test
    public void startShowsThreeTitledPages() {
        start();
        assertTrue(ImageLoader.getInstance().isInited());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("A–Z", pager.getAdapter().getPageTitle(0));
        assertEquals("Recent", pager.getAdapter().getPageTitle(1));
        assertEquals("Essentials", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void azPageShowsInstalledListedAppsSortedByLabelIgnoringCase() throws Exception {
        installThreeListedApps();
        // Labelled "Aaa", this package would sort first if shown; its absence shows that only
        // listed apps appear.
        install("com.example.notlisted", "Aaa", true);
        start();
        RecyclerView list = list(0);
        // The order ignores case: "alpha" < "Beta" < "coaster", whereas a case-sensitive sort
        // would put "Beta" first.
        assertEquals(Arrays.asList("alpha walk", "Beta cinema", "coaster"), titles(list));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void recentPageShowsNewestOpenedFirstAndNeverOpenedLast() throws Exception {
        installThreeListedApps();
        Map<String, Long> openDates = new HashMap<>();
        // ROLLER's later time puts it first, SPACE follows, and CINEMA, never opened, comes last.
        openDates.put(SPACE, 1000L);
        openDates.put(ROLLER, 3000000000L);
        CacheUtils.writeDataMapFile(Keys.APP_OPEN_DATE, openDates);
        start();
        assertEquals(Arrays.asList("coaster", "alpha walk", "Beta cinema"), titles(list(1)));
    }

    @Test
    public void tapOnRowLaunchesAndRecordsOpenTimeOrToastsWithoutLaunchIntent() throws Exception {
        install(CINEMA, "Beta cinema", true);
        install(SPACE, "alpha walk", false);
        start();
        RecyclerView list = list(0);
        // Child 1 is "Beta cinema", since "alpha walk" sorts first.
        list.getChildAt(1).performClick();
        assertEquals(CINEMA, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(CacheUtils.readDataMapFile(Keys.APP_OPEN_DATE).containsKey(CINEMA));

        list.getChildAt(0).performClick();
        // SPACE has no launcher activity, so nothing starts and no open time is recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No launch intent for " + SPACE, ShadowToast.getTextOfLatestToast());
        assertFalse(CacheUtils.readDataMapFile(Keys.APP_OPEN_DATE).containsKey(SPACE));
    }

    @Test
    public void essentialsPageShowsInstalledEssentialsAndLaunchesOrToasts() throws Exception {
        install(GALA, "gala label", true);
        install(CINEMA, "cinema label", false);
        start();
        RecyclerView list = list(2);
        // The rows show the page's own names in its own order, not the installed labels; CINEMA
        // without a launcher activity gets the "not installed" toast.
        assertEquals(Arrays.asList("Gala 360", "Cinema"), titles(list));
        list.getChildAt(0).performClick();
        assertEquals(GALA, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        list.getChildAt(1).performClick();
        assertEquals("Cinema is not installed on device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFieldFiltersByLabelPrefixIgnoringCaseAndEmptyShowsAll() throws Exception {
        installThreeListedApps();
        start();
        RecyclerView list = list(0);
        EditText search = (EditText) activity.findViewById(R.id.search);
        // "bE" matches only "Beta cinema", as a prefix with case ignored.
        search.setText("bE");
        idle();
        assertEquals(Arrays.asList("Beta cinema"), titles(list));
        search.setText("");
        idle();
        assertEquals(Arrays.asList("alpha walk", "Beta cinema", "coaster"), titles(list));
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() throws Exception {
        start();
        RecyclerView list = list(0);
        assertEquals(0, list.getChildCount());
        install(CINEMA, "Beta cinema", true);
        // Without this reset the refresh would reuse the packages read at start and miss CINEMA.
        InstalledAppsHelper.packages = null;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.fragment_order_swipe);
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A drag from y 10 to 600 in steps of 20 goes past the distance that starts a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws nothing, so the spinner's animation, whose end calls the refresh
        // listener, is ended here by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected, so it is reached through reflection.
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        idle();
        assertEquals(Arrays.asList("Beta cinema"), titles(list));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void newerAppListBroadcastReloadsFromTheCachedFile() throws Exception {
        install(CINEMA, "Beta cinema", true);
        install(SPACE, "alpha walk", true);
        start();
        RecyclerView list = list(0);
        // The cached list now names only CINEMA, so after the reload SPACE disappears although it
        // is still installed.
        writeCache(Keys.CACHED_APP_LIST, "[{\"packageName\": \"" + CINEMA + "\"}]");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(Keys.ON_LATEST_APP_LIST_JSON_ARRIVED));
        idle();
        assertEquals(Arrays.asList("Beta cinema"), titles(list));
    }

    @Test
    public void unreadableCachedAppListGivesAnEmptyList() throws Exception {
        // Text that isn't JSON gives an empty list rather than an exception.
        writeCache(Keys.CACHED_APP_LIST, "not json");
        assertTrue(VrAppHelper.cachedGearVrApps(app).isEmpty());
    }

    @Test
    public void packageChangeOfListedAppClearsInstalledPackages() throws Exception {
        start();
        // Starting the activity fills the package cache.
        assertNotNull(InstalledAppsHelper.packages);
        // A change to an unlisted package keeps the cache; removing the listed CINEMA clears it,
        // although CINEMA was never installed here.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertNotNull(InstalledAppsHelper.packages);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, CINEMA);
        assertNull(InstalledAppsHelper.packages);
    }

    @Test
    public void fastScrollerDragScrollsAndShowsTheFirstLetter() throws Exception {
        StringBuilder json = new StringBuilder("[");
        // 26 apps labelled "a app" to "z app", all named in the cached list, give enough rows for
        // the list to scroll, so the scroller is shown.
        for (char c = 'a'; c <= 'z'; c++) {
            install("letter." + c, c + " app", true);
            json.append(c == 'a' ? "" : ",").append("{\"packageName\": \"letter.").append(c).append("\"}");
        }
        writeCache(Keys.CACHED_APP_LIST, json.append("]").toString());
        start();
        RecyclerView list = list(0);
        View scroller = activity.findViewById(R.id.fragment_fast_scroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        // Touching at the right edge keeps ACTION_DOWN from being treated as a touch beside the
        // handle.
        float x = scroller.getWidth() - 1;
        long time = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Moving to y equal to the height clamps to the last position, so the list scrolls to "z
        // app".
        scroller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, scroller.getHeight(), 0));
        idle();
        TextView bubble = (TextView) scroller.findViewById(R.id.fastscroller_bubble);
        // The bubble stays visible until ACTION_UP.
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", bubble.getText().toString());
        assertTrue(titles(list).contains("z app"));
        scroller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, scroller.getHeight(), 0));
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void fastScrollerHiddenWhileTheListFitsTheScreen() throws Exception {
        install(CINEMA, "Beta cinema", true);
        start();
        list(0);
        // With a single row the list fits on screen, so the scroller is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_fast_scroller).getVisibility());
    }

    @Test
    public void gearVrAppInstalledExactlyWhenGalaIsInstalled() throws Exception {
        install(CINEMA, "Beta cinema", true);
        // A listed app alone doesn't count; installing GALA, even without a launcher activity,
        // makes the check true.
        assertFalse(VrAppHelper.isOculusGearVrAppInstalled(app));
        install(GALA, "Gala", false);
        assertTrue(VrAppHelper.isOculusGearVrAppInstalled(app));
    }
}
