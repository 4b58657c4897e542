/*
 * Hosts a ProfileFragment for the user id from the intent, which falls back to -1 when none is
 * given, in a screen with the action bar hidden.
 */
package com.callarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.callarix.R;
import com.callarix.app.fragment.ProfileFragment;

/**
 * 用户信息
 * 
 */
public class GuestProfileActivity  extends  BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_message);
        long userId= getIntent().getLongExtra("userId", -1);
        
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the earlier one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.message_flyt_content, ProfileFragment.newInstance(userId, false), "step0");
            ft.commit();
        }

    }
}
