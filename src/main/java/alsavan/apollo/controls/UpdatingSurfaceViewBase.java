/*
 * Provides a transparent surface drawn above the window that paints a frame only while its surface
 * exists. surfaceCreated and surfaceDestroyed switch a ready flag guarded by the object lock.
 * render locks the holder's canvas, passes it to the drawContent hook that subclasses override,
 * and posts it. The shared paint uses the CLEAR mode, so subclasses call drawPaint with it first
 * to wipe the previous frame to transparent.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class UpdatingSurfaceViewBase extends SurfaceView implements SurfaceHolder.Callback {

    private boolean ready;
    protected Paint paint = new Paint();

    public UpdatingSurfaceViewBase(Context context) {
        super(context);
        setup();
    }

    public UpdatingSurfaceViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public UpdatingSurfaceViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setReady(false);
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    synchronized private void setReady(boolean value) {
        ready = value;
    }

    synchronized private boolean isReady() {
        return ready;
    }

    public void drawContent(Canvas canvas) {}

    public final void render() {
        if (isReady()) {
            SurfaceHolder sh = getHolder();
            // lockCanvas may return null, in which case nothing is drawn or posted.
            Canvas canvas = sh.lockCanvas();

            if (canvas != null) {
                drawContent(canvas);
                sh.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setReady(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        setReady(false);
    }
}
