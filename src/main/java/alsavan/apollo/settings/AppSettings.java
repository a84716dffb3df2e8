/*
 * Keeps the app's user settings as static fields cached from the default SharedPreferences.
 * loadSettings must run before the getters return stored values: it decides whether this is a
 * first run, records the current app version, then copies every setting into the fields. Each
 * setter commits its key synchronously and then updates the matching field, so later getters and a
 * later loadSettings agree. The changed flag is cleared by loadSettings and raised only by
 * setAlbumArtOn or setChanged, which lets callers see that album art was toggled.
 */
package alsavan.apollo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class AppSettings 
{
	// FIELDS
	private static boolean changed;
	private static boolean albumArtOn;
	private static boolean timeRemainingOn;
	private static boolean splitOutput;
	private static boolean dualWaveformOn;
	private static int slipmatId;
	private static int themeId;
	private static boolean firstRunCompleted;
	private static String appVersion;
	
	// debug settings
	public static boolean debugMode = false;
	public static boolean resetFirstRun = false;
	
	// keys
	private static String albumArtKey = "show_album_art";
	private static String timeRemainingKey = "show_song_time_remaining";
	private static String splitOutputKey = "split_output";
	private static String dualWaveformKey = "show_dual_waveform";
	private static String slipmatIdKey = "current_slipmat_id";
	private static String themeIdKey = "current_theme_id";
	private static String firstRunKey = "first_run_completed";
	private static String appVersionKey = "app_version";
	
	// METHODS
	public static void loadSettings(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// check first run
		boolean firstRun = false;
		// The launch counts as a first run only when none of the eight keys is stored; any one
		// saved key means settings existed before.
		if (prefs.contains(albumArtKey)      == false &&
			prefs.contains(timeRemainingKey) == false &&
			prefs.contains(splitOutputKey)   == false && 
			prefs.contains(dualWaveformKey)  == false && 
			prefs.contains(slipmatIdKey)     == false && 
			prefs.contains(themeIdKey)       == false &&
			prefs.contains(firstRunKey)      == false &&
			prefs.contains(appVersionKey)    == false)
		{
			// no settings saved yet
			firstRun = true;
		}
		// do we really consider this a first run after an upgrade?
		if (firstRun == true)
		{
			// if source files are older than a build threshold, we will NOT consider this a first run
			// build threshold : 3rd feb 14
			
			// start by getting the source dir
			ApplicationInfo appInfo = null;
			try
			{
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			} 
			catch (PackageManager.NameNotFoundException e1)
			{
				e1.printStackTrace();
			}
			// If the application info cannot be read, the age check is skipped and the first run
			// stands.
			if (appInfo != null)
			{
				// file time
				String src = appInfo.sourceDir;
				long lastMod = new File(src).lastModified();
				// build threshold
				TimeZone timeZone = TimeZone.getDefault();
				Calendar mFrom = new GregorianCalendar(timeZone);
				mFrom.set(2014,  Calendar.FEBRUARY,  3,  0,  0,  0);
				// An APK file last modified before the fixed threshold time, taken in the device's
				// default time zone, marks an existing install that had no saved settings, so the
				// first run is recorded as already completed; a newer file records it as not
				// completed.
				if (new Date(lastMod).before(mFrom.getTime()))
				{
					firstRun = false;
				}
			}
			
			// set value in prefs
			if (firstRun == true)
			{
				// brand new 
				setFirstRunCompleted(context, false);
			}
			else
			{
				// older installation - treat first run as done
				setFirstRunCompleted(context, true);
			}
		}
		
		// are we running a new version of Apollo?
		PackageInfo pinfo = null;
		PackageManager pmanager = context.getPackageManager();
		try
		{
			pinfo = pmanager.getPackageInfo(context.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		if (pinfo != null)
		{
			String currVersion = pinfo.versionName;
			// The empty default means a missing version never matches, so a launch with no saved
			// version stores the current one; appVersion ends as the current version whenever
			// package info is available.
			String savedVersion = prefs.getString(appVersionKey, "");
			appVersion = savedVersion;
			if (savedVersion.equals(currVersion) == false)
			{
				// save version immediately
				SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs2.edit();
				editor.putString(appVersionKey, currVersion);
				editor.commit();
				
				appVersion = currVersion;
			}
		}
		
		// Defaults when a key is absent: album art, time remaining and dual waveform on, split
		// output off, both ids 0. On a first run firstRunCompleted reads the value just committed
		// above, for example false for a fresh install.
		albumArtOn = prefs.getBoolean(albumArtKey, true);
		timeRemainingOn = prefs.getBoolean(timeRemainingKey, true);
		splitOutput = prefs.getBoolean(splitOutputKey, false);
		dualWaveformOn = prefs.getBoolean(dualWaveformKey, true);
		slipmatId = prefs.getInt(slipmatIdKey, 0);
		themeId = prefs.getInt(themeIdKey, 0);
		firstRunCompleted = prefs.getBoolean(firstRunKey, false);
		
		changed = false;
		
		// force first run if we're testing
		if (resetFirstRun == true)
		{
			firstRunCompleted = false;
		}
	}
	
	/**
	 * Like the other setters, it writes the key with a synchronous commit and then updates the
	 * cached field that getSlipmatId returns.
	 */
	public static void setSlipmatId(Context context, int id) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(slipmatIdKey, id);
		editor.commit();
		
		AppSettings.slipmatId = id;
	}
	
	/**
	 * Unlike the other setters, this also raises changed, which stays true until loadSettings or
	 * setChanged resets it.
	 */
	public static void setAlbumArtOn(Context context, boolean onOff) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(albumArtKey, onOff);
		editor.commit();
		
		albumArtOn = onOff;
		
		changed = true;
	}
	
	public static void setChanged(boolean c) 
	{
		changed = c;
	}

	public static boolean isAlbumArtOn() 
	{
		return albumArtOn;
	}
	
	public static void setThemeId(Context context, int id) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(themeIdKey, id);
		editor.commit();
		
		AppSettings.themeId = id;
	}
	
	public static void setTimeRemainingOn(Context context, boolean onOff) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(timeRemainingKey, onOff);
		editor.commit();
		
		timeRemainingOn = onOff;
	}

	public static boolean isTimeRemainingOn() 
	{
		return timeRemainingOn;
	}
	
	public static void setSplitOutput(Context context, boolean onOff)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(splitOutputKey, onOff);
		editor.commit();
		
		splitOutput = onOff;
	}

	public static boolean isSplitOutput()
	{
		return splitOutput;
	}
	
	public static void setDualWaveformOn(Context context, boolean onOff) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(dualWaveformKey, onOff);
		editor.commit();
		
		dualWaveformOn = onOff;
	}

	public static boolean isDualWaveformOn() 
	{
		return dualWaveformOn;
	}

	public static int getThemeId() 
	{
		return themeId;
	}
	
	/**
	 * Besides its use inside loadSettings, updating firstRunCompleted here lets
	 * isFirstRunCompleted return the new value without reloading.
	 */
	public static void setFirstRunCompleted(Context context, boolean b) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(firstRunKey, b);
		editor.commit();

		firstRunCompleted = b;
	}

	public static int getSlipmatId() 
	{
		return slipmatId;
	}
	
	public static boolean isFirstRunCompleted()
	{
		return firstRunCompleted;
	}

	public static boolean isChanged() 
	{
		return changed;
	}
	
}
