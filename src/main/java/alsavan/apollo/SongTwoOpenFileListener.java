/*
 * Opens the music library tab host for deck two, with songId 2 in the extras and request code 2.
 * MainScreenActivity.onActivityResult sends request code 2 to deckTwo.loadSongFromBundle.
 */
package alsavan.apollo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import alsavan.apollo.musiclibrary.MusicLibraryTabHostActivity;

final class SongTwoOpenFileListener implements View.OnClickListener {

	final MainScreenActivity activity;

	SongTwoOpenFileListener(MainScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int songId = 2;

		Intent musicActivity = new Intent(activity, MusicLibraryTabHostActivity.class);

		Bundle songIdMessage = new Bundle();
		songIdMessage.putInt("songId", songId);
		musicActivity.putExtras(songIdMessage);

		activity.startActivityForResult(musicActivity, 2);
	}
}
