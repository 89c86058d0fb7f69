/*
 * Maps a navigation item id to a newly built main-screen fragment; five ids are recognised, and
 * each call creates a fresh instance rather than reusing one.
 */
package com.sydarel.newsconference.views.main;

import android.support.v4.app.Fragment;

import com.sydarel.newsconference.R;

public class MainFragmentFactory {

    public static Fragment newFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case R.id.navigation_home_ch:
                fragment = new HomeFragment();
                break;
            case R.id.navigation_home_en:
                fragment = new NewsEnFragment();
                break;
            case R.id.navigation_user:
                fragment = new UserFragment();
                break;
            case R.id.navigation_audio:
                fragment = new AudioFragment();
                break;
            case R.id.navigation_live:
                fragment = new LiveFragment();
                break;
            // Any other id falls through to here, so the caller receives null and must check for
            // it before showing the fragment.
            default:
                break;
        }
        return fragment;
    }

}
