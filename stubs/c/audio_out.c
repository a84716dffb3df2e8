/*
 * Stand-in for the phone's audio output device (the platform's native audio player with its
 * buffer queue and its playback-rate control in per mille). Nothing is heard: each buffer is
 * held for the time the device would take to play it, so the caller's loop runs at the pace of
 * a real output.
 */
#include <errno.h>

#include "audio_out.h"

/* A device that falls further behind than this (the caller paused) starts again from now. */
#define AUDIO_OUT_SLACK_NS 50000000LL

static long long to_ns(const struct timespec *t)
{
	return t->tv_sec * 1000000000LL + t->tv_nsec;
}

void audio_out_open(audio_out *out, int sample_rate, int channels)
{
	out->sample_rate = sample_rate;
	out->channels = channels;
	clock_gettime(CLOCK_MONOTONIC, &out->due);
}

void audio_out_write(audio_out *out, const short *samples, int frames, int ms_per_second)
{
	struct timespec now;
	long long due, play_ns;

	(void) samples;
	clock_gettime(CLOCK_MONOTONIC, &now);
	due = to_ns(&out->due);
	if (to_ns(&now) - due > AUDIO_OUT_SLACK_NS) {
		due = to_ns(&now);
	}
	/* At 1080 ms per second the buffer is played 8% faster than its sample rate. */
	play_ns = (long long) frames * 1000000000LL / out->sample_rate * 1000 / ms_per_second;
	due += play_ns;
	out->due.tv_sec = due / 1000000000LL;
	out->due.tv_nsec = due % 1000000000LL;
	while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &out->due, NULL) == EINTR) {
	}
}
