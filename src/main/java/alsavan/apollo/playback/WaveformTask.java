package alsavan.apollo.playback;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

/**
 * Processes audio files on a background thread. Communicates with the UI thread
 * via onPostExecute() which is invoked upon completion.
 * 
 */

final class WaveformTask extends AsyncTask {
    /** Owner data source object */
    final WaveformSource owner;

    /** Holds passed task parameters for computation */
    TaskParams params;

    WaveformTask(WaveformSource owner) {
	this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object... data) {
	// data[0] must be a TaskParams, or this cast throws.
	params = (TaskParams) data[0];
	int read = 0;

	if (params != null) {
	    if (!isCancelled()) {
		// Perform audio decoding on a background thread.
		read = params.decoder.readSamples(owner.samples, owner.progress);
	    } else {
		return read;
	    }

	    if (!isCancelled()) {
		// Update levels
		for (int i = 0; i < params.source.blockStrides.length; i++) {
		    // Ensure array is large enough to perform operation
		    while ((params.source.levelData[i].length < (params.source.samplesWritten / params.source.blockStrides[i]
			    + owner.samples.length / params.source.blockStrides[i]))) {

			short[] longer;

			// Arrays under 100 jump to 1000 and larger ones grow by 10%, e.g. 5684 to 6252. The
			// loop repeats until the level fits its existing data plus one more full buffer.
			if (params.source.levelData[i].length < 100) {
			    longer = new short[1000];
			} else {
			    longer = new short[(params.source.levelData[i].length * 11) / 10];
			}

			// Copy original data to new array
			if (longer.length > params.source.levelData[i].length) {
			    System.arraycopy(params.source.levelData[i], 0, longer, 0, params.source.levelData[i].length);
			    params.source.levelData[i] = longer;
			    Log.w(WaveformSource.TAG, "Growing array for data source from " + params.source.levelData[i].length + " to " + longer.length);
			} else {
			    Log.e(WaveformSource.TAG, "Couldn't grow array of length " + params.source.levelData[i].length + " to " + longer.length);
			}
		    }

		    // Downsample; channels are interleaved so the read count is
		    // divided by 2
		    WaveformDownsampler.downsample(owner.samples, read / 2, params.source.levelData[i], params.source.samplesWritten
			    / params.source.blockStrides[i], params.source.blockStrides[i]);
		}

		// Advances by the full buffer length even when fewer samples were read, so the next pass
		// writes after it.
		params.source.samplesWritten += (owner.samples.length);
	    }
	}

	return read;
    }

    @Override
    protected final void onPostExecute(Object result) {
	super.onPostExecute(result);
	// Runs on the UI thread. Zero makes startAnalysis stop; any other value starts another pass
	// after listeners are notified.
	owner.progress = (Integer) result;

	for (ChangeListener listener : (List<ChangeListener>) (owner.listeners)) {
	    listener.onChanged();
	}

	owner.startAnalysis();
    }
}
