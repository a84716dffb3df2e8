/*
 * Screen listing slipmat and skin choices plus the V1 upgrade check box, all rebuilt from the
 * application's managers. refreshUpgradeState repopulates both rows and rewires the check box from
 * the billing manager's ownership; it runs on create, on resume, on refresh callbacks and after
 * billing handles an activity result. onResume also registers the screen for refreshes and starts
 * billing setup when billing is not available yet, and onDestroy unregisters it. The holder lists
 * are created in onCreate, before the first populate call clears them.
 */
package alsavan.apollo.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.controls.UrlClickListener;
import alsavan.apollo.settings.AppSettings;

public class UpgradeListActivity extends Activity implements RefreshListener {
	
	private static String TAG = "UpgradeListActivity";
	
	/**
	 * Managers fetched from the application in onCreate; they stay null if the application is not
	 * available.
	 */
	SlipmatManager slipmatSource;
	ThemeManager skinSource;
	BillingManager purchaseManager;
	
	ViewGroup slipmatContainer;
	ViewGroup skinContainer;
	
	/**
	 * Holders for the cells shown, in the same order as the container's children; cleared on every
	 * repopulate.
	 */
	List slipmatViews;
	List skinViews;
	
	/**
	 * Each call rebuilds the rows from scratch and replaces the click listeners, so repeated calls
	 * add no duplicate cells.
	 */
	private void refreshUpgradeState() {

		if ( slipmatSource != null ) {
			populateSlipmats();
		}

		if ( skinSource != null ) {
			populateSkins();
		}

		CheckBox chk = (CheckBox) findViewById( R.id.check_box_v1_upgrade);
		// Owned: the box is checked and gets a CheckBoxCheckListener. Not owned: the box is
		// unchecked, and both the link and the box open the purchase dialog.
		if ( purchaseManager.isOwned(Product.V1_UPGRADE)  ) {
			chk.setChecked( true );
			chk.setOnClickListener( new CheckBoxCheckListener(this, chk) );
		} else {
			chk.setChecked( false );
			findViewById( R.id.v1_upgrade_link).setOnClickListener( new UpgradeClickListener(this, this) );
			chk.setOnClickListener( new UpgradeClickListener(this, this, chk) );
		}
	}

	/**
	 * Adds one cell per slipmat in list order; selection counts every slipmat, including any whose
	 * cell failed, so the index passed to SlipmatSelectListener matches the list position.
	 */
	final void populateSlipmats() {
		slipmatContainer = (ViewGroup) findViewById( R.id.slipmat_container);
		slipmatContainer.removeAllViews();
		slipmatViews.clear();
		int selection = 0;
		
		for ( Slipmat sm: slipmatSource.getSlipmats() ) {
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				View convertView = inflater.inflate( R.layout.slipmat_choice, null );				
				// Inflated without a parent, the view normally has no layout params, so the
				// fallback below usually applies.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) convertView.getLayoutParams();
				
				float cellWidth = getResources().getDimension( R.dimen.musiclib_art );
				float cellBorder = getResources().getDimension( R.dimen.musiclib_art_margin );

				// Sizes are rounded to the nearest pixel; for example, a cell width of 100.4 plus
				// a border of 8 plus 0.5 gives 108.9, which truncates to 108.
				if ( lp == null ) lp = new FrameLayout.LayoutParams( (int) (cellWidth + cellBorder + .5f), (int) (cellWidth + .5f) );

				// Width is set again so a view that came with params gets the same width while
				// keeping its own height.
				lp.width = (int) (cellWidth + cellBorder + .5f);
				convertView.setLayoutParams( lp );
				
				slipmatContainer.addView(convertView);

				SlipmatViewHolder holder = new SlipmatViewHolder(this);
				holder.checkMark = (ImageView) convertView.findViewById( R.id.availability_check_mark );
				holder.overlay = (ImageView) convertView.findViewById( R.id.overlay );
				holder.image = (ImageView) convertView.findViewById( R.id.image );
				slipmatViews.add(holder);
				holder.image.setBackgroundResource( sm.drawableRes );
				// Selected slipmats show the check mark and select by position; others hide the
				// mark, and a tap passes the slipmat to the item listener.
				if ( sm.selected ) {
					holder.checkMark.setBackgroundResource( R.drawable.btn_check_on_holo_dark_shadow );
					holder.overlay.setOnClickListener( new SlipmatSelectListener(this, selection) );
				} else {
					holder.checkMark.setBackgroundResource( R.drawable.empty );
					holder.checkMark.setVisibility( View.GONE );
					holder.overlay.setOnClickListener( new SlipmatItemClickListener(this, sm) );
				}

				// The highlight follows the manager's current resource id, whether or not the
				// selected flag is set.
				if (sm.drawableRes == slipmatSource.getCurrentResId()) {
					holder.overlay.setBackgroundResource(R.drawable.slipmat_selected);
				} else {
					holder.overlay.setBackgroundResource(R.drawable.empty);
				}
				
			} catch ( OutOfMemoryError e ) {
				Log.e( TAG, "Couldn't display slipmat option - out of memory.");
				Toast.makeText( this, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
			} catch ( Exception e ) {
				Log.e( TAG, "Couldn't display slipmat option.");
			}
			
			// Incremented outside the try so the indexes stay aligned with list positions after a
			// failure.
			selection++;
		}	
	}
	
