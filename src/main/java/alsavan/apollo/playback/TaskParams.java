package alsavan.apollo.playback;

import alsavan.apollo.audio.Mp3PlayerWrapper;

/**
 * Wraps parameters to pass to the background task.
 * 
 */

final class TaskParams {
    /** Owner data source object */
    final WaveformSource owner;

    /** Source audio data. */
    public WaveformSource source = null;

    /** Audio decoder */
    public Mp3PlayerWrapper decoder = null;

    /**
     * startAnalysis sets owner and source to the same WaveformSource.
     */
    TaskParams(WaveformSource owner) {
	this.owner = owner;
    }
}
