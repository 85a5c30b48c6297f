/*
 * Tests for the main screen: a pager of five titled pages plus a search button, surviving teardown
 * before page data arrives, and saving the device country as the region. The server starts once
 * for the class, and finishBackgroundWork runs after every test, so background work from one test
 * does not run into the next.
 */
package com.talterio.encore.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void fivePagesAndSearchButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        String[] titles = activity.getResources().getStringArray(R.array.tab_titles);
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) assertEquals(titles[i], adapter.getPageTitle(i));
        // All five page fragments are attached at once, not only the visible one.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
        pager.setCurrentItem(4);
        assertEquals(4, pager.getCurrentItem());

        activity.findViewById(R.id.mainSearchBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void leavingBeforeThePagesHaveTheirDataIsSafe() throws Exception {
        // Fetches run in place; their answers arrive once the screen has gone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        main.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void savesDeviceCountryOnlyWhenNoRegionSaved() {
        // The zh-rHK qualifier gives a device region of HK, which the first launch stores under
        // userRegion because nothing was saved yet.
        RuntimeEnvironment.setQualifiers("zh-rHK");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("generalPrefs", Context.MODE_PRIVATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("HK", prefs.getString("userRegion", null));

        prefs.edit().putString("userRegion", "CA").commit();
        // An already saved "CA" survives a second launch unchanged.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("CA", prefs.getString("userRegion", null));
    }
}