	/**
	 * Follows the same steps as populateSlipmats, with cells sized by the theme selector
	 * dimensions; selected themes select by position, and the others pass the theme to
	 * ThemeUpgradeListener.
	 */
	final void populateSkins() {
		skinContainer = (ViewGroup) findViewById( R.id.skin_container);
		skinContainer.removeAllViews();
		skinViews.clear();
		int selection = 0;

		for ( Theme sm: skinSource.getThemes() ) {
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				View convertView = inflater.inflate( R.layout.skin_choice, null );
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) convertView.getLayoutParams();
				
				float cellWidth = getResources().getDimension( R.dimen.theme_selector_width );
				float cellHeight = getResources().getDimension( R.dimen.theme_selector_height );
				float cellBorder = getResources().getDimension( R.dimen.musiclib_art_margin );

				if ( lp == null ) lp = new FrameLayout.LayoutParams( (int) (cellWidth + cellBorder + .5f), (int) (cellHeight + .5f) );

				lp.width = (int) (cellWidth + cellBorder + .5f);
				convertView.setLayoutParams( lp );
				
				skinContainer.addView( convertView );

				SkinViewHolder holder = new SkinViewHolder( this );
				holder.checkMark = (ImageView) convertView.findViewById( R.id.availability_check_mark );
				holder.overlay = (ImageView) convertView.findViewById( R.id.overlay );
				holder.image = (ImageView) convertView.findViewById( R.id.image );
				skinViews.add(holder);
				holder.image.setBackgroundResource( sm.thumbnailRes );
				if ( sm.selected ) {
					holder.checkMark.setBackgroundResource( R.drawable.btn_check_on_holo_dark_shadow );
					holder.overlay.setOnClickListener( new ThemeSelectListener(this, selection) );
				} else {
					holder.checkMark.setBackgroundResource( R.drawable.empty );
					holder.checkMark.setVisibility( View.GONE );
					holder.overlay.setOnClickListener( new ThemeUpgradeListener(this, sm) );
				}

				// The current theme is found by comparing style ids with the manager's current
				// style.
				if (sm.styleId == skinSource.getCurrentStyle()) {
					holder.overlay.setBackgroundResource(R.drawable.skin_selected);
				} else {
					holder.overlay.setBackgroundResource(R.drawable.empty);
				}
				
			} catch ( OutOfMemoryError e ) {
				Log.e( TAG, "Couldn't display skin option - out of memory.");
				Toast.makeText( this, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
			} catch ( Exception e ) {
				Log.e( TAG, "Couldn't display skin option.");
			}
			selection++;
		}
	}
	
	/**
	 * RefreshListener callback, reached once this screen is registered with the billing manager in
	 * onResume.
	 */
	@Override
	public final void refresh() {
		refreshUpgradeState();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// When billing handles the result, the screen is rebuilt to show the new ownership;
		// otherwise the default handling runs.
		if ( !purchaseManager.handleActivityResult( requestCode, resultCode, data ) ) {
			super.onActivityResult( requestCode, resultCode, data );
		} else {
			refreshUpgradeState();
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The theme is applied before setContentView so the layout inflates with it; night_skin is
		// used when there is no theme manager.
		ApolloApplication app = null;
		app = (ApolloApplication) getApplication();
		if ( app != null ) {
			ThemeManager themeManager = app.getThemeManager();
			setTheme( themeManager != null ? themeManager.getCurrentStyle() : R.style.night_skin );
		}
		setContentView( R.layout.upgrades );

		// Created before refreshUpgradeState, which clears them.
		slipmatViews = new ArrayList<SlipmatViewHolder>();
		skinViews = new ArrayList<SkinViewHolder>();

		if ( app != null ) {
			purchaseManager = app.getBillingManager();
			slipmatSource = app.getSlipmatManager();
			skinSource = app.getThemeManager();

			// Must follow fetching the managers, since it reads all three of them.
			refreshUpgradeState();

			findViewById( R.id.bt_info).setOnClickListener( new InfoDialogListener(this) );
			findViewById( R.id.bt_link).setOnClickListener( new UpgradeDialogClickListener(this) );
			// The splitter link opens a fixed external web page.
			findViewById( R.id.splitter_link).setOnClickListener( new UrlClickListener(this, "http://www.amazon.co.uk/Griffin-Master-Output-Splitter-iPhone/dp/B0056XAWOU") );
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters so billing refresh callbacks stop reaching this screen; pairs with the
		// registration in onResume.
		purchaseManager.removeRefreshListener( this );
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up state changed elsewhere; if billing is not available
		// yet, the screen registers for refreshes and starts setup so a later callback can rebuild
		// it.
		refreshUpgradeState();

		if ( !purchaseManager.isBillingAvailable( this ) ) {
			purchaseManager.addRefreshListener( this );
			purchaseManager.setUp( this );
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance( this ).activityStart( this );
		// In debug mode only the upgrade link is hidden; the check box still works.
		if ( AppSettings.debugMode ) {
			View v = findViewById( R.id.v1_upgrade_link);
			if ( v != null ) v.setVisibility( View.GONE );
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}

}
