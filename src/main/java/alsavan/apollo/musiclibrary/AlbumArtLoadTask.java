package alsavan.apollo.musiclibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import alsavan.apollo.R;

/** Threaded loading and display of album art for the artist tracks list.
 
 <p>Loads the art and then updates the list entry when complete.
 The view holder hosts the ImageView as a part of its parent list row.
 The art is only shown if the holder still shows the same list position.</p>
 
 @see ArtistTrackAdapter
 @see ArtistTrackViewHolder
 */
final class AlbumArtLoadTask extends AsyncTask
{
	AlbumArtLoadTask(ArtistTrackAdapter adapter, int position)
	{
		this.adapter = adapter;
        this.position = position;
	}
	
	@Override
	protected final Object doInBackground(Object... params)
	{
		// The song id and holder are captured before the lookup. The id is later stored as the
		// image view's tag.
		songId = ((TrackEntry) adapter.tracks.get(position)).id;
		
		holder = (ArtistTrackViewHolder) params[0];
		
		// A null path and a file that cannot be decoded both give null, which shows the default
		// art.
		String path = AlbumArtQuery.findAlbumArtById(adapter.context, ((TrackEntry) adapter.tracks.get(position)).albumId);
		
		if (path != null)
		{
			return BitmapFactory.decodeFile(path);
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object objectBitmap)
	{
		Bitmap bitmap = (Bitmap) objectBitmap;
		
		super.onPostExecute(bitmap);
        
        // A recycled row that now shows another position ignores this result.
        if (holder.position == position)
        {
        	if (bitmap != null)
        	{
        		// Set the album art
        		
        		if (holder.albumArt.getTag() == null)
        		{
        			// NO Image; animate this
        			
        			holder.albumArt.setTag(songId);
        			
        			// The first art for an empty row fades out the placeholder. A FadeInRunnable
        			// then sets the bitmap after the fade-out duration, on the UI thread.
        			Animation fadeOut = AnimationUtils.loadAnimation(adapter.context, R.anim.fade_out);
                    
        			fadeOut.setFillAfter(true);
                    
        			fadeOut.setFillEnabled(true);
                    
        			holder.albumArt.startAnimation(fadeOut);

        			// Wait for the fadeOut to be done
                    
        			new Handler().postDelayed(new FadeInRunnable(this, bitmap), fadeOut.getDuration());
        		}
        		else if (((String)holder.albumArt.getTag()).equals(songId) == false)
        		{
        			// Album art has changed.
        			
        			holder.albumArt.setImageBitmap(bitmap);
                	
        			// Art that replaces earlier art is swapped without animation.
        			holder.albumArt.setTag(songId);
        		}
        	}
        	else
        	{
        		// Make sure there is no animation if there is no image.
        		
        		holder.albumArt.clearAnimation();
        		
        		// When no art is found the tag is left unchanged.
        		holder.albumArt.setImageResource(R.drawable.default_song_art);
        	}
		}
	}
	
	/** Android list adapter to which entries are added. */
	final ArtistTrackAdapter adapter;
	
	/** Song to load art for.  */
	private String songId;
	
	/** View container hosting cell data including the art imageview. */
	ArtistTrackViewHolder holder;
	
	/** List position the art is loaded for. */
	private final int position;
}
