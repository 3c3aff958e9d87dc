/*
 * Shows an RSS feed in a pull-to-refresh list and feeds RSSActivityBase its hooks: the feed URL,
 * row layout, list view, adapter, refresh control and detail activity. onCreate builds the view
 * and wires listeners before calling super.onCreate, so the base class finds the list ready. Item
 * positions are shifted by positionOffset before use, and a long press shares the item's link. The
 * list scroll state is saved in the instance state bundle and reapplied on the next resume.
 */
package com.mivorio.dev331365.app427688;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss63425 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private static ActionBarHelper2 helper = new ActionBarHelper2();
	private PullToRefreshListView pullRefreshListView;
	private boolean simpleRows = true;
	private boolean mediaRows = false;
	/**
	 * Package-visible, so other classes in the package can change what getContentMode reports.
	 */
	ContentMode contentMode = ContentMode.SHOW_RSS_CONTENT;
	private Parcelable listState = null;
	private int positionOffset = 0;
	/**
	 * 0 gives divider lines and plain rows, 1 gives card rows without dividers; it is not changed
	 * anywhere in this class.
	 */
	private int cardStyle = 0;

	@Override
	protected final ContentMode getContentMode(){
		return contentMode;
	}
	
	@Override
	protected final void applyAdapter(RssAdapter adapter){
		String message = "setAdapter: " + adapter;
		
		if(pullRefreshListView != null){
			ListView listView = pullRefreshListView.getRefreshableView();
			
			if(listView != null){
				listView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	protected final String getFeedUrl(){
		return getString(R.string.Rss63425_rss_feed_url);
	}
	
	@Override
	protected final boolean isSimpleRows(){
		return simpleRows;
	}
	
	@Override
	protected final boolean isMediaRows(){
		return mediaRows;
	}
	
	@Override
	protected final int getRowLayout(){
		int result = R.layout.rss_entry_row;

		// simpleRows is true by default, so the media layouts are used. Example: simpleRows true
		// and cardStyle 0 give rss_media_entry_row.
		if(simpleRows || mediaRows){
			result = (cardStyle == 1) ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row;
		}else{
			result = (cardStyle == 1) ? R.layout.rss_entry_row_card : R.layout.rss_entry_row;
		}

		return result; 
	}
	
	@Override
	protected final ListView getListView(){
		ListView result = null;
		if(pullRefreshListView != null){
			result = pullRefreshListView.getRefreshableView();
		}
		
		return result;
	}
	
	@Override
	protected final RssAdapter getListAdapter(){
		RssAdapter result = null;
		
		if(pullRefreshListView != null){
			ListView listView = pullRefreshListView.getRefreshableView();
			
			String message = "getAdapter: ListView: " + listView;
			if(listView != null){
				// The list view wraps the adapter set in applyAdapter in a HeaderViewListAdapter,
				// so it has to be unwrapped to get the RssAdapter back.
				result = (RssAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			}
		}

		return result;
	}
	
	@Override
	protected final void startRefreshing(){
		if(pullRefreshListView != null){
			pullRefreshListView.startRefreshing();
		}
	}
	
	@Override
	protected final void stopRefreshing(){
		if(pullRefreshListView != null){
			pullRefreshListView.stopRefreshing();
		}
	}
	
	@Override
	protected final Class getDetailActivity(){
		return RSSClassicContentActivity.class;
	}
	
	@Override
	protected final boolean canShowAd(){
		return helper.shouldUseHomeAsUp(this, "list");
	}
	
	@Override
	protected final Intent getHomeIntent(){
		// CLEAR_TOP returns to an existing instance of this activity and closes the activities
		// above it; the HomeAsUp extra marks how it was reached.
		Intent result = new Intent(this, Rss63425.class);

		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		result.putExtra("HomeAsUp", true);
		
		return result;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.rss_list_rss63425);
    	
    	pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		String message = "mPullRefreshListView: " + pullRefreshListView;
    	
    	// Starts at 0 on each new instance, so it is -1 from here on and shifts list positions
    	// down by one.
    	positionOffset--;
    	
		if(pullRefreshListView != null){
			pullRefreshListView.setOnRefreshListener(new RefreshListener(this));
	
			ListView listView = pullRefreshListView.getRefreshableView();
			
			if(listView != null){
				listView.setFooterDividersEnabled(false);
				if(cardStyle == 0){
					listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					// A divider 2 pixels high in the list divider colour, used only for the
					// non-card style.
					listView.setDividerHeight(2);
				}else if(cardStyle == 1){
					listView.setDivider(null);
					listView.setDividerHeight(0);
				}
				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}
        // Called last so the base class runs after the list and its listeners exist.
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{

    	String message = "onListItemClick: " + position;
		
		showItem(positionOffset + position);
    }

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
	{
		int positionFixed = positionOffset + position;
		// Position 0 maps to -1 and is skipped, but the press is still consumed by returning true.
		if(positionFixed >= 0){
			Cursor c = this.cursor;
			c.moveToPosition(positionFixed);
			// Get intent for sharing
	        Intent itemIntent = new Intent(android.content.Intent.ACTION_SEND);
	        itemIntent.setType("text/plain");
	        // getColumnIndexOrThrow throws if the cursor has no link column; a non-empty link gets
	        // ": " appended, so the shared text is the link followed by a colon and a space.
	        String link = c.getString(c.getColumnIndexOrThrow("link"));
	        if(!link.equals(""))
	        	link = link + ": ";
	        itemIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
	        startActivity(Intent.createChooser(itemIntent, getString(R.string.share_using)));
		}
		
		return true;
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	// Only stored here; it is applied in onResume.
    	listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
    	// Applied once and then cleared, so later resumes without a saved state do not jump back
    	// to an old scroll position.
    	if(listState != null){
        	if(pullRefreshListView != null){
    	        ((ListView)pullRefreshListView.getRefreshableView()).onRestoreInstanceState(listState);
        	}
        	listState = null;
    	}
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    	if(pullRefreshListView != null){
    		// Refreshed from the live list before it is written to the bundle; with no list, the
    		// last stored value is written instead.
    		listState = ((ListView)pullRefreshListView.getRefreshableView()).onSaveInstanceState();
    	}
        savedInstanceState.putParcelable("listState", listState);
   }
}
