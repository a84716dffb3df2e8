package alsavan.apollo.musiclibrary;

import android.content.Context;

import java.util.TimerTask;

/**
 * Timer task that rechecks the media scanner. It either reschedules through the store or starts
 * the load.
 */
final class DelayedLoadTask extends TimerTask
{
	DelayedLoadTask(MediaInfoStore library, Context context)
	{
		this.library = library;
		this.context = context;
	}
	
	@Override
	public final void run()
	{
		// Each recheck gets a fresh task and Timer, because scheduleLoad builds both every time.
		if (MediaInfoStore.isScanNeeded(context) == true)
		{
        	// Wait.
        	
        	library.scheduleLoad(context);
        }
        else
        {
        	// Media scan completed, MediaStore can now be loaded.
        	
        	library.startLoading(context);
        }
	}
	
	/** The information store to update when loading ends. */
	final MediaInfoStore library;
	
	/** Context to use to load the library. */
	private final Context context;
}
