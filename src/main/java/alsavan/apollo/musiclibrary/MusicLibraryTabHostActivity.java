package alsavan.apollo.musiclibrary;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.features.AdRefreshHandler;
import alsavan.apollo.features.BillingManager;
import alsavan.apollo.features.Product;

/**
 * Hosts the four library tabs, each its own activity, plus a banner ad unless the upgrade is
 * owned.
 */
public class MusicLibraryTabHostActivity extends TabActivity {
	private static String TAG = "MusicLibraryTabHostActivity";
	
	private View bannerContainer;
	private BillingManager featureManager;
	private MMAdView bannerAd;
	private AdRefreshHandler adManager;
	
	/** CONSTRUCTION / TEARDOWN */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Grab feature manager and set theme
		 */
		ApolloApplication application = (ApolloApplication)getApplication();
		if(application != null){
			setTheme(application.getThemeManager().getCurrentStyle());
			featureManager = application.getBillingManager();
		}
		
		/*
		 * Set layout
		 */
        setContentView(R.layout.music_library_tab_host_layout);
        
        Resources res = getResources();
        // Tab order fixes the indices in LibraryNavigationState.currentTab: songs 0, playlists 1, albums 2,
        // artists 3.
        TabHost tabHost = getTabHost();
        Intent intent;
        TabHost.TabSpec spec;
                
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MusicLibraryAllSongsActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("songs")
        	.setIndicator(this.getString(R.string.tab_label_all_songs), res.getDrawable(R.drawable.ic_tab_all_songs))
          	.setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, MusicLibraryPlaylistsActivity.class);
        spec = tabHost.newTabSpec("playlists")
          	.setIndicator(this.getString(R.string.tab_label_playlists), res.getDrawable(R.drawable.ic_tab_playlists))
          	.setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MusicLibraryAlbumsActivity.class);
        spec = tabHost.newTabSpec("albums")
          	.setIndicator(this.getString(R.string.tab_label_albums), res.getDrawable(R.drawable.ic_tab_albums))
          	.setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MusicLibraryArtistsActivity.class);
        spec = tabHost.newTabSpec("artists")
          	.setIndicator(this.getString(R.string.tab_label_artists), res.getDrawable(R.drawable.ic_tab_artists))
          	.setContent(intent);
        tabHost.addTab(spec);
        
        // Restored only after all four tabs exist, so indices 0 to 3 are valid.
        tabHost.setCurrentTab(LibraryNavigationState.currentTab);
        
        /*
         * Apply a custom state change drawable to each tab indicator,
         * keeping its original margins and padding.
         */
        TabWidget tabWidget = getTabWidget();
        // Margins and padding are read before the background changes, because setting a background
        // drawable can replace the view's padding.
        int childCount = tabWidget.getTabCount();
        
		for(int i = 0; i < childCount; i++){
			View tab = tabWidget.getChildTabViewAt(i);
			
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)tab.getLayoutParams();
			int marginTop = layoutParams.topMargin;
			int marginBottom = layoutParams.bottomMargin;
			int marginLeft = layoutParams.leftMargin;
			int marginRight = layoutParams.rightMargin;
			int bottom = tab.getPaddingBottom();
			int top = tab.getPaddingTop();
			int left = tab.getPaddingLeft();
			int right = tab.getPaddingRight();
			
			tab.setBackgroundResource(R.drawable.menu_selector);
			
			// The margins read above are written back onto the tab's layout params.
			layoutParams = (ViewGroup.MarginLayoutParams)tab.getLayoutParams();
			layoutParams.setMargins(
					marginLeft,
					marginTop,
					marginRight,
					marginBottom
					);
			tab.setPadding(left, top, right, bottom);
		}
		
		/*
		 * Set up advert container
		 */
		bannerContainer = findViewById(R.id.banner_ad_container);
		
		/*
		 * If user has purchased the upgrade, remove
		 * the banner ad completely and free resources.
		 * Otherwise, setup and start the banner ad
		 */
		if(featureManager != null
				&& featureManager.isOwned(Product.V1_UPGRADE)){
			// With the upgrade owned, the ad container takes no space and adManager stays null, so
			// pause and resume do nothing.
			bannerContainer.setVisibility(View.GONE);
			
			/*
			 * Remove from layout and free resources
			 */
			adManager = null;
			bannerAd = null;
		} else {
			/*
			 * Initialize advert container
			 */
			bannerContainer.setVisibility(View.VISIBLE);
			
			/*
			 * Retrieve anchor view
			 */
			bannerAd = (MMAdView)bannerContainer.findViewById(R.id.banner_ad);
			// The ad view may be missing from the layout; no ad manager is created then.
			if(bannerAd != null){
				/*
				 * Configure and request ad
				 */
				bannerAd.setApid("YOUR_MM_APID");
				MMRequest request = new MMRequest();
				bannerAd.setMMRequest(request);
				bannerAd.setId(MMSDK.getDefaultAdId());
				bannerAd.getAd();
				
				/*
				 * Create ad manager to handle ad refresh on resume / pause
				 */
				adManager = new AdRefreshHandler(bannerAd);
			}
		}
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Ad refresh stops while the host is not in the foreground.
		if(adManager != null){
			adManager.stopRefresh();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Refresh starts again on every resume, including the first.
		if(adManager != null){
			adManager.startRefresh();
		}
	}
	
	/** TRACKING */
	@Override
	public void  onStart()   {
	  super.onStart();
	  com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop()  {
	  super.onStop();
	  com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}
}
