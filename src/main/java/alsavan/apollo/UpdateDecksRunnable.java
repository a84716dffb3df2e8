/*
 * Posted to the UI thread once the library has loaded; it makes both decks show their no-song
 * text.
 */
package alsavan.apollo;

final class UpdateDecksRunnable implements Runnable {

	final MainScreenActivity activity;

	UpdateDecksRunnable(MainScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.deckOne.showNoSongText();
		activity.deckTwo.showNoSongText();
	}
}
