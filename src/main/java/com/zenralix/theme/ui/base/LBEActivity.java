package com.zenralix.theme.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base screen of the app.
 */
public class LBEActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar.
     */
    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
