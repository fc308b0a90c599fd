/*
 * Draws a bar chart with a labelled y axis on the left, an x axis along the bottom, and one
 * rounded, gradient-filled bar per entry with its text below. onMeasure sizes the view and calls
 * updateRects, which splits it into the y-axis, x-axis and plot rectangles that all drawing reads,
 * so drawing depends on a measure having run first. setData copies the bars, then on the UI thread
 * raises maxValue to the tallest bar if needed, sets the bar shader and animates each bar from
 * zero to full height over 500 ms. A double tap goes to an optional listener.
 */
package com.solrevia.outthedoor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrevia.outthedoor.Styleable;
import com.solrevia.outthedoor.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarChartView extends View {

    private int defaultHeight = DensityUtils.dpToPx(150);
    private int defaultWidth = DensityUtils.dpToPx(250);
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint barPaint;
    private int padding = DensityUtils.dpToPx(5);
    /**
     * Bars are scaled against this value, and setData only ever raises it, so while it stays 100 a
     * bar of height 50 fills half the plot.
     */
    private int maxValue = 100;
    private int minValue = 0;
    /**
     * With the range 0 to 100 the label step is 100 / 4 = 25, giving labels 100, 75, 50, 25 and 0.
     */
    private int tickCount = 5;
    private int barWidth, barRadius;
    private int axisColor;
    private int axisStrokeWidth;
    private int labelColor;
    private int labelTextSize;
    private String labelSample = "000";
    private RectF plotRect, yAxisRect, xAxisRect;
    private List<Bar> bars = new ArrayList<>();
    private OnDoubleClickListener doubleClickListener;

    /**
     * Only double taps are handled, once each; they are consumed just when a listener is set.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (BarChartView.this.doubleClickListener != null) {
                BarChartView.this.doubleClickListener.onDoubleClick(BarChartView.this);
                return true;
            }
            return super.onDoubleTap(e);
        }
    });

    /**
     * Attributes are read by position in Styleable.barChartAttrs, so indices 0 to 5 must follow that
     * array. barWidth comes first because the default radius is a third of it.
     */
    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.barChartAttrs);
        barWidth = array.getDimensionPixelSize(0, DensityUtils.dpToPx(20));
        barRadius = array.getDimensionPixelSize(1, barWidth / 3);
        axisColor = array.getColor(2, Color.GRAY);
        axisStrokeWidth = array.getDimensionPixelSize(3, DensityUtils.dpToPx(1));
        labelColor = array.getColor(4, Color.GRAY);
        labelTextSize = array.getDimensionPixelSize(5, DensityUtils.dpToPx(12));
        array.recycle();
        initPaints();
    }

    /**
     * UNSPECIFIED gives the wrap size, AT_MOST the smaller of wrap size and limit (limit 100 with
     * wrap 150 gives 100), and EXACTLY keeps the given size.
     */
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
     * The y-axis column is as wide as labelSample plus padding and as tall as the view less one
     * text line and padding, which leaves room for bar labels below; the plot sits to its right
     * and ends just above the axis stroke.
     */
    private void updateRects() {
        yAxisRect = new RectF(0, 0, labelPaint.measureText(labelSample) + padding,
                getMeasuredHeight() - labelPaint.descent() + labelPaint.ascent() - padding);
        xAxisRect = new RectF(yAxisRect.right, yAxisRect.bottom, getMeasuredWidth(), getMeasuredHeight());
        plotRect = new RectF(yAxisRect.right, 0, getMeasuredWidth(), yAxisRect.bottom - axisStrokeWidth);
    }

    private void initPaints() {
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The width left after the bars is split into bars.size() + 1 equal gaps: a 300 px plot with
     * three 60 px bars gives gaps of 30, so the bars start 30, 120 and 210 px from plotRect.left.
     */
    protected void drawBars(Canvas canvas) {
        float space = (plotRect.width() - barWidth * bars.size()) / (bars.size() + 1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < bars.size(); i++) {
            float x = space + (space + barWidth) * i + plotRect.left;
            float barHeight = bars.get(i).getHeight() / maxValue * plotRect.height();
            float y = plotRect.height() - barHeight;
            // The rounded rect overhangs the bar by barRadius at each end, is shifted down by
            // barRadius and is clipped to the bar, so only the top corners show rounded and the
            // bottom edge is square.
            canvas.save();
            canvas.clipRect(x, y, x + barWidth, plotRect.height());
            canvas.translate(0, barRadius);
            canvas.drawRoundRect(new RectF(x, y - barRadius, x + barWidth, plotRect.height() + barRadius),
                    barRadius, barRadius, barPaint);
            canvas.restore();
            canvas.drawText(bars.get(i).getText(), x + barWidth / 2, xAxisRect.top + padding - labelPaint.ascent(), labelPaint);
        }
    }

    /**
     * Labels step by the range over tickCount - 1, kept at least 1 so the loop ends. Baselines
     * move down by the text ascent, so the top label's top meets the axis top and the lowest
     * value's baseline meets the axis bottom; when the step does not divide the range, the lowest
     * label falls above minValue.
     */
    protected void drawYTicks(Canvas canvas, float x, float top, float bottom) {
        float labelSpacing = padding;
        int valSpacing = (maxValue - minValue) / (tickCount - 1);
        valSpacing = valSpacing > 0 ? valSpacing : 1;

        float tickSpacing = bottom - top + labelPaint.ascent();
        tickSpacing /= (maxValue - minValue);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        for (int i = maxValue; i >= minValue; i -= valSpacing) {
            float y = (maxValue - i) * tickSpacing + top - labelPaint.ascent();
            canvas.drawText("" + i, x - labelSpacing, y, labelPaint);
        }
    }

    protected void drawAxes(Canvas canvas) {
        canvas.drawLine(yAxisRect.right, yAxisRect.top, yAxisRect.right, yAxisRect.bottom, axisPaint);
        drawYTicks(canvas, yAxisRect.right, yAxisRect.top, yAxisRect.bottom);
        canvas.drawLine(xAxisRect.left, xAxisRect.top, xAxisRect.right, xAxisRect.top, axisPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxes(canvas);
        drawBars(canvas);
    }

    /**
     * updateRects reads the measured size, so it must run after setMeasuredDimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(defaultWidth, widthMeasureSpec), measureSize(defaultHeight, heightMeasureSpec));
        updateRects();
    }

    /**
     * The detector sees every event, but the base View's result is returned either way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Expects at least one bar, because the tallest is read from the last element of the sorted
     * copy. The posted work reads plotRect, so a measure must have run by the time it executes.
     */
    public void setData(final List<Bar> newBars) {
        bars.clear();
        bars.addAll(newBars);

        post(new Runnable() {
            @Override
            public void run() {
                List<Bar> sortedBars = new ArrayList<>();
                sortedBars.addAll(newBars);
                Collections.sort(sortedBars);
                int max = (int) sortedBars.get(sortedBars.size() - 1).getHeight();
                if (max > maxValue) {
                    maxValue = max;
                }

                int[] colors = new int[]{
                        Color.BLACK,
                        ContextCompat.getColor(getContext(), android.R.color.holo_red_light),
                        Color.YELLOW,
                        ContextCompat.getColor(getContext(), android.R.color.holo_green_light)
                };

                // Stops are fixed in canvas pixels, from where a bar of height 300 would top out
                // down to the plot bottom, so a bar's colours depend on how high it reaches; CLAMP
                // keeps black above the start.
                LinearGradient mShader = new LinearGradient(
                        plotRect.left, (maxValue - 300f) / maxValue * plotRect.height() + plotRect.top,
                        plotRect.left, plotRect.bottom,
                        colors,
                        new float[]{0f, 0.41667F, 0.75F, 0.91667F},
                        Shader.TileMode.CLAMP);

                barPaint.setShader(mShader);

                // Each frame rebuilds bars from newBars times the animated fraction, so a bar of
                // 80 is drawn at 40 halfway through; newBars is read for the whole 500 ms.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bars.clear();

                        for (Bar bar : newBars) {
                            bars.add(new Bar(bar.getHeight() * (float) animation.getAnimatedValue(), bar.getText()));
                        }

                        BarChartView.this.postInvalidateOnAnimation();
                    }
                });
                valueAnimator.start();
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * Height and label are set only by the constructor; the no-argument form leaves height 0 and
     * text null. Ordering compares height only.
     */
    public static class Bar implements Comparable<Bar> {

        private float height;
        private String text;

        public Bar() {
        }

        public Bar(float height, String text) {
            this.height = height;
            this.text = text;
        }

        @Override
        public int compareTo(Bar other) {
            if (this.getHeight() == other.getHeight()) {
                return 0;
            } else if (this.getHeight() > other.getHeight()) {
                return 1;
            }
            return -1;
        }

        public float getHeight() {
            return height;
        }

        public String getText() {
            return text;
        }
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

}
