/*
 * Settings screen that hosts NewPreferencesFragment under an optional toolbar and closes itself
 * when the toolbar's up arrow is pressed. The layout must provide R.id.main as the fragment
 * container. The toolbar is set up as the action bar only if the layout contains one.
 */
package com.ixnenix.gym7.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.NewPreferencesFragment;

@SuppressLint(value = {"NewApi" })
public class NewPreferencesActivity extends AppCompatActivity {
	
	/////////////////////////////////////////////////////////////////////////////
	// instances members
	/////////////////////////////////////////////////////////////////////////////

	// Main preference fragment
	private NewPreferencesFragment mPrefFrag;

	/////////////////////////////////////////////////////////////////////////////
	// Activity life cycyle
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_preferences);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar abar = getSupportActionBar();
			abar.setDisplayHomeAsUpEnabled(true);
			abar.setHomeButtonEnabled(true);
		}
		
		mPrefFrag = new NewPreferencesFragment();
		
		// This uses the platform fragment manager, not the support one. Because replace runs on
		// every onCreate, after a configuration change any restored fragment in R.id.main is
		// swapped for the new instance.
		getFragmentManager().beginTransaction().replace(R.id.main, mPrefFrag).commit();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	
}
