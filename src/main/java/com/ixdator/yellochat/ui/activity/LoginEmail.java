/*
 * Shows the email registration screen: it inflates account_email, titles the toolbar with the
 * register string, paints it in the default bar colour and makes its back arrow navigate up to the
 * parent activity.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.ui.helper.BarPainter;

public class LoginEmail extends ManagedActivity {
	private BarPainter barPainter;
	
	/**
	 * Callers start the screen through this intent; it carries no extras.
	 */
	public static Intent createIntent(Context context) {
        return new Intent(context, LoginEmail.class);
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_email);
        
        Toolbar toolbarActionbar = (Toolbar) findViewById(R.id.toolbar_default);
        toolbarActionbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setTitle(getResources().getString(R.string.title_register));
        barPainter = new BarPainter(this, toolbarActionbar);
        barPainter.setDefaultColor();
        
        toolbarActionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NavUtils.navigateUpFromSameTask(LoginEmail.this);
            }
        });
        // The toolbar becomes the action bar only after its icon, colour and click listener are
        // configured.
        setSupportActionBar(toolbarActionbar);
        
        
    }
    
    /**
     * Defers entirely to the default back behaviour.
     */
    @Override  
    public void onBackPressed() {  
       super.onBackPressed();
    }
 
}
