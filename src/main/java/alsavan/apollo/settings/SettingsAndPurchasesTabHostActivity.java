/*
 * Builds a two-tab screen whose first tab hosts the upgrades list activity and whose second hosts
 * SettingsActivity. onCreate applies the current theme before inflating the layout and adds each
 * tab by intent. It then gives every tab indicator the menu selector background while keeping the
 * tab's margins and padding. A failure adding one tab is logged and the other tab is still
 * attempted, so the screen can open with a single tab. onStart and onStop report visibility to the
 * analytics tracker.
 */
package alsavan.apollo.settings;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.features.ThemeManager;
import alsavan.apollo.features.UpgradeListActivity;

public class SettingsAndPurchasesTabHostActivity extends TabActivity 
{
	// METHODS
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ThemeManager tManager;
		ApolloApplication app = (ApolloApplication) getApplication();
		// With no application or theme manager, the layout inflates with the activity's default
		// theme; unlike SettingsActivity, there is no fallback style here.
		if (app != null)
		{
			tManager = app.getThemeManager();
			if (tManager != null)
			{
				setTheme(tManager.getCurrentStyle());
			}
		}
	    
	    setContentView(R.layout.settings_and_purchases_tab_host_layout);
	    
	    Resources res = this.getResources();
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  		   	 // Reusable TabSpec reference
	    Intent intent;  				 // Reusable Intent reference

	    // do the upgrades
	    intent = new Intent().setClass(this, UpgradeListActivity.class);
	    spec = tabHost.newTabSpec("upgrades").setIndicator(getString(R.string.menu_item_upgrades), res.getDrawable(R.drawable.ic_tab_upgrades)).setContent(intent);
		// An OutOfMemoryError while adding the tab also shows a short toast; any other exception
		// is only logged.
		try
		{
			tabHost.addTab(spec);
		}
		catch (OutOfMemoryError e)
		{
			Log.e("SettingsAndPurchasesTabHost", "Couldn't add upgrades tab in upgrades screen - out of memory.");
			Toast.makeText(this, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Log.e("SettingsAndPurchasesTabHost", "Couldn't add upgrades tab in upgrades screen.");
		}
		
		// do the settings
		intent = new Intent().setClass(this, SettingsActivity.class);
	    spec = tabHost.newTabSpec("settings").setIndicator(getString(R.string.menu_item_settings), res.getDrawable(R.drawable.ic_tab_settings)).setContent(intent);
		try
		{
			tabHost.addTab(spec);
		}
		catch (OutOfMemoryError e)
		{
			Log.e("SettingsAndPurchasesTabHost", "Couldn't add settings tab in upgrades screen - out of memory.");
			Toast.makeText(this, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Log.e("SettingsAndPurchasesTabHost", "Couldn't add Settings tab in upgrades screen.");
		}
		
		// adjust the margins and padding of each tab
		TabWidget tWidget = getTabWidget();
		if (tWidget != null)
		{
			int nTabs = tWidget.getTabCount();
			// nTabs counts only the tabs that were added, for example 1 if the upgrades tab
			// failed.
			for (int i = 0; i < nTabs; i++)
			{
				View tab = tWidget.getChildTabViewAt(i);
				if (tab != null)
				{
					// keep current values
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
					if (lp != null)
					{
						// Margins and padding are read before the background change, because
						// setting a background resource applies the drawable's own padding to the
						// view and would otherwise replace the tab's padding.
						int topMargin = lp.topMargin;
						int bottomMargin = lp.bottomMargin;
						int leftMargin = lp.leftMargin;
						int rightMargin = lp.rightMargin;
						int paddingTop = tab.getPaddingTop();
						int paddingBottom = tab.getPaddingBottom();
						int paddingLeft = tab.getPaddingLeft();
						int paddingRight = tab.getPaddingRight();
						// Set button selector background first
						tab.setBackgroundResource(R.drawable.menu_selector);
						// set back layout parameters
						ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
						if (lp2 != null)
						{
							lp2.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
							tab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
						}
					}
				}
			}
		}
	}

	@Override
    public void onStart() 
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop();
    }
}
