/*
 * Opens the music library tab host for deck one, with songId 1 in the extras and request code 1.
 * MainScreenActivity.onActivityResult sends request code 1 to deckOne.loadSongFromBundle.
 */
package alsavan.apollo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import alsavan.apollo.musiclibrary.MusicLibraryTabHostActivity;

final class SongOneOpenFileListener implements View.OnClickListener {

	final MainScreenActivity activity;

	SongOneOpenFileListener(MainScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int songId = 1;

		Intent musicActivity = new Intent(activity, MusicLibraryTabHostActivity.class);

		Bundle songIdMessage = new Bundle();
		songIdMessage.putInt("songId", songId);
		musicActivity.putExtras(songIdMessage);

		activity.startActivityForResult(musicActivity, 1);
	}
}
