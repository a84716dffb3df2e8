/*
 * Shows four radio groups that edit the stored settings, along with a tutorial button and several
 * links. onCreate applies the theme and checks the button matching each AppSettings value. Only
 * after that does it register this activity as each group's listener, so the initial checks write
 * nothing. onCheckedChanged then saves each user change through the matching AppSettings setter,
 * and the split output choice is also pushed to the running SongManager. onStart and onStop report
 * the screen's visibility to the analytics tracker.
 */
package alsavan.apollo.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.google.analytics.tracking.android.EasyTracker;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.controls.UrlClickListener;
import alsavan.apollo.features.BillingManager;
import alsavan.apollo.features.ThemeManager;
import alsavan.apollo.playback.SongManager;

public class SettingsActivity extends Activity implements RadioGroup.OnCheckedChangeListener
{
	// FIELDS
	private RadioGroup albumArtGroup;
	private RadioGroup songTimeGroup;
	private RadioGroup splitOutputGroup;
	private RadioGroup dualWaveformGroup;
	BillingManager billingManager;
	
	// METHODS	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// These log lines use error level for each change, so they appear even when lower log
		// levels are filtered.
		Log.e("SettingsActivity", "onCheckedChanged");
		// Each group is compared by identity against the fields set in onCreate; any checked id
		// other than the group's on button is saved as off.
		if (group == albumArtGroup)
		{
			Log.e("SettingsActivity", "mAlbumArtRadioGroup");
			if (checkedId == R.id.album_art_on_radio)
			{
				Log.e("SettingsActivity", "album_art_on_radio");
				AppSettings.setAlbumArtOn(this, true);
			}
			else
			{
				Log.e("SettingsActivity", "album_art_off_radio");
				AppSettings.setAlbumArtOn(this, false);
			}
		}
		if (group == songTimeGroup)
		{
			Log.e("SettingsActivity", "mSongTimeDisplayRadioGroup");
			if (checkedId == R.id.display_time_remaining_radio)
			{
				AppSettings.setTimeRemainingOn(this, true);
			}
			else
			{
				AppSettings.setTimeRemainingOn(this, false);
			}
		}
		if (group == splitOutputGroup)
		{
			boolean splitOut;
			if (checkedId == R.id.split_output_on_radio)
			{
				splitOut = true;
			}
			else
			{
				splitOut = false;
			}
			
			AppSettings.setSplitOutput(this, splitOut);
			
			// Split output is applied to playback at once through setAllSplitting; when the
			// application or its song manager is null, only the stored setting changes.
			ApolloApplication app = (ApolloApplication) getApplication();
			if (app != null)
			{
				SongManager sManager = app.getSongManager();
				if (sManager != null)
				{
					sManager.setAllSplitting(splitOut);
				}
			}
		}
		// Dual waveform is only stored; unlike split output, no running component is notified
		// here.
		if (group == dualWaveformGroup)
		{
			if (checkedId == R.id.dual_waveform_on_radio)
			{
				AppSettings.setDualWaveformOn(this, true);
			}
			else
			{
				AppSettings.setDualWaveformOn(this, false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// setTheme must run before setContentView, or the layout inflates without the theme.
		// night_skin is the fallback when no theme manager is returned. If the application is
		// null, no theme is set and billingManager stays null.
		ApolloApplication app = (ApolloApplication) getApplication();
		ThemeManager tManager;
		if (app != null)
		{
			tManager = app.getThemeManager();
			if (tManager != null)
			{
				setTheme(tManager.getCurrentStyle());
			}
			else
			{
				setTheme(R.style.night_skin);
			}
			
			billingManager = app.getBillingManager();
		}
		
		setContentView(R.layout.settings);
		
		// radio groups
		albumArtGroup = (RadioGroup) findViewById(R.id.album_art_radio_group);
		// A missing group is skipped entirely, so neither its current value nor its listener is
		// set.
		if (albumArtGroup != null)
		{
			// show current value
			if (AppSettings.isAlbumArtOn() == true)
			{
				albumArtGroup.check(R.id.album_art_on_radio);
			}
			else
			{
				albumArtGroup.check(R.id.album_art_off_radio);
			}
			
			albumArtGroup.setOnCheckedChangeListener(this);
		}
		
		songTimeGroup = (RadioGroup) findViewById(R.id.song_time_display_radio_group);
		if (songTimeGroup != null)
		{
			// show current value
			if (AppSettings.isTimeRemainingOn() == true)
			{
				songTimeGroup.check(R.id.display_time_remaining_radio);
			}
			else
			{
				songTimeGroup.check(R.id.display_time_passed_radio);
			}
			
			songTimeGroup.setOnCheckedChangeListener(this);
		}
		
		splitOutputGroup = (RadioGroup) findViewById(R.id.split_output_radio_group);
		if (splitOutputGroup != null)
		{
			// show current value
			if (AppSettings.isSplitOutput())
			{
				splitOutputGroup.check(R.id.split_output_on_radio);
			}
			else
			{
				splitOutputGroup.check(R.id.split_output_off_radio);
			}
			
			splitOutputGroup.setOnCheckedChangeListener(this);
		}
		
		dualWaveformGroup = (RadioGroup) findViewById(R.id.dual_waveform_radio_group);
		if (dualWaveformGroup != null)
		{
			// show current value
			if (AppSettings.isDualWaveformOn() == true)
			{
				dualWaveformGroup.check(R.id.dual_waveform_on_radio);
			}
			else
			{
				dualWaveformGroup.check(R.id.dual_waveform_off_radio);
			}
			
			dualWaveformGroup.setOnCheckedChangeListener(this);
		}
		
		// URL links
		View aboutLink = findViewById(R.id.about_link);
		// Each link view, when present, opens a fixed address through UrlClickListener on click;
		// absent views get no listener.
		if (aboutLink != null)
		{
			aboutLink.setOnClickListener(new UrlClickListener(this, "http://www.mixdeck.example"));
		}
		View supportLink = findViewById(R.id.support_link);
		if (supportLink != null)
		{
			supportLink.setOnClickListener(new UrlClickListener(this, "mailto:support@mixdeck.example"));
		}
		View facebookLink = findViewById(R.id.facebook_link);
		if (facebookLink != null)
		{
			facebookLink.setOnClickListener(new UrlClickListener(this, "http://www.facebook.com/mixdeck"));
		}
		View twitterLink = findViewById(R.id.twitter_link);
		if (twitterLink != null)
		{
			twitterLink.setOnClickListener(new UrlClickListener(this, "https://twitter.com/mixdeck"));
		}
	}

	@Override
    public void onStart() 
    {
        super.onStart();
        // Started here and stopped in onStop, so the tracker sees each visible period of this
        // screen.
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop();
    }
    
    /**
     * Takes the clicked View as its only parameter, the form a layout onClick attribute calls, and
     * opens the tutorial screen as a new activity on top of settings.
     */
    public void onTutorialButtonClicked(View view)
    {
    	Intent tutorialIntent = new Intent(this, TutorialActivity.class); 
        startActivity(tutorialIntent);
    }
}
