package com.ixdator.yellochat.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens. The theme has no action bar, so each screen sets its toolbar
 * with setSupportActionBar.
 */
public abstract class ManagedActivity extends AppCompatActivity {
}
