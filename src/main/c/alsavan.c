/*
 * Native audio engine behind alsavan.apollo.audio.Mp3PlayerImplJNI: decodes MP3 files with
 * libmpg123 and plays them through the audio output device (audio_out.h).
 *
 * Handles are slot numbers (slot index + 1, 0 = failure). Each slot has its own mutex: the play
 * loop runs on its PlaybackThread while the UI thread seeks, pauses and changes volumes. The loop
 * lets go of the mutex while the device holds it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include <mpg123.h>

#include "audio_out.h"

#define MAX_PLAYERS 256

/* Play states as mp3_get_play_state reports them. */
#define STATE_LOADED 0
#define STATE_PLAYING 1
#define STATE_PAUSED 2
#define STATE_ENDED 3

typedef struct player {
	pthread_mutex_t lock;
	pthread_cond_t wake;
	int in_use;
	mpg123_handle *mh;
	long sample_rate;
	int channels;
	int samples_per_frame;
	int frame_count;
	int state;
	int loop_alive;
	int stop;
	int splitting;
	int ms_per_second;
	float channel_volume;
	float crossfader_volume;
	audio_out out;
} player;

static player players[MAX_PLAYERS];

jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
	int i;

	for (i = 0; i < MAX_PLAYERS; i++) {
		pthread_mutex_init(&players[i].lock, NULL);
		pthread_cond_init(&players[i].wake, NULL);
	}
	mpg123_init();
	return JNI_VERSION_1_6;
}

/* Returns the handle's player with its mutex held, or NULL (nothing held) for a dead handle. */
static player *lock_player(jlong handle)
{
	player *p;

	if (handle < 1 || handle > MAX_PLAYERS) {
		return NULL;
	}
	p = &players[handle - 1];
	pthread_mutex_lock(&p->lock);
	if (!p->in_use) {
		pthread_mutex_unlock(&p->lock);
		return NULL;
	}
	return p;
}

static double frame_to_ms(player *p, long frame)
{
	return (double) frame * p->samples_per_frame * 1000.0 / p->sample_rate;
}

static short clip(float value)
{
	if (value > 32767.0f) {
		return 32767;
	}
	if (value < -32768.0f) {
		return -32768;
	}
	return (short) value;
}

/*
 * Applies the channel and crossfader volumes to count interleaved stereo samples. Split output
 * feeds an output splitter: the deck is mixed to mono, the left side carries it after the
 * crossfader (the mix for the speakers) and the right side before it (the headphones, so a deck
 * can be cued while the crossfader keeps it out of the mix).
 */
