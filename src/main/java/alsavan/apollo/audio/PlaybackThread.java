/*
 * Runs one blocking mp3_play call at top priority for its owner, then clears the owner's
 * playThread.
 */
package alsavan.apollo.audio;

final class PlaybackThread extends Thread {

	private final Mp3Player owner;

	PlaybackThread(Mp3Player owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		setPriority(Thread.MAX_PRIORITY);
		Mp3PlayerImplJNI.mp3_play(owner.handle);
		owner.playThread = null;
	}
}
