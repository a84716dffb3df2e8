package alsavan.apollo.playback;

import android.util.Log;

/**
 * Filters out downsamples from an input sample array, across channels.
 * Records only maximum amplitudes i.e. if two samples have amplitude +78 and
 * -99 then 99 (the absolute value of -99) is recorded.
 * 
 */

public final class WaveformDownsampler {
    /**
     * Downsamples audio data, recording maximum amplitudes for a range of
     * samples and applying a low-pass filter to smooth audio data.
     * 
     * @param in Input sample array
     * @param sampleSize Number of samples to read from the input array
     * @param out Output sample array
     * @param outIndex Index denoting where to write to output array
     * @param stride Amount of samples to read before downsampling
     */
    public static void downsample(short[] in, int sampleSize, short[] out, int outIndex, int stride) {
	// Both start at zero, so the first output is half the first block's peak; e.g. a peak of 80
	// writes 40.
	short max = 0;
	short previous = 0;

	int readPos = 0;
	int j = 0;

	try {
	    // Only operate on samples if stride greater than 0
	    if (stride > 0) {
		// One output value is written per stride input samples; e.g. stride 1024 and sampleSize
		// 4096 give four values at out[outIndex] to out[outIndex + 3].
		while (j < out.length && readPos < sampleSize) {

		    // Read samples depending on block size and keep only
		    // highest value.
		    for (int sampleBlockIndex = 0; sampleBlockIndex < stride; sampleBlockIndex++) {
			short sample = in[readPos + sampleBlockIndex];

			// Use the absolute amplitude
			if (sample < 0) {
			    // Negating -32768 as a short wraps back to -32768, so that sample never raises
			    // max.
			    sample *= -1;
			}

			// Record maximum values
			if (sample > max) {
			    max = sample;
			}
		    }

		    // Apply first order filter (average of 2 samples) and
		    // apply given index to increment
		    out[j + outIndex] = (short) (previous + ((max - previous) / 2));

		    // Update previous sample outside of the inner loop
		    previous = max;

		    readPos += stride;

		    ++j;

		    // Reset so each block's peak is measured on its own.
		    max = 0;
		}

		// Pad tail of sample array if less than requested
		// to fit x pixels
		if (sampleSize < in.length) {
		    // Pad out array to its max, starting after the last written
		    // position
		    for (int N = j; N < (in.length / stride) + 1; N++) {
			out[outIndex + N] = 0;
		    }
		}
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    // Any out-of-range read or write ends the pass here; values already written stay in out.
	    Log.e(WaveformSource.TAG, "Array wrong size filtering data.");
	}
    }
}
