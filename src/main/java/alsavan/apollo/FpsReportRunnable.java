/*
 * Carries one frames-per-second figure from the render thread onto the UI thread, where it is
 * handed to the activity's showFps.
 */
package alsavan.apollo;

final class FpsReportRunnable implements Runnable
{
    private final float fps;
    final RenderLoopThread owner;

    FpsReportRunnable(RenderLoopThread renderLoopThread, float fps)
    {
        owner = renderLoopThread;
        this.fps = fps;
    }

    @Override
    public final void run()
    {
        owner.activity.showFps(fps);
    }
}
