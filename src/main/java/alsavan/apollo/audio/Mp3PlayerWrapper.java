/*
 * Forwards every call unchanged to one Mp3Player that it creates and owns, and exposes it through
 * PlayerControls. Loading, sample reads, duration in milliseconds, channel count and sample rate
 * are public here but not in the interface, so callers typed as PlayerControls can't reach them.
 */
package alsavan.apollo.audio;

public final class Mp3PlayerWrapper implements PlayerControls {

	private Mp3Player player;

	public Mp3PlayerWrapper() {
		player = new Mp3Player();
	}

	/**
	 * Yields 0 while nothing is loaded or while a playback thread runs.
	 */
	public final int readSamples(short[] output, int maxSamples) {
		return player.readSamples(output, maxSamples);
	}

	@Override
	public final void play() {
		player.play();
	}

	@Override
	public final void setChannelVolume(float volume) {
		player.setChannelVolume(volume);
	}

	@Override
	public final void setPlaybackRate(int msPerSecond) {
		player.setPlaybackRate(msPerSecond);
	}

	/**
	 * Ignored while a track is loaded or playing; a missing file leaves nothing loaded and raises
	 * no error.
	 */
	public final void load(String filePath, boolean splitting) {
		player.load(filePath, splitting);
	}

	@Override
	public final void setSplitting(boolean enabled) {
		player.setSplitting(enabled);
	}

	@Override
	public final void pause() {
		player.pause();
	}

	@Override
	public final void setCrossfaderVolume(float volume) {
		player.setCrossfaderVolume(volume);
	}

	@Override
	public final void seekToFrame(int frame) {
		player.seekToFrame(frame);
	}

	@Override
	public final double frameToMs(int frame) {
		return player.frameToMs(frame);
	}

	@Override
	public final void stop() {
		// Blocks until the playback thread has ended.
		player.stop();
	}

	public final double getDurationInMs() {
		return player.getDurationInMs();
	}

	@Override
	public final int getDurationInFrames() {
		return player.getDurationInFrames();
	}

	@Override
	public final int getPositionInFrames() {
		return player.getPositionInFrames();
	}

	@Override
	public final double getTimePassedInMs() {
		return player.getTimePassedInMs();
	}

	@Override
	public final double getTimeRemainingInMs() {
		return player.getTimeRemainingInMs();
	}

	public final int getChannelCount() {
		return player.getChannelCount();
	}

	public final int getSampleRate() {
		return player.getSampleRate();
	}

	@Override
	public final int getPlayState() {
		return player.getPlayState();
	}

	@Override
	public final void unload() {
		// Ignored while the playback thread runs, so call stop first.
		player.unload();
	}
}