static void mix(player *p, short *samples, int count)
{
	float mixed = p->channel_volume * p->crossfader_volume;
	int i;

	for (i = 0; i + 1 < count; i += 2) {
		if (p->splitting) {
			float mono = (samples[i] + samples[i + 1]) / 2.0f;
			samples[i] = clip(mono * mixed);
			samples[i + 1] = clip(mono * p->channel_volume);
		} else {
			samples[i] = clip(samples[i] * mixed);
			samples[i + 1] = clip(samples[i + 1] * mixed);
		}
	}
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1load(JNIEnv *env, jclass cls, jstring filePath, jint splitting)
{
	const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
	const long *rates;
	size_t rate_count, r;
	int i, encoding;

	if (path == NULL) {
		return 0;
	}
	for (i = 0; i < MAX_PLAYERS; i++) {
		player *p = &players[i];

		pthread_mutex_lock(&p->lock);
		if (p->in_use) {
			pthread_mutex_unlock(&p->lock);
			continue;
		}
		p->mh = mpg123_new(NULL, NULL);
		if (p->mh == NULL) {
			pthread_mutex_unlock(&p->lock);
			break;
		}
		mpg123_param(p->mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
		/* Decoded audio is always 16-bit interleaved stereo at the file's own rate. */
		mpg123_format_none(p->mh);
		mpg123_rates(&rates, &rate_count);
		for (r = 0; r < rate_count; r++) {
			mpg123_format(p->mh, rates[r], MPG123_STEREO, MPG123_ENC_SIGNED_16);
		}
		if (mpg123_open(p->mh, path) != MPG123_OK || mpg123_scan(p->mh) != MPG123_OK
				|| mpg123_getformat(p->mh, &p->sample_rate, &p->channels, &encoding) != MPG123_OK) {
			mpg123_delete(p->mh);
			p->mh = NULL;
			pthread_mutex_unlock(&p->lock);
			break;
		}
		p->samples_per_frame = mpg123_spf(p->mh);
		p->frame_count = (int) mpg123_framelength(p->mh);
		p->state = STATE_LOADED;
		p->loop_alive = 0;
		p->stop = 0;
		p->splitting = splitting;
		p->ms_per_second = 1000;
		p->channel_volume = 1.0f;
		p->crossfader_volume = 1.0f;
		p->in_use = 1;
		pthread_mutex_unlock(&p->lock);
		(*env)->ReleaseStringUTFChars(env, filePath, path);
		return i + 1;
	}
	(*env)->ReleaseStringUTFChars(env, filePath, path);
	return 0;
}

/*
 * Decodes from the current position into read_buff, up to chunks_size samples (and no more than
 * the array holds), and returns the bytes decoded: 0 at the end. read_size is the caller's
 * progress from its previous pass and does not limit the read.
 */
JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1read_1samples(JNIEnv *env, jclass cls, jlong handle, jshortArray read_buff, jint read_size, jint chunks_size)
{
	player *p;
	jsize count = (*env)->GetArrayLength(env, read_buff);
	short *samples;
	size_t done = 0;

	if (chunks_size < count) {
		count = chunks_size;
	}
	samples = malloc(count * sizeof(short));
	if (samples == NULL) {
		return 0;
	}
	p = lock_player(handle);
	if (p != NULL) {
		mpg123_read(p->mh, (unsigned char *) samples, count * sizeof(short), &done);
		pthread_mutex_unlock(&p->lock);
		(*env)->SetShortArrayRegion(env, read_buff, 0, done / sizeof(short), samples);
	}
	free(samples);
	return (jint) done;
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1duration_1in_1frames(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	int frames;

	if (p == NULL) {
		return 0;
	}
	frames = p->frame_count;
	pthread_mutex_unlock(&p->lock);
	return frames;
}

JNIEXPORT jdouble JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1duration_1in_1ms(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	double ms;

	if (p == NULL) {
		return 0;
	}
	ms = frame_to_ms(p, p->frame_count);
	pthread_mutex_unlock(&p->lock);
	return ms;
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1channel_1count(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	int channels;

	if (p == NULL) {
		return 0;
	}
	channels = p->channels;
	pthread_mutex_unlock(&p->lock);
	return channels;
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1sample_1rate(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	long rate;

	if (p == NULL) {
		return 0;
	}
	rate = p->sample_rate;
	pthread_mutex_unlock(&p->lock);
	return (jint) rate;
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1set_1channel_1volume(JNIEnv *env, jclass cls, jint handle, jfloat volume)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		p->channel_volume = volume;
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1set_1crossfader_1volume(JNIEnv *env, jclass cls, jint handle, jfloat volume)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		p->crossfader_volume = volume;
		pthread_mutex_unlock(&p->lock);
	}
}

/*
 * Runs the play loop on the calling thread until mp3_stop or the end of the track. While a loop is
 * running, a call from another thread only resumes it after mp3_pause and returns.
 */
JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1play(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	short *buffer;
	int frames, ms_per_second, err;
	size_t done;

	if (p == NULL) {
		return;
	}
	p->state = STATE_PLAYING;
	if (p->loop_alive) {
		pthread_cond_broadcast(&p->wake);
		pthread_mutex_unlock(&p->lock);
		return;
	}
	/* One MPEG frame per pass, so the position moves a frame at a time. */
	buffer = malloc(p->samples_per_frame * 2 * sizeof(short));
	if (buffer == NULL) {
		p->state = STATE_LOADED;
		pthread_mutex_unlock(&p->lock);
		return;
	}
	p->loop_alive = 1;
	audio_out_open(&p->out, (int) p->sample_rate, 2);
	while (!p->stop) {
		if (p->state == STATE_PAUSED) {
			pthread_cond_wait(&p->wake, &p->lock);
			continue;
		}
		err = mpg123_read(p->mh, (unsigned char *) buffer, p->samples_per_frame * 2 * sizeof(short), &done);
		if (done == 0) {
			if (err == MPG123_NEW_FORMAT) {
				continue;
			}
			p->state = STATE_ENDED;
			break;
		}
		mix(p, buffer, done / sizeof(short));
		frames = done / (2 * sizeof(short));
		ms_per_second = p->ms_per_second;
		pthread_mutex_unlock(&p->lock);
		audio_out_write(&p->out, buffer, frames, ms_per_second);
		pthread_mutex_lock(&p->lock);
	}
	if (p->stop) {
		p->state = STATE_LOADED;
	}
	/* A stop that came before this loop started ends it at once; either way it is used up here. */
	p->stop = 0;
	p->loop_alive = 0;
	pthread_mutex_unlock(&p->lock);
	free(buffer);
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1pause(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		if (p->state == STATE_PLAYING) {
			p->state = STATE_PAUSED;
		}
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1stop(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		p->stop = 1;
		pthread_cond_broadcast(&p->wake);
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1seek_1to_1frame(JNIEnv *env, jclass cls, jint handle, jint frame)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		mpg123_seek_frame(p->mh, frame, SEEK_SET);
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT jdouble JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1frame_1to_1ms(JNIEnv *env, jclass cls, jint handle, jint frame)
{
	player *p = lock_player(handle);
	double ms;

	if (p == NULL) {
		return 0;
	}
	ms = frame_to_ms(p, frame);
	pthread_mutex_unlock(&p->lock);
	return ms;
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1position_1in_1frames(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	int frame;

	if (p == NULL) {
		return 0;
	}
	frame = (int) mpg123_tellframe(p->mh);
	pthread_mutex_unlock(&p->lock);
	return frame;
}

JNIEXPORT jdouble JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1time_1passed_1in_1ms(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	double ms;

	if (p == NULL) {
		return 0;
	}
	ms = frame_to_ms(p, mpg123_tellframe(p->mh));
	pthread_mutex_unlock(&p->lock);
	return ms;
}

JNIEXPORT jdouble JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1time_1remaining_1in_1ms(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	double ms;

	if (p == NULL) {
		return 0;
	}
	ms = frame_to_ms(p, p->frame_count - mpg123_tellframe(p->mh));
	pthread_mutex_unlock(&p->lock);
	return ms;
}

/* The caller stops the play loop first (Mp3Player.unload does nothing while one runs). */
JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1unload(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		mpg123_close(p->mh);
		mpg123_delete(p->mh);
		p->mh = NULL;
		p->in_use = 0;
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT jint JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1get_1play_1state(JNIEnv *env, jclass cls, jint handle)
{
	player *p = lock_player(handle);
	int state;

	if (p == NULL) {
		return 0;
	}
	state = p->state;
	pthread_mutex_unlock(&p->lock);
	return state;
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1set_1splitting(JNIEnv *env, jclass cls, jint handle, jint splitting)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		p->splitting = splitting;
		pthread_mutex_unlock(&p->lock);
	}
}

JNIEXPORT void JNICALL Java_alsavan_apollo_audio_Mp3PlayerImplJNI_mp3_1set_1playback_1rate(JNIEnv *env, jclass cls, jint handle, jint ms_per_second)
{
	player *p = lock_player(handle);

	if (p != NULL) {
		p->ms_per_second = ms_per_second;
		pthread_mutex_unlock(&p->lock);
	}
}
