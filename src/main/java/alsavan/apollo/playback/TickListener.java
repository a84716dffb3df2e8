package alsavan.apollo.playback;

/**
 * Timer callback used to update the player UI time text.
 * 
 */

public interface TickListener {
    /**
     * Invoked to update the callback text upon channel state changing,
     * updating playback time, etc.
     */
    void onTick();
}
