/*
 * Shows a list of screens and starts the one at the tapped row, looking up its class name and
 * title by the same index in the activity_000_classes and activity_000_titles string arrays.
 * onCreate sets up the action bar, either with the app title or with navigation, then attaches the
 * list adapter and an ad view, and starts ServiceHelper. The other lifecycle callbacks pass each
 * stage on to AdManager. onResume refreshes the adapter and onDestroy releases it. The options
 * menu puts a share action, if enabled, ahead of the default items.
 */
package com.mivorio.dev331365.app427688;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider {
	/**
	 * Static, so all instances share it; here it only decides whether the home button acts as up
	 * in navigation mode.
	 */
	private static ActionBarHelper2 settingsHelper = new ActionBarHelper2();

	// Set in onCreate() while still -1 and the action bar does not show the app title
	int navIndex = -1;

	/**
	 * Nothing in this class changes these three flags, so the title branch of onCreate runs,
	 * navIndex stays -1 and onStart skips navigation selection.
	 */
	private boolean useAppTitle = true;
	private boolean useRootLayout = true;
	private boolean showShareMenu = true;
    private ActivityListAdapter listAdapter = null;

    private ImageView backgroundImage;

	public static Intent createIntent(Context context) {
	  Intent i = new Intent(context, Dashboard_000.class);
	  // With CLEAR_TOP, an instance already in the task is reused and the activities above it are
	  // removed, rather than a second dashboard being stacked.
	  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  return i;
	}
	
	@Override
	public String[] getClassNamesArray(Context context) {
	  // Same array that onListItemClick indexes, so array position N is the class launched for row
	  // N.
	  return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	public int getClassNamesArrayResId() {
	  return R.array.activity_000_classes;
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dashboard_000_layout);
		
		// Slide transition on older platforms
		if (Build.VERSION.SDK_INT <= 10) {
		  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
		final ActionBar ab = getSupportActionBar();
		// getSupportActionBar() may return null, in which case no title or navigation is set up.
		if (ab != null) {
			if (useAppTitle) {
				ActionBarHelper.setDisplayOptions(ab, true, false);
				ActionBarHelper.setTitle(ab, getString(R.string.app_name));
				ab.setHomeButtonEnabled(false);
			} else {
				if (navIndex == -1) {
					navIndex = ActionBarHelper.getNavigationIndex(this);
				}
				ActionBarHelper.setDisplayOptions(ab, false, settingsHelper.shouldUseHomeAsUp(this, "list"));
				ActionBarHelper.setupNavigation(this, ab, navIndex);				
			}
		}
		
        listAdapter = new ActivityListAdapter(this);
		setListAdapter(listAdapter);
		
		if (useRootLayout) {
			// The layout's RootView must be a LinearLayout for this cast to succeed.
			LinearLayout root = (LinearLayout)findViewById(R.id.RootView);
			AdManager.addAdView(this, root);
		}
		
		ServiceHelper.init(this);
    }
    
  	@Override
  	protected Dialog onCreateDialog(int id) {
  	  Dialog dialog = null;
  	  switch (id) {
  	    // Id 0 is the only dialog built here; other ids go to the platform default, which builds
  	    // none.
  	    case 0:
          dialog = DialogFactory.createDialog(this);
  	      break;
  	    default:
  	      dialog = super.onCreateDialog(id);
  	      break;
  	  }
  	  return dialog;
  	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
      if (showShareMenu) {
        // Inflated before the default menu, so the share item comes first.
        inflater.inflate(R.menu.dashboard_options_menu, menu);
  		MenuItem menuItem = menu.findItem(R.id.share);
  		if (menuItem != null) {
  		  // The provider is given its history file and share intent once, when the menu is
  		  // created.
  		  ShareActionProvider shareProv = (ShareActionProvider)menuItem.getActionProvider();
  		  // Set the file name for the share history
  		  shareProv.setShareHistoryFileName("share_history.xml");	      
  		  // Set default share Intent
  		  shareProv.setShareIntent(ShareIntentFactory.createShareIntent(this));
  		}
      }
      inflater.inflate(R.menu.default_options_menu, menu);
	  return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
      AdManager.onDestroy(this);
      super.onDestroy();
      // listAdapter is assigned in onCreate, so this relies on onCreate having completed.
      listAdapter.release();
	  if (backgroundImage != null) {
		backgroundImage.setImageDrawable(null); // Release reference to this Bitmap so it will be recycled properly
		backgroundImage.setBackgroundDrawable(null);
		backgroundImage = null;
	  }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position must be within the titles array. A title with no matching class name launches
        // nothing, e.g. 5 titles and 4 classes: row 4 fails the length check.
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
    	String[] activityNames = getResources().getStringArray(R.array.activity_000_classes);
    	String title = titles[position];
    	if (position < activityNames.length) {
    		ActivityLauncher.launchByName(this, activityNames[position], title);
    	}
    	super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		// ActionBarHelper gets the first chance at every item; only if it returns false does the
		// superclass handle it.
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
    protected void onPause() {
      AdManager.onPause(this);
      super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      // Runs on every resume, including the first one right after onCreate.
      listAdapter.refresh(this);
      AdManager.onResume(this);
    }
	
    @Override
    protected void onStart() {
      super.onStart();
		// Only in navigation mode: reselects the stored navIndex each time the screen starts.
		if (!useAppTitle) {
			ActionBar ab = getSupportActionBar();
			ActionBarHelper.selectNavigationItem(ab, navIndex);
    	}
      AdManager.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// AdManager is notified after super here and in onStart/onResume, but before super in
		// onPause, onDestroy and onBackPressed.
		AdManager.onStop(this);
	}
}
