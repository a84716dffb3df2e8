package alsavan.apollo.playback;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.audio.Mp3PlayerWrapper;

/**
 * Contains and computes multi-level downsampled data for one interleaved stereo
 * source file. Several storage levels are maintained with different degrees of
 * loss for good zooming.
 * 
 */

public final class WaveformSource {
    /** Logger tag */
    static String TAG = "DataSource";

    /** Translate samples to this number on the Y axis */
    private float scaleFactor;

    /** Channel count */
    private int channelCount;

    /** The audio file's sample rate */
    private int sampleRate;

    /** Sample blocks that allow data to be traversed at a higher zoom level. */
    private final int[] blockSizes = new int[] { 1024 };

    /** Decoded S16 samples */
    final short[] samples;

    /** Block strides cache */
    final int[] blockStrides;

    /** Downsampled data for each level */
    short[][] levelData = null;

    /** Audio Decoder */
    private Mp3PlayerWrapper decoder = null;

    /** True size of the decoded PCM data */
    int samplesWritten;

    /** Delta read pointer in frames */
    int progress;

    /** Deck channel this source belongs to */
    final int channel;

    /** Noise thresholds for downsampled data */
    private final int[] thresholds;

    /** Sizes to read limit to */
    private final int[] readLimits;

    /** Listens for changes to the source data */
    final List listeners;

    /** Loads data asynchronously */
    private AsyncTask task;

    /**
     * Data source for the overview and detail views, to retrieve pre-computed
     * values for zoom views.
     * 
     * @param channel The deck channel this source belongs to
     */
    public WaveformSource(int channel) {
	// Block sizes for multi-level overviews
	blockStrides = new int[blockSizes.length];
	// Each further level multiplies its block size onto the previous stride; e.g. sizes {1024, 16}
	// would give strides {1024, 16384}.
	blockStrides[0] = blockSizes[0];

	for (int i = 1; i < blockSizes.length; i++) {
	    blockStrides[i] = blockStrides[i - 1] * blockSizes[i];
	}

	this.channel = channel;
	thresholds = new int[blockSizes.length];
	readLimits = new int[blockSizes.length];

	listeners = new ArrayList();
	// One fixed decode buffer of 524288 shorts, refilled by every analysis pass.
	samples = new short[512 * 1024];
    }

    /**
     * Retrieves the sample rate of the source file.
     * 
     * @return The sample rate of the source file
     */
    public final int getSampleRate() {
	return sampleRate;
    }

    /**
     * Load a file given by the supplied path.
     * 
     * @param path The path of the file
     */
    public final void loadFile(String path) {
	// An exception before startAnalysis means no task is started for this file. A previous
	// file's task stops, and the new data is written from the start.
	cancelAnalysis();
	samplesWritten = 0;
	try {
	    decoder = new Mp3PlayerWrapper();

	    decoder.load(path, false);

	    // Set sample rate
	    sampleRate = decoder.getSampleRate();
	    channelCount = decoder.getChannelCount();

	    // A rate-times-channels product of 88200 gives a scale factor of 8.82.
	    scaleFactor = ((float) sampleRate * channelCount) / 10000.f;

	    // Number of samples we will retrieve including some padding
	    int blockSize = (int) ((decoder.getDurationInMs() / 1000.0) * ((double) sampleRate * channelCount) * 1.1);

	    // Create block sizes
	    levelData = new short[blockStrides.length][];

	    for (int i = 0; i < blockStrides.length; i++) {
		// Level length is the padded sample count over its stride; e.g. 60 s at 88200 samples per
		// second, plus 10%, is 5821200 samples, giving 5684 entries at stride 1024.
		int arraySize = blockSize / blockStrides[i];
		levelData[i] = new short[arraySize];
	    }

	    // -1 is nonzero, so startAnalysis schedules a task; a task result of zero ends the chain.
	    progress = -1;
	    startAnalysis();
	} catch (Exception e) {
	    // Load failures are ignored
	}
    }

    /**
     * Adds a listener for layout changes.
     * 
     * @param listener The listener to add
     */
    public final void addListener(ChangeListener listener) {
	listeners.add(listener);
    }

