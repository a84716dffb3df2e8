/*
 * Draws a turntable-style jog wheel on a UpdatingSurfaceViewBase and turns drags around its rim
 * into position nudges for registered FaderCallback listeners. Construction reads styled
 * attributes and builds the paints. onSizeChanged derives the size-dependent radii and calls
 * rebuildBitmaps, which renders a wheel bitmap (album art or slipmat image, rings, centre circles
 * and a marker dot) and a separate guide-ring bitmap. setAngle turns an angle into wheelMatrix and
 * requests a render, and drawContent draws the wheel through that matrix with the ring fixed on
 * top. Playback position drives the angle through updatePosition or after a scroll, and gestures
 * work only after setup creates the gesture detector.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.StyleableIds;
import alsavan.apollo.playback.SongPlayer;
import alsavan.apollo.settings.AppSettings;

public class JogWheel
extends UpdatingSurfaceViewBase
implements GestureDetector.OnGestureListener {
    /**
     * Cosine and sine of the display angle plus 90 degrees, cached by setAngle so drawContent can
     * place the overlay indicator without doing trigonometry on each frame.
     */
    private float indicatorSin;
    private float indicatorCos;
    private float blackRingRadius;
    private float wheelWidth;
    private float wheelHeight;
    /**
     * Smaller of the full view width and height, set in onSizeChanged; both bitmaps are made this
     * many pixels square.
     */
    private float wheelSize;

    public JogWheel(Context context) {
        super(context);
        initAttributes(null);
    }

    public JogWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public JogWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private String fontPath;
    private String imagePath;
    private String nudgedForwardText;
    private String nudgedBackwardText;

    /**
     * Defaults used when no styled attribute overrides them: fade length in milliseconds, scroll
     * scale as a percentage, and position units per full turn.
     */
    public final int defaultFadeMs = 1000;
    public final int defaultScale = 30;
    public final int defaultUnits = 5000;

    private float labelTextSize;
    private int rightLabelColor;
    private int leftLabelColor;
    private SongPlayer playback;

    private float ringInset1;
    private float ringInset2;
    private float ringInset3;
    private float ringInset4;

    /**
     * Wall-clock millisecond stamp set by setTouching while attached; updatePosition fades the
     * labels out over fadeDurationMs from here. While it is 0, the elapsed time is far beyond any
     * fade length, so no fade runs.
     */
    private long fadeStartTime;
    private float fadeDurationMs;
    /**
     * Position units per full turn; with the default 5000, degreesPerUnit is 360 / 5000 = 0.072.
     */
    private int revolutionUnits;
    /**
     * Multiplier applied to scroll distances, taken from a percentage attribute: the default 30
     * gives 0.3.
     */
    private float scrollFactor;
    private ApolloApplication app;
    /**
     * Last playback position, in the units counted by revolutionUnits.
     */
    private double position;
    private float degreesPerUnit;
    /**
     * Unfolded rotation in degrees handed to setAngle; angleDegrees holds the same angle folded
     * into 0 to 360.
     */
    private float angle;
    private double angleDegrees;

    private float indicatorBorderRadius;
    private float indicatorRadius;
    /**
     * Distance from the wheel centre to the marker dot, set in onSizeChanged.
     */
    private float indicatorOrbitRadius;

    private float whiteOvalRadius;
    private float transRingRadius;
    private float rimRadius;

    // Background ring radius
    private float backgroundRadius;

    // Light ring radius
    private float lightRingRadius1;
    private float lightRingRadius2;
    private float lightRingRadius3;

    private Paint backgroundRingPaint;
    private Paint ringLightPaint1;
    private Paint ringLightPaint2;
    private Paint ringLightPaint3;

    private Paint rimPaint;
    private Paint transRingPaint;
    private Paint centreDotRingPaint;
    private Paint centreDotPaint;
    private Paint outerDotRingPaint;
    private Paint outerDotPaint;

    private GestureDetector gestureDetector;
    private boolean gesturesEnabled;
    private float padding;

    /**
     * Smaller of the padded width and height. It is zero until the first onSizeChanged, which
     * keeps rebuildBitmaps from drawing during construction.
     */
    private float wheelDiameter;

    private boolean touching;
    private boolean attached;
    /**
     * Set by onDown so that the first onScroll of each drag is dropped.
     */
    private boolean ignoreNextScroll;
    /**
     * Centre of the full view, where wheelMatrix and ringMatrix place the bitmap centres.
     */
    private float wheelCenterX;
    private float wheelCenterY;
    private boolean indicatorVisible;

    // Indicator paint
    private Paint indicatorPaint;
    private Paint leftLabelPaint;
    private Paint rightLabelPaint;

    // Bitmap to draw
    private Bitmap wheelBitmap;
    private Canvas wheelCanvas;
    private Paint bitmapPaint;

    // Transformation matrix to draw bitmap
    private Matrix wheelMatrix;

    private Bitmap rotatingBitmap;
    /**
     * Translation only: moves the ring bitmap centre onto the view centre. It is set in
     * rebuildBitmaps.
     */
    private Matrix ringMatrix;

    private Bitmap backgroundBitmap;

    private Paint primaryRingPaint;
    private Paint secondaryRingPaint;
    private Paint tertiaryRingPaint;
    private Paint idleRingPaint;

    private float bitmapCenterX;
    private float bitmapCenterY;
    private float ringRadius;
    /**
     * Raw list whose entries are cast to FaderCallback wherever they are read; addListener only
     * adds FaderCallback instances.
     */
    private List listeners;

    /**
     * Reads settings and builds the paints; each constructor calls it. Order matters here:
     * wheelMatrix must exist before setAngle uses it. rebuildBitmaps returns at once because
     * wheelDiameter is still zero, so the bitmaps are first made in onSizeChanged.
     */
    private void initAttributes(AttributeSet attrs) {
        revolutionUnits = defaultUnits;
        scrollFactor = defaultScale / 100f;
        fadeDurationMs = defaultFadeMs;
        nudgedForwardText = getResources().getString(R.string.tempo_nudged_forward);
        nudgedBackwardText = getResources().getString(R.string.tempo_nudged_backward);

        leftLabelColor = getResources().getColor(R.color.green);
        rightLabelColor = getResources().getColor(R.color.pink);

        labelTextSize = 10;
        ringInset1 = 20;
        ringInset2 = 30;
        ringInset3 = 20;
        ringInset4 = 60;
        padding = 40 ;
        if (attrs != null) {
            // Attributes are read by position in StyleableIds.jogWheelAttrs, and each getter falls
            // back to the value set just above when the attribute is absent.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.jogWheelAttrs);
            revolutionUnits = a.getInt(0, defaultUnits);
            scrollFactor = a.getInt(2, defaultScale) / 100f;
            fadeDurationMs = a.getInt(5, defaultFadeMs);
            leftLabelColor = a.getColor(6, leftLabelColor);
            rightLabelColor = a.getColor(7, rightLabelColor);
            ringInset1 = a.getDimension(8, ringInset1);
            ringInset2 = a.getDimension(9, ringInset2);
            ringInset3 = a.getDimension(10, ringInset3);
            ringInset4 = a.getDimension(11, ringInset4);
            labelTextSize = a.getDimension(3, labelTextSize);
            fontPath = a.getString(4);
            padding = a.getDimension(12, padding);
            a.recycle();
        }
        // With no font attribute, fontPath is null, so a bundled asset path is used;
        // Typeface.createFromAsset below needs a path.
        if (fontPath == null)
            fontPath = "fonts/Roboto-Light.ttf";

        gestureDetector = null;
        gesturesEnabled = false;
        attached = false;

        fadeStartTime = 0;
        listeners = new ArrayList();
        angle = 0f;
        // Angle per position unit, e.g. 360 / 5000 = 0.072 degrees.
        degreesPerUnit = 360f / revolutionUnits;

        // Scene rotation and its inverse, used to map touch points
        sceneMatrix.postRotate(angle);
        // angle is 0 here, so sceneMatrix stays identity and its inverse is identity too.
        // dispatchTouchEvent maps touch points through this inverse.
        sceneMatrix.invert(inverseMatrix);

        indicatorVisible = false;

        // Create secondaryRing
        secondaryRingPaint = new Paint();
        secondaryRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create primaryRing
        primaryRingPaint = new Paint();
        primaryRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create tertiaryRing
        tertiaryRingPaint = new Paint();
        tertiaryRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create idleRing
        idleRingPaint = new Paint();
        idleRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Read style
        int primaryRingColor = 0;
        int secondaryRingColor = 0;
        int tertiaryRingColor = 0;
        int idleRingColor = 0;

        // Default guide ring thickness from resources. It sets the default strokes (twice it for
        // the primary ring, 2 less for the others) and the primary ring's blur radius.
        float guide = getResources().getDimension(R.dimen.default_ring_thickness);

        float secondaryStroke;
        float tertiaryStroke;
        float primaryStroke = guide * 2.0f;
        float lineStroke = guide - 2.0f;
        float blurRadius = 2.0f;

        if (attrs != null) {
            // Read style
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ringAttrs);
            primaryRingColor = a.getColor(0, primaryRingColor);
            secondaryRingColor = a.getColor(3, secondaryRingColor);
            tertiaryRingColor = a.getColor(6, tertiaryRingColor);
            idleRingColor = a.getColor(8, idleRingColor);
            primaryStroke = a.getDimension(1, primaryStroke);
            // secondaryStroke and tertiaryStroke fall back to the default line stroke, so they must
            // be read before index 9 overwrites lineStroke.
            secondaryStroke = a.getDimension(4, lineStroke);
            tertiaryStroke = a.getDimension(7, lineStroke);
            lineStroke = a.getDimension(9, lineStroke);
            guide = a.getDimension(2, guide);
            blurRadius = a.getDimension(5, 2.0f);

            a.recycle();
        } else {
            // Without attributes, the rings get fixed colours, and the secondary and tertiary
            // rings share the default line stroke.
            primaryRingColor = Color.BLUE;
            secondaryRingColor = Color.CYAN;
            tertiaryRingColor = Color.WHITE;
            idleRingColor = Color.CYAN;

            secondaryStroke = tertiaryStroke = lineStroke;
        }
        primaryRingPaint.setColor(primaryRingColor);
        secondaryRingPaint.setColor(secondaryRingColor);
        tertiaryRingPaint.setColor(tertiaryRingColor);
        idleRingPaint.setColor(idleRingColor);

        primaryRingPaint.setStyle(Paint.Style.STROKE);
        secondaryRingPaint.setStyle(Paint.Style.STROKE);
        tertiaryRingPaint.setStyle(Paint.Style.STROKE);
        idleRingPaint.setStyle(Paint.Style.STROKE);

        primaryRingPaint.setStrokeWidth(primaryStroke);
        secondaryRingPaint.setStrokeWidth(secondaryStroke);
        tertiaryRingPaint.setStrokeWidth(tertiaryStroke);
        idleRingPaint.setStrokeWidth(lineStroke);

        // Only the primary and secondary rings are blurred. The primary uses the guide thickness
        // as its blur radius, giving a soft glow under the sharper rings drawn over it.
        primaryRingPaint.setMaskFilter(new BlurMaskFilter(guide, BlurMaskFilter.Blur.NORMAL));
        secondaryRingPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        // Left label paint
        leftLabelPaint = new Paint();
        leftLabelPaint.setColor(leftLabelColor);
        // Labels start fully transparent; updatePosition sets their alpha during a fade.
        leftLabelPaint.setAlpha(0);
        leftLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        leftLabelPaint.setTextSize(labelTextSize);
        // Only the left label paint gets the loaded typeface.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        leftLabelPaint.setTypeface(tf);

        // Right label paint
        rightLabelPaint = new Paint();
        rightLabelPaint.setColor(rightLabelColor);
        rightLabelPaint.setAlpha(0);
        rightLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rightLabelPaint.setTextSize(labelTextSize);

        // Centre dot ring paint
        centreDotRingPaint = new Paint();
        centreDotRingPaint.setStrokeWidth(1.0F);
        centreDotRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Trans ring paint
        transRingPaint = new Paint();
        transRingPaint.setStrokeWidth(1.0F);
        transRingPaint.setColor(getResources().getColor(R.color.light_trans));
        transRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Centre dot paint
        centreDotPaint = new Paint();
        centreDotPaint.setStrokeWidth(1.0F);
        centreDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Outer dot ring paint
        outerDotRingPaint = new Paint();
        outerDotRingPaint.setStrokeWidth(1.0F);
        outerDotRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Out dot paint
        outerDotPaint = new Paint();
        outerDotPaint.setStrokeWidth(1.0F);
        outerDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create indicator paint
        indicatorPaint = new Paint();
        indicatorPaint.setStrokeWidth(1.0F);
        indicatorPaint.setColor(getResources().getColor(R.color.pink));
        indicatorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Ring background paint
        backgroundRingPaint = new Paint();
        backgroundRingPaint.setStrokeWidth(getResources().getDimension(R.dimen.jogwheel_ring_background_thickness));
        backgroundRingPaint.setStyle(Paint.Style.STROKE);
        backgroundRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Ring light paint 1
        ringLightPaint1 = new Paint();
        ringLightPaint1.setStrokeWidth(getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small));
        // Equal dash and gap lengths, each the stroke thickness, make the ring a row of evenly
        // spaced segments.
        float[] intervals = {getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small), getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small)};
        ringLightPaint1.setPathEffect(new DashPathEffect(intervals, 0));
        ringLightPaint1.setStyle(Paint.Style.STROKE);
        ringLightPaint1.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Ring light paint 2
        ringLightPaint2 = new Paint();
        ringLightPaint2.setStrokeWidth(getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_large));
        float[] intervals2 = {getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_large), getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_large)};
        ringLightPaint2.setPathEffect(new DashPathEffect(intervals2, 0));
        ringLightPaint2.setStyle(Paint.Style.STROKE);
        ringLightPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Ring light paint 3
        ringLightPaint3 = new Paint();
        ringLightPaint3.setStrokeWidth(getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small));
        float[] intervals3 = {getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small), getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small)};
        ringLightPaint3.setPathEffect(new DashPathEffect(intervals3, 0));
        ringLightPaint3.setStyle(Paint.Style.STROKE);
        ringLightPaint3.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Rim ring paint
        rimPaint = new Paint();
        rimPaint.setStrokeWidth(getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_rim));
        rimPaint.setColor(getResources().getColor(R.color.light_trans));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create bitmap paint
        bitmapPaint = new Paint();
        // Bitmap filtering smooths the wheel bitmap as wheelMatrix rotates it.
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(false);

        // Wheel size
        wheelHeight = getMeasuredHeight() - padding;
        wheelWidth = getMeasuredWidth() - padding;
        wheelCenterX = wheelWidth / 2.0f;
        wheelCenterY = wheelHeight / 2.0f;
        // Indicator radii
        indicatorBorderRadius = getResources().getDimension(R.dimen.jogwheel_indicator_border_diameter) / 2.0f;
        indicatorRadius = getResources().getDimension(R.dimen.jogwheel_indicator_diameter) / 2.0f; // radius

        // Centre rings
        whiteOvalRadius = getResources().getDimension(R.dimen.jogwheel_basic_center_white_oval) / 2.0f; // radius
        blackRingRadius = getResources().getDimension(R.dimen.jogwheel_basic_center_black_ring) / 2.0f; // radius
        transRingRadius = getResources().getDimension(R.dimen.jogwheel_basic_center_trans_ring) / 2.0f; // radius

        wheelMatrix = new Matrix();
        ringMatrix = new Matrix();

        setAngle(angle);
        rebuildBitmaps();
    }

    /**
     * Turns a tangential drag distance into a nudge. The distance is scaled by scrollFactor and
     * sent negated to every listener, then the wheel angle is re-read from the player. For
     * example, a delta of -10 pixels becomes -3 with the default 0.3, and listeners receive 3.
     * Nothing happens while gestures are off or the play state is 1.
     */
    private void applyScroll(float delta) {
        if (!gesturesEnabled || playback.getPlayState() == 1)
            return;

        delta *= scrollFactor;
        for (FaderCallback l : (List<FaderCallback>) listeners) {
            l.onPositionChanged(-delta);
        }

        if (playback != null) {
            // The angle follows the player's elapsed time, not the drag itself: 7500 ms with 5000
            // units gives 2500 * 0.072 = 180 degrees.
            position = playback.player.getTimePassedInMs();
            angle = (float) (position % revolutionUnits) * degreesPerUnit;
            setAngle(angle);
        }
    }

    /**
     * Renders the two bitmaps from the current radii, theme and image. Theme index 0 picks the
     * dark palette; any other index, or a null app, picks the light one. wheelBitmap gets the
     * clipped image, rings, centre circles and marker dot, and is rotated when drawn.
     * rotatingBitmap gets only the guide ring and is drawn without rotation. The method ends with
     * setAngle so that wheelMatrix uses the new bitmap centre.
     */
    private void rebuildBitmaps() {
        // Before the first size change there is no diameter to draw at.
        if (wheelDiameter <= 0) {
            return;
        }

        // Dark palette for theme 0, light palette otherwise
        if (app != null && app.getThemeManager().getCurrentIndex() == 0) {
            // Update paints
            backgroundRingPaint.setColor(getResources().getColor(R.color.jogwheel_background));
            ringLightPaint1.setColor(getResources().getColor(R.color.ring1));
            ringLightPaint2.setColor(getResources().getColor(R.color.ring2));
            ringLightPaint3.setColor(getResources().getColor(R.color.ring3));
            outerDotRingPaint.setColor(getResources().getColor(R.color.outer_dot_ring));
            outerDotPaint.setColor(getResources().getColor(R.color.outer_dot_centre));
            centreDotPaint.setColor(getResources().getColor(R.color.centre_dot_centre));
            centreDotRingPaint.setColor(getResources().getColor(R.color.centre_dot_ring));
        } else {
            // Update paints
            backgroundRingPaint.setColor(getResources().getColor(R.color.jogwheel_background_light));
            ringLightPaint1.setColor(getResources().getColor(R.color.ring1_light));
            ringLightPaint2.setColor(getResources().getColor(R.color.ring2_light));
            ringLightPaint3.setColor(getResources().getColor(R.color.ring3_light));
            outerDotRingPaint.setColor(getResources().getColor(R.color.outer_dot_ring_light));
            outerDotPaint.setColor(getResources().getColor(R.color.outer_dot_centre_light));
            centreDotPaint.setColor(getResources().getColor(R.color.centre_dot_centre_light));
            centreDotRingPaint.setColor(getResources().getColor(R.color.centre_dot_ring_light));
        }

        // Decode at the image's own pixel size, without density scaling, as 32-bit ARGB.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The previous background and ring bitmaps are recycled before new ones replace them.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (rotatingBitmap != null) {
            rotatingBitmap.recycle();
        }
        rotatingBitmap = null;

        // Album art is used only when a path is set and the album art setting is on. If either
        // fails, or decoding yields null, the current slipmat resource is loaded instead.
        if (imagePath != null && imagePath.length() > 0 && AppSettings.isAlbumArtOn()) {
            backgroundBitmap = BitmapFactory.decodeFile(imagePath, options);
        }

        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), app.getSlipmatManager().getCurrentResId(), options);
        }

        // Both bitmaps are square at wheelSize, the unpadded size, while the drawing inside uses
        // the padded wheelDiameter.
        wheelBitmap = Bitmap.createBitmap((int) wheelSize, (int) wheelSize, Bitmap.Config.ARGB_8888);
        rotatingBitmap = Bitmap.createBitmap((int) wheelSize, (int) wheelSize, Bitmap.Config.ARGB_8888);

        wheelCanvas = new Canvas(wheelBitmap);

        // Clip rect as wheel shape
        Path clipPath = new Path();
        // Clips the image to a circle just inside the padded wheel edge.
        clipPath.addCircle((wheelSize - 1) / 2, (wheelSize - 1) / 2, wheelDiameter / 2f - 2,
            Path.Direction.CCW);
        wheelCanvas.clipPath(clipPath);

        // Draw image
        if (backgroundBitmap != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            // The rect is symmetric about wheelSize / 2, so the image is centred: wheelSize 400
            // and lightRingRadius1 150 give left and top 100, and right and bottom 300.
            float left = wheelSize - (lightRingRadius1 * 2f);
            float top = wheelSize - (lightRingRadius1 * 2f);
            float right = (lightRingRadius1 * 2f);
            float bottom = (lightRingRadius1 * 2f);
            RectF dstRect = new RectF(left, top, right, bottom);
            wheelCanvas.drawBitmap(backgroundBitmap, null, dstRect, paint);
        }

        // Get image size
        bitmapCenterX = wheelBitmap.getWidth() / 2f;
        bitmapCenterY = wheelBitmap.getHeight() / 2f;
        // Places the bitmap centre on the view centre; a 500 by 500 bitmap in a 600 by 500 view is
        // shifted by (50, 0).
        ringMatrix.setTranslate(wheelCenterX - bitmapCenterX, wheelCenterY - bitmapCenterY);

        // Clip rect as wheel shape
        Path clipPath2 = new Path();
        clipPath2.addCircle((wheelSize - 1) / 2, (wheelSize - 1) / 2, wheelSize / 2f,
            Path.Direction.CCW);
        // REPLACE swaps the image clip for a circle of the full bitmap size, so the rings below
        // can extend past the image edge.
        wheelCanvas.clipPath(clipPath2, Region.Op.REPLACE);

        // Draw background ring
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, backgroundRadius, backgroundRingPaint);

        // Draw light rings
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, lightRingRadius1, ringLightPaint1);
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, lightRingRadius2, ringLightPaint2);
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, lightRingRadius3, ringLightPaint3);

        // Rim paint
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, rimRadius, rimPaint);

        // Centre ring
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, transRingRadius, transRingPaint);

        // Centre dot ring
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, blackRingRadius, centreDotRingPaint);

        // Centre dot paint
        wheelCanvas.drawCircle(bitmapCenterX, bitmapCenterY, whiteOvalRadius, centreDotPaint);

        // Center for indicator
        double offsetDegress = 90.0f;
        // At 90 degrees, cos is about 0 and sin is 1, so the marker sits straight above the centre
        // at the orbit radius and turns with the bitmap.
        float cos = (float) Math.cos(Math.toRadians(offsetDegress));
        float sin = (float) Math.sin(Math.toRadians(offsetDegress));
        float x = bitmapCenterX - (indicatorOrbitRadius * cos);
        float y = bitmapCenterY - (indicatorOrbitRadius * sin);

        // Draw boundary for indicator
        wheelCanvas.drawCircle(x, y, indicatorBorderRadius, outerDotRingPaint);

        // Indicator dot
        wheelCanvas.drawCircle(x, y, indicatorRadius, outerDotPaint);

        // Draw ring bitmap
        Canvas ringCanvas = new Canvas(rotatingBitmap);
        ringCanvas.drawColor(Color.TRANSPARENT);
        // With gestures on, the three active ring paints are stacked on one circle, blurred
        // primary first; otherwise only the idle ring is drawn.
        if (gesturesEnabled) {
            ringCanvas.drawCircle(bitmapCenterX, bitmapCenterY, ringRadius - 1.0F, primaryRingPaint);
            ringCanvas.drawCircle(bitmapCenterX, bitmapCenterY, ringRadius - 1.0F, secondaryRingPaint);
            ringCanvas.drawCircle(bitmapCenterX, bitmapCenterY, ringRadius - 1.0F, tertiaryRingPaint);
        } else {
            ringCanvas.drawCircle(bitmapCenterX, bitmapCenterY, ringRadius - 1.0F, idleRingPaint);
        }

        setAngle(angle);
    }

    /**
     * Enables touch input by creating the gesture detector that onTouchEvent feeds, and redraws
     * the ring bitmap with the active paints. It resets angle to 0, which the next position update
     * replaces.
     */
    public final void setup() {
        gestureDetector = new GestureDetector(getContext(), this);
        gesturesEnabled = true;
        angle = 0.0f;
        rebuildBitmaps();
    }

    /**
     * Folds the angle into 0 to 360 for the cached trigonometry (725 gives 5, and -30 gives 330),
     * then rebuilds wheelMatrix and requests a render.
     */
    public final void setAngle(float angle) {
        angleDegrees = angle;
        while (angleDegrees > 359.0f)
            angleDegrees -= 360.0f;
        while (angleDegrees < 0.0f)
            angleDegrees += 360.0f;

        // The 90-degree offset makes drawContent put the indicator at (centre x, centre y - orbit
        // radius) at angle 0, which is the top and matches the marker in the wheel bitmap.
        indicatorCos = (float) Math.cos(Math.toRadians(angleDegrees + 90.0f));
        indicatorSin = (float) Math.sin(Math.toRadians(angleDegrees + 90.0f));

        // Order matters: move the bitmap centre to the origin, rotate about it, then move it to
        // the view centre. The unfolded angle gives the same turn as the folded one.
        wheelMatrix.reset();
        wheelMatrix.postTranslate(-bitmapCenterX, -bitmapCenterY);
        wheelMatrix.postRotate(angle);
        wheelMatrix.postTranslate(wheelCenterX, wheelCenterY);

        render();
    }

    /**
     * Sets the wheel angle from a playback position and runs the label fade. time must use the
     * same millisecond clock as fadeStartTime, which setTouching takes from
     * System.currentTimeMillis.
     */
    public final void updatePosition(long time, double position) {
        this.position = position;
        angle = (float) (position % revolutionUnits) * degreesPerUnit;
        setAngle(angle);

        // Alpha falls linearly from 255: with a 1000 ms fade, 250 ms in gives 255 * 0.75 = 191.
        // After the fade window ends, the alpha keeps its last value.
        long dtMs = time - fadeStartTime;
        if (dtMs < fadeDurationMs) {
            float fade = dtMs / fadeDurationMs;
            int a = (int) (255.0f * (1.0f - fade));
            leftLabelPaint.setAlpha(a);
            rightLabelPaint.setAlpha(a);
        }

    }

    /**
     * Fills with the inherited paint, then draws the wheel through wheelMatrix and the fixed ring
     * over it. When enabled, it adds the overlay indicator at the position cached by setAngle.
     */
    @Override
    public final void drawContent(Canvas canvas) {
        canvas.drawPaint(paint);
        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, wheelMatrix, bitmapPaint);
        }
        if (rotatingBitmap != null) {
            // ringMatrix only moves the ring to the view centre, so the ring stays fixed while the
            // wheel bitmap turns.
            canvas.drawBitmap(rotatingBitmap, ringMatrix, bitmapPaint);
        }

        if (indicatorVisible) {
            // At angle 90 the cached cos is -1 and sin is 0, so the dot lands on the right side of
            // its orbit.
            float x = wheelCenterX - (indicatorCos * indicatorOrbitRadius);
            float y = wheelCenterY - (indicatorSin * indicatorOrbitRadius);
            canvas.drawCircle(x, y, indicatorRadius, indicatorPaint);
        }
    }

    public final void setImagePath(String path) {
        imagePath = path;
    }

    public final void setApp(ApolloApplication app) {
        this.app = app;
    }


    /**
     * Binds the player. Any play state other than -1 enables gestures, marks the wheel attached
     * and moves it to the song position. The album art path is stored after setup, so the rebuild
     * inside setup uses the earlier path; the new one takes effect at the next rebuildBitmaps.
     */
    public final void setPlayback(SongPlayer song) {
        playback = song;
        if (playback.getPlayState() != -1) {
            setup();
            attach();
            updatePosition(System.currentTimeMillis(), song.getPosition());
        }
        imagePath = song.trackInfo.albumArt;
        render();
    }

    /**
     * Listeners receive scroll nudges from applyScroll and active-state changes from setTouching.
     */
    public final void addListener(FaderCallback listener) {
        listeners.add(listener);
    }

    /**
     * Takes effect at the next render; no render is requested here.
     */
    public final void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
    }

    /**
     * Drops the detector so onTouchEvent falls back to default handling, and redraws the ring with
     * the idle paint.
     */
    public final void disableGestures() {
        gestureDetector = null;
        gesturesEnabled = false;
        rebuildBitmaps();
    }

    /**
     * Restarts the label fade only while attached, and passes the touch state to every listener.
     */
    public final void setTouching(boolean state) {
        touching = state;

        if (attached) {
            fadeStartTime = System.currentTimeMillis();
        }

        for (Object listener : listeners) {
            ((FaderCallback) listener).setActive(state);
        }
    }

    /**
     * Requests a render only on the change from detached to attached.
     */
    public final void attach() {
        if (!attached) {
            render();
        }
        attached = true;
    }

    /**
     * Requests a render only when leaving the attached state.
     */
    public final void detach() {
        if (attached) {
            render();
        }
        attached = false;
    }

    /**
     * These have initializers, so they exist before initAttributes runs from the constructors.
     */
    private final Matrix sceneMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final float[] touchPoint = new float[2];

    /**
     * Maps each touch point through inverseMatrix before normal dispatch, so gesture code sees
     * scene coordinates; with the identity set in initAttributes, the point is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchPoint[0] = ev.getX();
        touchPoint[1] = ev.getY();
        inverseMatrix.mapPoints(touchPoint);
        ev.setLocation(touchPoint[0], touchPoint[1]);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returning true keeps the rest of the gesture coming to this view, and the flag makes the
     * first scroll after touch-down be ignored.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        ignoreNextScroll = true;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Converts a drag into a signed turn. Within each quadrant it picks the axis that runs along
     * the nearer rim, with signs set so that a clockwise drag passes a positive value to
     * listeners. For example, on the right side with x far larger than y, dragging down 10 pixels
     * gives distanceY = -10 and applyScroll(-10), which is scaled to -3 and sent as 3. Points on
     * an axis go to the first matching branch.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x, y;

        // The first move after onDown is swallowed.
        if (ignoreNextScroll) {
            ignoreNextScroll = false;
            return false;
        }

        if (e2 == null) {
            return false;
        }

        x = e2.getX() - wheelCenterX;
        y = e2.getY() - wheelCenterY;

        // distanceX and distanceY are the previous position minus the current one, so a drag to
        // the right or downward gives negative values.
        if (x >= 0 && y >= 0) {
            // Bottom right (SOUTH-EAST)
            if (x >= y)
                applyScroll(distanceY);
            else
                applyScroll(-distanceX);
        } else if (x <= 0 && y >= 0) {
            // Bottom left (SOUTH-WEST)
            if (-x >= y)
                applyScroll(-distanceY);
            else
                applyScroll(-distanceX);
        } else if (x <= 0 && y <= 0) {
            // Top Left (NORTH-WEST)
            if (-x <= -y)
                applyScroll(distanceX);
            else
                applyScroll(-distanceY);
        } else if (x >= 0 && y <= 0) {
            // Top right (NORTH-EAST)
            if (x <= -y)
                applyScroll(distanceX);
            else
                applyScroll(distanceY);
        }

        // Returning false lets the event fall through to super.onTouchEvent in onTouchEvent.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Derives the size-dependent radii from the new view size, then rebuilds the bitmaps and
     * reapplies the angle. The centre uses the full size, wheelSize the smaller full side, and
     * wheelDiameter the smaller side after padding: 600 by 500 with padding 40 gives centre (300,
     * 250), wheelSize 500 and wheelDiameter 460.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        wheelCenterX = w / 2f;
        wheelCenterY = h / 2f;

        // Wheel size, then without padding
        wheelHeight = h;
        // wheelSize is taken before padding is subtracted.
        wheelWidth = w;
        wheelSize = Math.min(wheelHeight, wheelWidth);
        wheelHeight -= padding;
        wheelWidth -= padding;
        wheelDiameter = Math.min(wheelHeight, wheelWidth);

        // Guide ring thickness
        float guide = getResources().getDimension(R.dimen.default_ring_thickness);

        // Guide ring radius
        ringRadius = (wheelDiameter / 2f) - (guide / 2f);

        // Indicator radius
        indicatorOrbitRadius = (wheelDiameter / 2f) - getResources().getDimension(R.dimen.jogwheel_indicator_margin) - indicatorBorderRadius;

        // Background ring radius
        backgroundRadius = (wheelDiameter / 2f) - (getResources().getDimension(R.dimen.jogwheel_ring_background_thickness) / 2f);

        // Light ring radius
        float lightThickness = getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_small);
        // Each light ring sits inside the padded edge by its resource padding plus half its
        // stroke, so the stroke's outer edge meets that padding line.
        float largeLightThickness = getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_gap_large);
        lightRingRadius1 = (wheelDiameter / 2f) - getResources().getDimension(R.dimen.jogwheel_ring_lights_padding_1) - (lightThickness / 2f);
        lightRingRadius2 = (wheelDiameter / 2f) - getResources().getDimension(R.dimen.jogwheel_ring_lights_padding_2) - (largeLightThickness / 2f);
        lightRingRadius3 = (wheelDiameter / 2f) - getResources().getDimension(R.dimen.jogwheel_ring_lights_padding_3) - (lightThickness / 2f);

        rimRadius = (wheelDiameter / 2f) - getResources().getDimension(R.dimen.jogwheel_ring_lights_padding_4) - (getResources().getDimension(R.dimen.jogwheel_ring_lights_thickness_rim) / 2f);

        rebuildBitmaps();
        setAngle(angle);
    }

    /**
     * Tries the gesture detector first when one exists; events it does not consume go to the
     * default view handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }

        if (!result)
            result = super.onTouchEvent(event);

        return result;
    }
}
