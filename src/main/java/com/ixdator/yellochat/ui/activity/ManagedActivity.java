package com.ixdator.yellochat.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.ui.helper.BarPainter;

/**
 * Base of the app's own screens. The theme has no action bar, so each screen sets its toolbar
 * with setSupportActionBar.
 */
public abstract class ManagedActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar, titled and in the default colours. With up, its
     * navigation icon closes this screen, back to the one that opened it.
     */
    protected void setUpToolbar(CharSequence title, boolean up) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        if (up) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        setTitle(title);
        new BarPainter(this, toolbar).setDefaultColor();
        setSupportActionBar(toolbar);
    }
}