    /**
     * Retrieves the channel count of the source file.
     * 
     * @return The channel count of the source file
     */
    public final int getChannelCount() {
	return channelCount;
    }

    /**
     * Retrieves the threshold to discard when drawing at the given scale.
     * 
     * @param scale The current zoom level
     * @return The threshold to discard when drawing
     */
    public final int getThreshold(int scale) {
	// No range check here, unlike getBlockStride; scale must be a valid level index.
	return thresholds[scale];
    }

    /**
     * Updates the thresholds at which to discard data, depending on the current
     * zoom level.
     * 
     * @param zoomLevel The current zoom level
     */
    public final void updateThresholds(double zoomLevel) {
	for (int i = 0; i < blockStrides.length; i++) {
	    // Coarser strides give smaller thresholds; e.g. scale factor 8.82, stride 1024 and zoom
	    // 100 give (int) (1000 * 0.0086) = 8.
	    float ratio = scaleFactor / getBlockStride(i);
	    thresholds[i] = (int) (zoomLevel * 10 * ratio);
	}
    }

    public final float getScaleFactor() {
	return scaleFactor;
    }

    /**
     * Updates the processing read range upon zoom.
     * 
     * @param zoomLevel The current zoom level
     */
    public final void updateReadLimits(double zoomLevel) {
	for (int i = 0; i < blockStrides.length; i++) {
	    if (zoomLevel > 0) {
		// levelData must already be allocated by loadFile. The value is clamped to the level
		// length so readers never pass it.
		int value = (int) (scaleFactor * zoomLevel / getBlockStride(i));

		if (value > levelData[i].length) {
		    value = levelData[i].length;
		}

		readLimits[i] = value;
	    } else {
		// A zero or negative zoom reads nothing.
		readLimits[i] = 0;
	    }
	}
    }

    /**
     * Retrieves the sample processing limit.
     * 
     * @param scale The current zoom level
     * @return Sample processing level
     */
    public final int getReadLimit(int scale) {
	return readLimits[scale];
    }

    /**
     * Gets the scale of the block level at the given index.
     * 
     * @param index Index of scale
     * @return The scale at the given index
     */
    public final int getBlockStride(int index) {
	if (index < 0 || index >= blockStrides.length) {
	    // Out-of-range indices fall back to a stride of 1 instead of throwing.
	    return 1;
	}

	return blockStrides[index];
    }

    /**
     * Gets the stride of the base level, the unit that positions are counted in.
     * 
     * @return The base level's stride
     */
    public final int getBaseStride() {
	return getBlockStride(0);
    }

    /**
     * Retrieves the size of the bottom block level.
     * 
     * @return Size of the bottom block level
     */
    public final int getBlockCount() {
	if (blockStrides.length > 0) {
	    // Only the first level is counted; samplesWritten grows by the whole buffer length on
	    // every pass.
	    return (samplesWritten / blockStrides[0]);
	}

	return 0;
    }

    /**
     * Retrieves the blocks at the given scale.
     * 
     * @param index Index of the block to retrieve
     * @return Block
     */
    public final short[] getLevels(int index) {
	if (index < 0 || index >= levelData.length) {
	    // Out-of-range indices return null; levelData itself is null until loadFile allocates it.
	    return null;
	}

	return levelData[index];
    }

    /**
     * Retrieves the number of blocks downsampled.
     * 
     * @return Number of block levels
     */
    public final int getLevelCount() {
	return blockStrides.length;
    }

    /**
     * Stops listening to changes to the source data.
     */
    public final void clearListeners() {
	listeners.clear();
    }

    /**
     * Begin processing audio files.
     */
    public final void startAnalysis() {
	// source and owner both refer to this same object.
	TaskParams params = new TaskParams(this);
	params.source = this;
	params.decoder = decoder;

	// Start loading on a background thread.
	if (progress != 0) {
	    task = new WaveformTask(this);
	    task.execute(params);
	} else {
	    task = null;
	}
    }

    /**
     * Cancels a previous task if it is running.
     */
    public final void cancelAnalysis() {
	// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no further pass is
	// started.
	if (task != null) {
	    task.cancel(true);
	}
    }
}
