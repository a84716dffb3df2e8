/*
 * Base list activity that rebuilds its adapter when the library loads and, while resumed, polls
 * about every 500 ms to refresh the adapter unless the user is touch-scrolling. onResume schedules
 * a ScrollPollTask on refreshTimer, and each poll schedules the next one only while that timer is
 * non-null. Clearing the timer in onPause or onStop therefore ends the chain. Subclasses supply
 * initAdapter and refreshAdapter.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.Timer;

public class MusicLibraryTabActivityBase extends ListActivity
		implements OnScrollListener, MusicLibraryListener {
	private static String TAG = "TabBase";
	
    Timer refreshTimer;
    /**
     * Set by onScrollStateChanged and read by ScrollPollRunnable; both run on the UI thread.
     */
    boolean userScrolling;
	
	private void cancelTimer() {
		if(refreshTimer != null) {
			refreshTimer.cancel();
			// Setting the field to null is what stops ScrollPollRunnable from scheduling the next
			// poll.
			refreshTimer = null;
		}
	}
	
	protected void refreshAdapter(){
		
	}
	
	/* (non-Javadoc)
	 * @see alsavan.apollo.musiclibrary.MusicLibraryListener#onLibraryLoaded()
	 */
	@Override
	public void onLibraryLoaded(){
		this.runOnUiThread(new AdapterRefreshRunnable(this));
	}
	
	protected void initAdapter() {
		
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, 
    		final Intent result) {
    	//need to propogate result up from child activities
    	super.onActivityResult(requestCode, resultCode, result);

    	// A non-null result means a child activity picked an item. It is passed on to the parent,
    	// or to this activity's caller, and this screen closes.
    	if(result != null) {
    		if(getParent() == null) {
	    		setResult(Activity.RESULT_OK, result);
	    	}
	    	else {
	    		getParent().setResult(Activity.RESULT_OK, result);
	    	}
	    	finish();
    	}
    }
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // initAdapter runs before the scroll listener is attached, so a subclass must have its
        // data list ready by this point.
        initAdapter();
        
        userScrolling = false;
        getListView().setOnScrollListener(this);
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		
		cancelTimer();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// A cancelled Timer cannot be reused, so a new one is made whenever cancelTimer has
		// cleared it.
		if(refreshTimer == null){
			refreshTimer = new Timer();
		}
		
		ScrollPollTask scrollPollTask = new ScrollPollTask(this, getListView());
		refreshTimer.schedule(scrollPollTask, 500);
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a touch scroll counts as the user scrolling; idle and fling do not
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE
                            && scrollState != OnScrollListener.SCROLL_STATE_FLING) {

                    userScrolling = true;
                    return;
            }

            userScrolling = false;
    }
	
	@Override
	protected void onStop(){
		super.onStop();
		
		cancelTimer();
	}
}
