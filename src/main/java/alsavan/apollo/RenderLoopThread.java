/*
 * Drives a frame loop on its own thread with a 60 fps target. Each pass posts a FrameRunnable to
 * the UI thread, waits up to 200 ms for it, then sleeps until the next slot of a fixed schedule.
 * About every two seconds it posts the measured rate. stopRendering clears the volatile flag, and
 * the loop exits after its current pass.
 */
package alsavan.apollo;

import alsavan.apollo.playback.SongManager;

public final class RenderLoopThread extends Thread
{
    MainScreenActivity activity;
    SongManager songManager;
    long targetFps;
    private volatile boolean running;
    long frameInterval;
    long nextFrameTime;
    long sleepTime;

    RenderLoopThread(MainScreenActivity activity, SongManager songManager)
    {
        this.targetFps = 60L;
        // This is integer division: 1000 / 60 is 16 ms, so the actual target is 62.5 frames per
        // second.
        this.frameInterval = 1000L / targetFps;
        this.nextFrameTime = System.currentTimeMillis();
        this.sleepTime = 0L;
        this.activity = activity;
        this.songManager = songManager;
        this.running = true;
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }

    public final void stopRendering()
    {
        this.running = false;
    }

    @Override
    public final void run()
    {
        this.nextFrameTime = RenderLoopThread.currentTime();
        this.sleepTime = 0L;
        long timeSinceReport = 0L;
        long frameCount = 0L;

        while (this.running)
        {
            long frameStart = RenderLoopThread.currentTime();

            // Execute FrameRunnable on UI thread
            FrameRunnable frameRunnable = new FrameRunnable(this);
            // Holding the lock from posting until wait releases it keeps the UI thread's notify
            // from running first and being lost.
            synchronized (frameRunnable)
            {
                activity.runOnUiThread(frameRunnable);
                try
                {
                    frameRunnable.wait(200L);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }

            // Slots advance from the previous slot rather than from now, so late frames sleep less
            // or not at all.
            this.nextFrameTime += this.frameInterval;

            this.sleepTime = this.nextFrameTime - RenderLoopThread.currentTime();
            if (this.sleepTime > 0L)
            {
                try
                {
                    Thread.sleep(this.sleepTime);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }

            // Report FPS every 2 seconds
            timeSinceReport += RenderLoopThread.currentTime() - frameStart;
            frameCount++;
            if (timeSinceReport > 2000L)
            {
                // For example, 120 frames over 2010 ms report 120 * 1000 / 2010, about 59.7 fps.
                this.activity.runOnUiThread(new FpsReportRunnable(this, frameCount * 1000.0F / timeSinceReport));
                timeSinceReport = 0L;
                frameCount = 0L;
            }
        }
    }
}
