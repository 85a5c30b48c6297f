/*
 * Sets up the launcher screen. On first launch it stores the device country under "userRegion". It
 * then fills a ViewPager with five fragments created once in onCreate, titles the tabs from the
 * tab_titles array, and wires the search button to SearchActivity. Page positions follow the order
 * of the pages array, so index 4 is MyVideoFragment.
 */
package com.talterio.encore.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talterio.encore.R;

import app.fragments.CategoryFragment;
import app.fragments.ChannelFragment;
import app.fragments.HomeFragment;
import app.fragments.MyVideoFragment;
import app.fragments.SocialFragment;

/**
 * Launcher: a search button above a five-tab pager (home, categories, channels, social, my videos).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Other screens read "userRegion" and nothing else writes it, so store the device country
        // the first time.
        SharedPreferences prefs = getSharedPreferences("generalPrefs", MODE_PRIVATE);
        if (!prefs.contains("userRegion")) {
            // Stores the country code of the first configured locale; once the key exists it is
            // not overwritten here, even if the device locale changes later.
            prefs.edit().putString("userRegion", getResources().getConfiguration().getLocales().get(0).getCountry()).apply();
        }

        final Fragment[] pages = {new HomeFragment(), new CategoryFragment(), new ChannelFragment(),
                new SocialFragment(), new MyVideoFragment()};
        // tab_titles needs at least five entries, or getPageTitle throws
        // ArrayIndexOutOfBoundsException for the missing positions.
        final String[] titles = getResources().getStringArray(R.array.tab_titles);

        ViewPager pager = findViewById(R.id.pager);
        // All pages stay alive, so each page's view exists before it becomes visible.
        pager.setOffscreenPageLimit(4);
        // The deprecated constructor keeps the setUserVisibleHint behaviour the pages rely on.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance for the position rather than creating a new
                // fragment.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        findViewById(R.id.mainSearchBtn).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
    }
}
