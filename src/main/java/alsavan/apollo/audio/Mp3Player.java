package alsavan.apollo.audio;

import java.io.File;

/**
 * handle 0 means no track is loaded. A non-null playThread means a PlaybackThread is blocked
 * inside mp3_play.
 */
public final class Mp3Player {
	int handle;
	Thread playThread;

	public Mp3Player() {
	}

	public final int readSamples(short[] output, int maxSamples) {
		// Samples are only pulled while loaded and not playing; in every other state this returns
		// 0. The chunk size is 512 * 1024 = 524288.
		if (handle != 0 && playThread == null) {
			return Mp3PlayerImplJNI.mp3_read_samples(handle, output, maxSamples, 512 * 1024);
		}
		return 0;
	}

	public final void play() {
		if (this.handle != 0) {
			// The first call starts the thread that blocks in mp3_play and waits until its loop
			// plays (or has ended), so callers read state 1 on return. While that thread is
			// alive, later calls go to mp3_play directly.
			if (playThread == null) {
				playThread = new PlaybackThread(this);
				playThread.start();
				while (playThread != null && getPlayState() != 1) {
					Thread.yield();
				}
			} else {
				Mp3PlayerImplJNI.mp3_play(handle);
			}
		}
	}

	public final void setChannelVolume(float volume) {
		if (this.handle != 0) {
			Mp3PlayerImplJNI.mp3_set_channel_volume(handle, volume);
		}
	}

	public final void setPlaybackRate(int msPerSecond) {
		// Kept by the engine, so a rate set before play applies once it plays.
		if (this.handle != 0) {
			Mp3PlayerImplJNI.mp3_set_playback_rate(handle, msPerSecond);
		}
	}

	public final void load(String filePath, boolean splitting) {
		// Ignored while a track is loaded or playing, so unload it first. A path that does not
		// exist leaves handle at 0.
		if (this.handle == 0 && playThread == null) {
			File file = new File(filePath);
			if (file.exists()) {
				this.handle = Mp3PlayerImplJNI.mp3_load(filePath, splitting ? 1 : 0);
			}
		}
	}

	public final void setSplitting(boolean enabled) {
		if (this.handle != 0) {
			if (enabled) {
				Mp3PlayerImplJNI.mp3_set_splitting(handle, 1);
			} else {
				Mp3PlayerImplJNI.mp3_set_splitting(handle, 0);
			}
		}
	}

	public final void pause() {
		if (this.handle != 0 && playThread != null) {
			Mp3PlayerImplJNI.mp3_pause(handle);
		}
	}

	public final void setCrossfaderVolume(float volume) {
		if (this.handle != 0) {
			Mp3PlayerImplJNI.mp3_set_crossfader_volume(handle, volume);
		}
	}

	public final void seekToFrame(int frame) {
		if (this.handle != 0) {
			Mp3PlayerImplJNI.mp3_seek_to_frame(handle, frame);
		}
	}

	public final double frameToMs(int frame) {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_frame_to_ms(handle, frame) : 0;
	}

	public final void stop() {
		Thread thread = playThread;
		if (this.handle != 0 && thread != null) {
			// Stop first so the thread's mp3_play returns, then join. Without the stop, join would
			// wait until the track ends. The ending thread clears playThread itself, so the join
			// goes through the local.
			Mp3PlayerImplJNI.mp3_stop(handle);
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Cleared even if the join was interrupted.
			playThread = null;
		}
	}

	public final double getDurationInMs() {
		// The getters below return -1 when nothing is loaded; frameToMs and getPlayState return 0
		// instead.
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_duration_in_ms(handle) : -1;
	}

	public final int getDurationInFrames() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_duration_in_frames(handle) : -1;
	}

	public final int getPositionInFrames() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_position_in_frames(handle) : -1;
	}

	public final double getTimePassedInMs() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_time_passed_in_ms(handle) : -1;
	}

	public final double getTimeRemainingInMs() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_time_remaining_in_ms(handle) : -1;
	}

	public final int getChannelCount() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_channel_count(handle) : -1;
	}

	public final int getSampleRate() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_sample_rate(handle) : -1;
	}

	public final int getPlayState() {
		return this.handle != 0 ? Mp3PlayerImplJNI.mp3_get_play_state(handle) : 0;
	}

	public final void unload() {
		// Does nothing while playing, so call stop before unload.
		if (this.handle != 0 && playThread == null) {
			Mp3PlayerImplJNI.mp3_unload(handle);
			handle = 0;
		}
	}
}
