/*
 * Declares the native MP3 engine calls that Mp3Player makes, and links the libraries behind them
 * when the class is first used. mp3_load yields an int handle that the other calls take as their
 * first argument. Mp3Player treats a handle of 0 as nothing loaded and skips native calls then.
 */
package alsavan.apollo.audio;

public class Mp3PlayerImplJNI {
    
    static {
        // If either library fails to link, the process prints the error and exits with status 1,
        // so no native method here runs unlinked.
        try {
            System.loadLibrary( "mpg123" );
            System.loadLibrary( "alsavan" );
        } catch (UnsatisfiedLinkError ule) {
            System.err.println( "Couldn't load library!\n" + ule );
            System.exit(1);
        }
    }
    
    public static final native int mp3_load(String filePath, int splitting);
    public static final native int mp3_read_samples(long handle, short[] read_buff, int read_size, int chunks_size);
    public static final native int mp3_get_duration_in_frames(int handle);
    public static final native double mp3_get_duration_in_ms(int handle);
    public static final native int mp3_get_channel_count(int handle);
    public static final native int mp3_get_sample_rate(int handle);
    public static final native void mp3_set_channel_volume(int handle, float volume);
    public static final native void mp3_set_crossfader_volume(int handle, float volume);
    /**
     * Returns only when playback stops or ends, which is why Mp3Player makes its first call on a
     * PlaybackThread.
     */
    public static final native void mp3_play(int handle);
    public static final native void mp3_pause(int handle);
    public static final native void mp3_stop(int handle);
    public static final native void mp3_seek_to_frame(int handle, int frame);
    public static final native double mp3_frame_to_ms(int handle, int frame);
    public static final native int mp3_get_position_in_frames(int handle);
    public static final native double mp3_get_time_passed_in_ms(int handle);
    public static final native double mp3_get_time_remaining_in_ms(int handle);
    public static final native void mp3_unload(int handle);
    public static final native int mp3_get_play_state(int handle);
    public static final native void mp3_set_splitting(int handle, int splitting);
    public static final native void mp3_set_playback_rate(int handle, int ms_per_second);
    
}
