package alsavan.apollo.playback;

/**
 * Listener dispatched when the view requires invalidation.
 * 
 */

public interface ChangeListener {
    /**
     * Dispatched when the view requires invalidation.
     */
    void onChanged();
}
