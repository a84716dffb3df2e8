/*
 * Runs one frame's UI-thread work, syncing all players and updating playback time, then wakes the
 * render thread waiting on this object.
 */
package alsavan.apollo;

final class FrameRunnable implements Runnable {
    final RenderLoopThread owner;

    FrameRunnable(RenderLoopThread renderLoopThread) {
        owner = renderLoopThread;
    }

    @Override
    public final void run() {
        owner.songManager.syncAll();
        owner.activity.updatePlaybackTime(RenderLoopThread.currentTime());
        synchronized (this) {
            notify();
        }
    }
}
