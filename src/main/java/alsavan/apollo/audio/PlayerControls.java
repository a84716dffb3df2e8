/*
 * Playback controls that Mp3PlayerWrapper implements; loading, raw sample reads, duration in
 * milliseconds, channel count and sample rate stay outside it.
 */
package alsavan.apollo.audio;

public interface PlayerControls {
	void play();
	void setChannelVolume(float volume);
	void setPlaybackRate(int msPerSecond);
	void setSplitting(boolean enabled);
	void pause();
	void setCrossfaderVolume(float volume);
	void seekToFrame(int frame);
	double frameToMs(int frame);
	void stop();
	int getDurationInFrames();
	int getPositionInFrames();
	double getTimePassedInMs();
	double getTimeRemainingInMs();
	int getPlayState();
	void unload();
}
