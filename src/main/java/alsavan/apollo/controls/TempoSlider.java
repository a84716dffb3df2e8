/*
 * Turns the vertical slider into a playback-rate control. Progress runs from 0 to 160, with 80 as
 * the neutral centre. Each progress change sends the attached SongPlayer a rate of 920 plus
 * progress, or exactly 1000 at the centre, and recolours the indicator to suit the current theme.
 * Touch and scroll positions within three steps of the centre snap to 80. setIndicator and
 * setTempoListener must both be called before the slider can move, because onProgressChanged uses
 * both without a null check.
 */
package alsavan.apollo.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.features.ThemeManager;
import alsavan.apollo.playback.SongPlayer;

public class TempoSlider extends VerticalSeekBar implements GestureDetector.OnGestureListener,
        SeekBar.OnSeekBarChangeListener {

    private ImageView indicator;
    private SongPlayer tempoListener;

    ThemeManager themeManager;

    public TempoSlider(Context context) {
        super(context);
        initSlider();
    }

    public TempoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlider();
    }

    public TempoSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSlider();
    }

    private void initSlider() {
        setMax(160);
        setProgress(80);
        this.setOnSeekBarChangeListener(this);

        // The context is cast to Activity, so the slider has to be created inside one to reach the
        // application's theme manager.
        final Activity context = (Activity) this.getContext();
        if (context != null) {
            final ApolloApplication app = (ApolloApplication) context.getApplication();
            if (app != null)
                themeManager = app.getThemeManager();
        }
    }

    public final void setIndicator(ImageView indicator) {
        this.indicator = indicator;
    }

    public final void setTempoListener(SongPlayer source) {
        this.tempoListener = source;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {return false;}

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1,
                           float v, float v1) {return false;}

    @Override
    public void onLongPress(MotionEvent motionEvent) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromFingerChange) {
        // Theme index 0 picks the plain colour. Any other index, or a missing theme manager, picks
        // the light variant.
        if (progress == 80) {
            tempoListener.setPlaybackRate(1000);
            int c;

            if (themeManager != null && themeManager.getCurrentIndex() == 0)
                c = getContext().getResources().getColor(R.color.tempo_centre);
            else
                c = getContext().getResources().getColor(R.color.tempo_centre_light);

            indicator.setBackgroundColor(c);
        }
        else {
            // The rate is linear in progress: 0 gives 920 and 160 gives 1080. A value of 79 would
            // give 999, but snapping moves it to 80 first.
            tempoListener.setPlaybackRate(920 + progress);
            int c;

            if (themeManager != null && themeManager.getCurrentIndex() == 0)
                c = getContext().getResources().getColor(R.color.ui2);
            else
                c = getContext().getResources().getColor(R.color.ui2_light);

            indicator.setBackgroundColor(c);
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1,
                            float v, float v1) {
        // The y axis is inverted so the top is the maximum: on a 400 px tall view, y 100 gives 160
        // - 40 = 120, a rate of 1040.
        int val = getMax() - (int) (getMax() * motionEvent1.getY() / getHeight());

        if (val >= 77 && val <= 83)
            this.setProgressClamped(80);
        else
            this.setProgressClamped(val);

        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {}

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
       return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean touchResult = false;

        if (this.isEnabled()) {
            touchResult = super.onTouchEvent(me);
            int progress = this.getProgress();

            // After the parent has set progress from the touch, values from 77 to 83 are pulled to
            // 80. setProgressClamped notifies the listener only when the snapped value differs
            // from the last one reported.
            if (progress >= 77 && progress <= 83)
                this.setProgressClamped(80);
            else
                this.setProgressClamped(progress);
        }

        return touchResult;
    }
}
