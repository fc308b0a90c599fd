/*
 * Draws a day chart: a horizon line, an arc that starts and ends below the horizon and rises above
 * it mid-view, a sun disc placed along the arc for the current time, a shaded area behind the sun,
 * and labels for sunrise, sunset, dawn, noon and dusk. onMeasure builds the horizontal gradient
 * for the shaded area, onSizeChanged lays out the arc and measures its three parts, and
 * updateTimes uses those lengths to place the sun and format the times. updateTimes therefore
 * relies on computePaths having run, and its work is posted to the UI thread. onDraw only reads
 * the stored paths, position and strings.
 */
package com.solrevia.outthedoor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.Styleable;
import com.solrevia.outthedoor.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SunRiseSetView extends View {

    private int defaultHeight = DensityUtils.dpToPx(150);
    private int defaultWidth = DensityUtils.dpToPx(250);
    private Paint textPaint, sunPaint, arcPaint, linePaint;
    private PathMeasure pathMeasure;
    private Path arcPath, progressPath;
    private int horizonY;
    private int baselineY;
    /**
     * Arc lengths of the rise from the left edge to the first horizon crossing, the day span
     * between the crossings, and the set to the right edge; together they make up arcPath.
     */
    private float riseLength, dayLength, setLength;

    /**
     * Sun centre written by getPosTan; it stays at 0,0 until updateTimes has run.
     */
    float[] sunPos = new float[2];

    private String sunriseText = "";
    private String sunsetText = "";
    private String dawnText = "";
    private String noonText = "";
    private String duskText = "";

    //used to offset the dawn and dusk times from sunrise and sunset
    private long timeOffset = 42595000;

    private int textColor;
    private int labelColor;
    private int horizonColor;
    private int sunColor;

    private int gradientStartColor;
    private int gradientEndColor;

    //线宽
    private float lineWidth;

    //太阳半径
    private float sunRadius;


    /**
     * Attributes are read by position in Styleable.sunRiseSetAttrs. Paints are built afterwards because
     * they use these colours and lineWidth, whose default is 2 px.
     */
    public SunRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.sunRiseSetAttrs);

        textColor = array.getColor(2, Color.BLACK);
        labelColor = array.getColor(2, Color.GRAY);
        horizonColor = array.getColor(0, Color.LTGRAY);
        sunColor = array.getColor(3, ContextCompat.getColor(context, android.R.color.holo_orange_light));
        gradientStartColor = array.getColor(6, ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        gradientEndColor = array.getColor(5, ContextCompat.getColor(context, android.R.color.holo_blue_bright));

        lineWidth = array.getDimension(1, 2);
        sunRadius = array.getDimension(4, DensityUtils.dpToPx(10));
        array.recycle();
        initPaints();
    }

    private int measureSize(int wrapSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                size = wrapSize;
                break;
            case MeasureSpec.AT_MOST:
                size = size > wrapSize ? wrapSize : size;
                break;
        }
        return size;
    }

    /**
     * linePaint strokes both the horizon and the arc outline, while arcPaint, which fills the
     * travelled area, gets its shader in onMeasure. The paths are made once here and only reset
     * later.
     */
    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunPaint.setColor(sunColor);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(horizonColor);

        progressPath = new Path();
        arcPath = new Path();
    }

    /**
     * Heights are fractions of the view: horizon 3/5, arc peak 3/10 and baseline 3/4, so a 200 px
     * view gives 120, 60 and 150. The arc is four quadratic pieces: flat on the baseline at the
     * left, crossing the horizon at w/6, level at the peak at w/2, crossing again at 5w/6 and flat
     * at the right edge.
     */
    private void computePaths() {
        pathMeasure = new PathMeasure();

        horizonY = getMeasuredHeight() * 3 / 5;
        int arcYHalf = getMeasuredHeight() * 3 / 10;
        baselineY = getMeasuredHeight() * 3 / 4;

        arcPath.reset();
        arcPath.moveTo(0, baselineY);
        arcPath.quadTo(getWidth() / 12, baselineY, getWidth() / 6, horizonY);
        arcPath.quadTo(getWidth() / 3, arcYHalf, getWidth() / 2, arcYHalf);
        arcPath.quadTo(getWidth() * 2 / 3, arcYHalf, getWidth() * 5 / 6, horizonY);
        arcPath.quadTo(getWidth() * 11 / 12, baselineY, getWidth(), baselineY);

        // Each part is rebuilt alone and measured, so that its end can be found as a distance
        // along the whole arc.
        Path tmpPath = new Path();
        tmpPath.moveTo(0, baselineY);
        tmpPath.quadTo(getWidth() / 12, baselineY, getWidth() / 6, horizonY);
        pathMeasure.setPath(tmpPath, false);
        riseLength = pathMeasure.getLength();

        tmpPath.reset();
        tmpPath.moveTo(getWidth() / 6, horizonY);
        tmpPath.quadTo(getWidth() / 3, arcYHalf, getWidth() / 2, arcYHalf);
        tmpPath.quadTo(getWidth() * 2 / 3, arcYHalf, getWidth() * 5 / 6, horizonY);

        pathMeasure.setPath(tmpPath, false);
        dayLength = pathMeasure.getLength();

        tmpPath.reset();
        tmpPath.moveTo(getWidth() * 5 / 6, horizonY);
        tmpPath.quadTo(getWidth() * 11 / 12, baselineY, getWidth(), baselineY);

        pathMeasure.setPath(tmpPath, false);
        setLength = pathMeasure.getLength();
    }

    /**
     * Drawn back to front: horizon and arc outline, then the shaded area, then the sun. One
     * textPaint serves all text, so its colour and size are set before each group.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(0, horizonY, getMeasuredWidth(), horizonY, linePaint);
        canvas.drawPath(arcPath, linePaint);
        canvas.drawPath(progressPath, arcPaint);
        canvas.drawCircle(sunPos[0], sunPos[1], sunRadius, sunPaint);

        textPaint.setColor(labelColor);
        textPaint.setTextSize(DensityUtils.dpToPx(12));
        canvas.drawText(getContext().getString(R.string.sun_rist), getWidth() / 6 - DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), textPaint);
        canvas.drawText(getContext().getString(R.string.sun_set), getWidth() * 5 / 6 + DensityUtils.dpToPx(10), DensityUtils.dpToPx(10), textPaint);

        // Baseline minus ascent puts the top of the label on the arc's baseline.
        canvas.drawText(getContext().getString(R.string.dawn), getWidth() / 6 + DensityUtils.dpToPx(5), baselineY - textPaint.ascent(), textPaint);
        canvas.drawText(getContext().getString(R.string.solar_noon), getWidth() / 2, baselineY - textPaint.ascent(), textPaint);
        canvas.drawText(getContext().getString(R.string.dusk), getWidth() * 5 / 6 - DensityUtils.dpToPx(5), baselineY - textPaint.ascent(), textPaint);

        textPaint.setColor(textColor);
        textPaint.setTextSize(DensityUtils.dpToPx(28));
        canvas.drawText(sunriseText, getWidth() / 6 - DensityUtils.dpToPx(10), DensityUtils.dpToPx(40), textPaint);
        canvas.drawText(sunsetText, getWidth() * 5 / 6 + DensityUtils.dpToPx(10), DensityUtils.dpToPx(40), textPaint);

        textPaint.setTextSize(DensityUtils.dpToPx(18));
        canvas.drawText(dawnText, getWidth() / 6 + DensityUtils.dpToPx(5), baselineY + DensityUtils.dpToPx(32), textPaint);
        canvas.drawText(duskText, getWidth() / 6 * 5 - DensityUtils.dpToPx(5), baselineY + DensityUtils.dpToPx(32), textPaint);
        canvas.drawText(noonText, getWidth() / 2, baselineY + DensityUtils.dpToPx(32), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(defaultWidth, widthMeasureSpec), measureSize(defaultHeight, heightMeasureSpec));
        // The stops 1/6 and 5/6 each appear twice, making hard edges at the horizon crossings: the
        // end colour fills between them and the start colour lies outside, so the area is tinted
        // one way by day and another before sunrise or after sunset.
        LinearGradient mShader = new LinearGradient(
                0, 0,
                getMeasuredWidth(), 0,
                new int[]{
                        gradientStartColor,
                        gradientEndColor,
                        gradientEndColor,
                        gradientStartColor
                },
                new float[]{0.16666667f, 0.16666667f, 0.8333333f, 0.8333333f},
                Shader.TileMode.CLAMP);
        arcPaint.setShader(mShader);
    }

    /**
     * The arc and its part lengths depend on the final size, so they are rebuilt on every size
     * change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computePaths();
    }

    /**
     * Takes epoch milliseconds. The day runs from local midnight today to midnight tomorrow in the
     * default time zone; the drawing work is posted because it reads the paths built by
     * computePaths.
     */
    public void updateTimes(final long sunrise, final long sunset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        final long startOfDay = cal.getTimeInMillis();

        cal.add(Calendar.DAY_OF_YEAR, 1);
        final long endOfDay = cal.getTimeInMillis();

        post(new Runnable() {
            @Override
            public void run() {
                float[] pos = new float[2];

                SimpleDateFormat df = new SimpleDateFormat("H:mm");

                // The area starts with an edge from the horizon down to the baseline at x 0,
                // follows the arc to the sun and returns to the horizon below it; filling it
                // shades between the horizon line and the travelled arc.
                progressPath.reset();
                progressPath.moveTo(0, horizonY);
                progressPath.lineTo(0, baselineY);

                pathMeasure.setPath(arcPath, false);

                // The current time is interpolated within its part: with sunrise 6:00, sunset
                // 18:00 and now 12:00 the distance is riseLength + dayLength / 2, the peak. Before
                // sunrise, midnight to sunrise maps onto the rise; after sunset, sunset to the
                // next midnight maps onto the set.
                float distance;
                //currently between sunrise and sunset
                if (System.currentTimeMillis() >= sunrise && System.currentTimeMillis() <= sunset) {
                    distance = riseLength + dayLength * (System.currentTimeMillis() - sunrise) / (sunset - sunrise);
                } else {
                    //currently before sunrise
                    if (System.currentTimeMillis() < sunrise) {
                        distance = riseLength * (System.currentTimeMillis() - startOfDay) / (sunrise - startOfDay);
                    } else {
                        distance = riseLength + dayLength + setLength * (System.currentTimeMillis() - sunset) / (endOfDay - sunset);
                    }
                }

                pathMeasure.getPosTan(distance, sunPos, pos);
                pathMeasure.getSegment(0, distance, progressPath, false);

                progressPath.lineTo(sunPos[0], horizonY);

                // H:mm gives 24-hour times in the default time zone, such as 6:05 or 18:30.
                sunriseText = df.format(sunrise);
                sunsetText = df.format(sunset);

                // Dawn and dusk lie before sunrise and after sunset by an amount inversely
                // proportional to day length, so shorter days get wider offsets; noon is the
                // midpoint of sunrise and sunset.
                dawnText = df.format(sunrise - 27 * timeOffset * 60 * 1000 / (sunset - sunrise));
                duskText = df.format(sunset + 27 * timeOffset * 60 * 1000 / (sunset - sunrise));
                noonText = df.format((sunset + sunrise) / 2);

                invalidate();
            }
        });
    }

}
