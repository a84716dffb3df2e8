/*
 * Shows a ten-segment level meter stacked upward at the view's horizontal centre, fed by a
 * WaveformSource. onChanged copies the source's level-0 data and a rate-times-channels scale.
 * setLevel turns a playback position into an index into that data. updateBars converts the sample
 * at that index into counts of normal and peak segments, then renders. Lit segments layer a
 * blurred glow, a blurred stroke and a shorter centre line; the other segments get one idle line.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import alsavan.apollo.R;
import alsavan.apollo.StyleableIds;
import alsavan.apollo.playback.ChangeListener;
import alsavan.apollo.playback.WaveformSource;

public class VolumeIndicatorView extends UpdatingSurfaceViewBase implements ChangeListener {

    private final int barCount = 10, defaultSpacing = 2;

    private int height, width;
    private float centerX, scale, barHeight, barGap = 5.f, padding = defaultSpacing;
    float barStart, barEnd;

    private boolean active = false;

    private short[] samples = null;
    private WaveformSource source;

    private int sampleIndex, litBars, peakBars;
    private float sampleScale, gain;

    private Paint activeGlow;
    private Paint activeStroke;
    private Paint activeCenter;
    private Paint warnGlow;
    private Paint warnStroke;
    private Paint warnCenter;
    private Paint idlePaint;

    public VolumeIndicatorView(Context context) {
        super(context);
        readAttributes(null);
    }

    public VolumeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public VolumeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Runs while the measured size is still 0, so the bar height computed here is replaced once
     * onSizeChanged supplies the real height. The call to reset also leaves the view without a
     * source.
     */
    private void readAttributes(AttributeSet attrs) {
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();
        centerX = width / 2.f;
        barGap = this.getResources().getDimension(R.dimen.volume_indicator_divider);
        padding = this.getResources().getDimension(R.dimen.volume_indicator_divider);

        TypedArray a;
        if (attrs != null) {
            a = this.getContext().obtainStyledAttributes(attrs, StyleableIds.volumeIndicatorAttrs);
            barGap = a.getDimension(18, barGap);
            padding = a.getDimension(19, padding);
            a.recycle();
        }

        computeBarHeight();

        this.reset();

        activeStroke = new Paint();
        activeGlow = new Paint();
        activeCenter = new Paint();

        warnStroke = new Paint();
        warnGlow = new Paint();
        warnCenter = new Paint();

        idlePaint = new Paint();

        activeGlow.setStyle(Paint.Style.STROKE);
        activeStroke.setStyle(Paint.Style.STROKE);
        activeCenter.setStyle(Paint.Style.STROKE);

        warnGlow.setStyle(Paint.Style.STROKE);
        warnStroke.setStyle(Paint.Style.STROKE);
        warnCenter.setStyle(Paint.Style.STROKE);

        idlePaint.setStyle(Paint.Style.STROKE);

        int gc = Color.BLUE, sc = Color.CYAN, cc = Color.WHITE,
                gc2 = Color.BLUE, sc2 = Color.CYAN, cc2 = Color.WHITE, ic = Color.CYAN;
        float gs = 5.f, ss = 7.f, cs = 3.f, gs2 = 5.f, ss2 = 7.f, cs2 = 3.f,
                gb = 15.f, sb = 2.f, gb2 = 15.f, sb2 = 2.f, is = 3.f;

        if (attrs != null) {
            a = this.getContext().obtainStyledAttributes(attrs, StyleableIds.volumeIndicatorAttrs);
            // Attribute indices 0 to 7 set the active paints, 8 to 15 the warning paints, and 16
            // and 17 the idle paint. Any value not given keeps its default above.
            gc = a.getColor(0, gc);
            sc = a.getColor(3, sc);
            cc = a.getColor(6, cc);
            gs = a.getDimension(1, gs);
            ss = a.getDimension(4, ss);
            cs = a.getDimension(7, cs);
            gb = a.getDimension(2, gb);
            sb = a.getDimension(5, sb);

            gc2 = a.getColor(8, gc2);
            sc2 = a.getColor(11, sc2);
            cc2 = a.getColor(14, cc2);
            gs2 = a.getDimension(9, gs2);
            ss2 = a.getDimension(12, ss2);
            cs2 = a.getDimension(15, cs2);
            gb2 = a.getDimension(10, gb2);
            sb2 = a.getDimension(13, sb2);

            ic = a.getColor(16, ic);
            is = a.getDimension(17, is);
            a.recycle();
        }

        activeGlow.setColor(gc);
        activeStroke.setColor(sc);
        activeCenter.setColor(cc);

        warnGlow.setColor(gc2);
        warnStroke.setColor(sc2);
        warnCenter.setColor(cc2);

        activeGlow.setStrokeWidth(gs);
        activeStroke.setStrokeWidth(ss);
        activeCenter.setStrokeWidth(cs);

        warnGlow.setStrokeWidth(gs2);
        warnStroke.setStrokeWidth(ss2);
        warnCenter.setStrokeWidth(cs2);

        activeGlow.setMaskFilter(new BlurMaskFilter(gb, BlurMaskFilter.Blur.NORMAL));
        activeStroke.setMaskFilter(new BlurMaskFilter(sb, BlurMaskFilter.Blur.NORMAL));

        warnGlow.setMaskFilter(new BlurMaskFilter(gb2, BlurMaskFilter.Blur.NORMAL));
        warnStroke.setMaskFilter(new BlurMaskFilter(sb2, BlurMaskFilter.Blur.NORMAL));

        idlePaint.setColor(ic);
        idlePaint.setStrokeWidth(is);
    }

    @Override
    protected void onSizeChanged(int width, int height, int omw, int oh) {
        this.height = height;
        this.width = width;
        centerX = this.width / 2.f;
        computeBarHeight();
    }

    private void computeBarHeight() {
        // Padding comes off both ends first: a height of 210 with padding 5 gives (210 - 10) / 10
        // = 20 per segment.
        barHeight = (this.height - (this.padding * 2)) / this.barCount;
    }

    private void updateBars() {
        int val;
        // Up to 8 bars use the normal paints, the rest are drawn as peak bars.
        if (samples == null || samples.length <= sampleIndex || !active)
            val = 0;
        else
            val = (int) (samples[sampleIndex] * sampleScale) + 1;

        // With gain 1, a sample of 32767 scales to about 9.9997, which truncates to 9 and becomes
        // 10 after adding one, giving 8 normal and 2 peak segments. A zero sample still lights one
        // segment. A negative value lights none, and so does missing data or an inactive view.
        if (val >= 8) {
            this.litBars = 8;
            peakBars = val - 8;
        } else {
            peakBars = 0;
            litBars = val;
        }

        render();
    }

    final public void reset() {
        this.peakBars = 0;
        this.litBars = 0;
        this.sampleIndex = 0;
        this.source = null;
        gain = 1.0f;
        sampleScale = 0.00030517578f * gain;
    }

    public final void setLevel(double level) {
        if (source != null) {
            if (level > 0) {
                // The position is scaled by the source's rate-times-channels factor and divided by
                // the level-0 block stride. For example, 44100 Hz stereo gives a scale of 8.82,
                // and level 5000 with a stride of 882 gives index 50.
                sampleIndex = (int) (scale * level / source.getBlockStride(0));

                if (sampleIndex > source.getBlockCount())
                    sampleIndex = source.getBlockCount();
            } else
                sampleIndex = 0;
        }

        updateBars();
    }

    public final void setGain(float gain) {
        // Gain is given in percent: 100 gives a factor of 1.0, and 200 doubles every segment
        // count.
        this.gain = gain / 100.0f;
        this.sampleScale = 0.00030517578f * this.gain;
    }

    @Override
    final public void drawContent(Canvas canvas) {
        canvas.drawPaint(paint);

        // Only ten segments are drawn, so at most two peak segments appear however large the count
        // grows.
        for (int i = 0; i < barCount; ++i) {
            if (i < litBars) {
                barStart = i * barHeight;
                barEnd = (i + 1) * barHeight;
                // With height 210, padding 5 and a segment height of 20, segment 0 spans y 205 to
                // 185. Its centre line, shortened by a 5 px gap at each end, spans 200 to 190.
                canvas.drawLine(centerX, height - (barStart + padding), centerX, height - (barEnd + padding), activeGlow);
                canvas.drawLine(centerX, height - (barStart + padding), centerX, height - (barEnd + padding), activeStroke);
                canvas.drawLine(centerX, height - (barStart + barGap + padding), centerX, height - (barEnd - barGap + padding), activeCenter);
            } else if (i < litBars + peakBars) {
                barStart = i * barHeight;
                barEnd = (i + 1) * barHeight;
                canvas.drawLine(centerX, height - (barStart + padding), centerX, height - (barEnd + padding), warnGlow);
                canvas.drawLine(centerX, height - (barStart + padding), centerX, height - (barEnd + padding), warnStroke);
                canvas.drawLine(centerX, height - (barStart + barGap + padding), centerX, height - (barEnd - barGap + padding), warnCenter);
            } else
                canvas.drawLine(centerX, height - (i * barHeight + barGap + padding), centerX, height - ((i + 1) * barHeight - barGap + padding), idlePaint);
        }
    }

    public final void setSource(WaveformSource source) {
        this.source = source;

        // Registering as listener lets the source call onChanged when its data changes. Activating
        // is required, since an inactive meter shows no lit segments.
        if (this.source != null) {
            this.source.addListener(this);
            this.activate();
        }

        this.sampleIndex = 0;
        // Reloads the samples and scale from the new source and redraws from index 0.
        onChanged();
    }

    public final void activate() {
        active = true;
        updateBars();
    }

    public final void deactivate() {
        active = false;
        updateBars();
    }

    @Override
    final public void onChanged() {
        if (source != null) {
            samples = source.getLevels(0);
            scale = (float) source.getSampleRate() * source.getChannelCount() / 10000.f;
        }

        updateBars();
    }
}
