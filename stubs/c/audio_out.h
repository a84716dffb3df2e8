/*
 * Stand-in for the phone's audio output device (the platform's native audio player with its
 * buffer queue and its playback-rate control in per mille). Nothing is heard: each buffer is
 * held for the time the device would take to play it, so the caller's loop runs at the pace of
 * a real output.
 */
#ifndef AUDIO_OUT_H
#define AUDIO_OUT_H

#include <time.h>

typedef struct audio_out {
	int sample_rate;
	int channels;
	struct timespec due; /* when the buffers handed over so far have been played */
} audio_out;

void audio_out_open(audio_out *out, int sample_rate, int channels);

/* Plays frames * channels interleaved samples at ms_per_second (1000 = normal speed) and returns
 * once the device has played them. */
void audio_out_write(audio_out *out, const short *samples, int frames, int ms_per_second);

#endif
