/*
 * Draws an hourly temperature strip: a filled curve through one point per column, a 12-hour time
 * label at the bottom of each column, the rounded temperature above each point, and optional
 * weather icons placed by column index. setTemperatureData stores the points and posts a task that
 * builds the curve and label positions, then requests a layout so onMeasure widens the view to one
 * column per point. onDraw reads the points, the label positions from buildCurve and the icon
 * list; temperature labels appear only once buildCurve has run.
 */
package com.solrevia.outthedoor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.solrevia.outthedoor.Styleable;
import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemperatureChartView extends View {

    private int defaultHeight = DensityUtils.dpToPx(150);
    private int defaultWidth = DensityUtils.dpToPx(250);

    private Paint linePaint, textPaint;
    private Path curvePath;
    /**
     * labelPoints has one entry per data point, in the same order, once buildCurve has run; onDraw
     * indexes both lists with the same i.
     */
    private List<TemperaturePoint> dataPoints = new ArrayList<>();
    private List<Point> labelPoints = new ArrayList<>();
    /**
     * Icons are only ever added, and each is drawn in the column its index names.
     */
    private List<WeatherIconBean> icons = new ArrayList<>();
    /**
     * Reused by onDraw for every time label, in the default time zone.
     */
    private Calendar calendar;
    /**
     * Applied to every icon; the last matrix row passes alpha through unchanged while the first
     * three mix the colour channels.
     */
    private ColorMatrixColorFilter iconFilter;

    private int lineColor;
    private int temperatureColor;
    private int timeColor;
    private int columnWidth;

    /**
     * Attributes are read by position in Styleable.temperatureChartAttrs; columnWidth is truncated to whole
     * pixels.
     */
    public TemperatureChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = Calendar.getInstance();
        curvePath = new Path();

        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.temperatureChartAttrs);

        lineColor = array.getColor(1, Color.argb(102, 153, 204, 255));
        temperatureColor = array.getColor(2, Color.argb(204, 0, 0, 0));
        timeColor = array.getColor(3, Color.GRAY);
        columnWidth = (int) array.getDimension(0, DensityUtils.dpToPx(50));
        array.recycle();
        initPaints();
    }

    /**
     * Starts from an empty path, which stays empty without points. The fill runs from the bottom
     * left to the first point, between column centres, then half a column past the last point and
     * down. Control points sit at the column border, first at the earlier height and then the later
     * one, so the curve is flat at each point. With 100 px columns, centres 50 and 150 share
     * controls at x 100. Labels sit 5 px above the curve.
     */
    private void buildCurve() {
        labelPoints.clear();
        curvePath.reset();
        if (dataPoints.isEmpty()) {
            return;
        }

        float nx, ny;
        float x = (float) columnWidth / 2;
        float y = toY(dataPoints.get(0).getTemperature());

        curvePath.moveTo(0, getMeasuredHeight());
        curvePath.lineTo(0, y);
        curvePath.lineTo(x, y);
        labelPoints.add(new Point((int) x, (int) y - 5));

        for (int i = 1; i < dataPoints.size(); i++) {
            float temperature = dataPoints.get(i).getTemperature();
            nx = columnWidth * i + (float) columnWidth / 2;
            ny = toY(temperature);
            labelPoints.add(new Point((int) nx, (int) ny - 5));

            curvePath.cubicTo(x + columnWidth / 2, y, x + columnWidth / 2, ny, nx, ny);
            x = nx;
            y = ny;
        }

        curvePath.lineTo(x + columnWidth / 2, y);
        curvePath.lineTo(x + columnWidth / 2, getMeasuredHeight());
    }

    /**
     * Four pixels per unit, with zero sitting 250 px above the bottom: on a 400 px view, 20 gives
     * 400 - 80 - 250 = 70.
     */
    private float toY(float temperature) {
        return getHeight() - 4 * temperature - 250;
    }

    /**
     * UNSPECIFIED takes the wrap size, AT_MOST caps the wrap size at the limit, and EXACTLY keeps
     * the given size.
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
     * linePaint keeps the default fill style, so the closed curve path is drawn as a filled area
     * under the line.
     */
    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtils.dpToPx(10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.8f, 0.1f, 0.1f, 0.1f, 0f,
                0.3f, 0.45f, 0.25f, 0.1f, 0f
                , 0.1f, 0.2f, 0.7f, 0.1f, 0f
                , 0f, 0f, 0f, 1f, 0f});
        iconFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Duplicates are kept; each call adds one more icon and redraws.
     */
    public void addIcon(WeatherIconBean iconBean) {
        icons.add(iconBean);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(curvePath, linePaint);

        int paddingH = DensityUtils.dpToPx(10);

        int timeSpacing = DensityUtils.dpToPx(15);
        // Each column is columnWidth wide starting at x 0, and its time label is centred in it 10
        // dp above the bottom.
        for (int i = 0; i < dataPoints.size(); i++) {
            int left = columnWidth * i;
            calendar.setTimeInMillis(dataPoints.get(i).getTime());

            textPaint.setTextSize(DensityUtils.dpToPx(10));
            textPaint.setColor(timeColor);

            // Calendar.HOUR runs from 0 to 11, so hour 0 is labelled 12.
            canvas.drawText((calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + (calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM"), left + columnWidth / 2, getHeight() - DensityUtils.dpToPx(10), textPaint);

            if (labelPoints.size() > 0) {
                textPaint.setTextSize(DensityUtils.dpToPx(12));
                textPaint.setColor(temperatureColor);
                // %.0f rounds half up, so 21.6 and 21.5 both show as 22.
                canvas.drawText(String.format("%.0f", dataPoints.get(i).getTemperature()), labelPoints.get(i).x, labelPoints.get(i).y, textPaint);
            }
        }

        for (int i = 0; i < icons.size(); i++) {
            int left = columnWidth * icons.get(i).getIndex();
            // Square bounds one column wide less paddingH on every side, in a box ending 20 dp
            // above the bottom: 50 dp columns with 10 dp padding give a 30 dp icon.
            icons.get(i).getWeatherIcon().setBounds(left + paddingH, getHeight() - columnWidth - DensityUtils.dpToPx(20) + paddingH, left + columnWidth - paddingH, getHeight() - DensityUtils.dpToPx(20) - paddingH);
            icons.get(i).getWeatherIcon().setColorFilter(iconFilter);
            icons.get(i).getWeatherIcon().draw(canvas);
        }
    }

    /**
     * With data, the width is one column per point regardless of the parent's spec, so 24 points
     * of 50 px give 1200 px; without data the wrap rule applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dataPoints.size() > 0 ? columnWidth * dataPoints.size() : measureSize(defaultWidth, widthMeasureSpec), measureSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The curve reads the view's height, so it is built in a posted task, and the layout request
     * that follows lets onMeasure pick up the new width.
     */
    public void setTemperatureData(final List<? extends TemperaturePoint> data) {
        dataPoints.clear();
        dataPoints.addAll(data);
        // The old labels no longer match the points; none are drawn until the curve is rebuilt.
        labelPoints.clear();

        List<TemperaturePoint> forSort = new ArrayList<>();
        forSort.addAll(data);
        Collections.sort(forSort, new Comparator<TemperaturePoint>() {
            @Override
            public int compare(TemperaturePoint o1, TemperaturePoint o2) {
                if (o1.getTemperature() == o2.getTemperature()) {
                    return 0;
                }
                if (o1.getTemperature() < o2.getTemperature()) {
                    return -1;
                }
                return 1;
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                buildCurve();
                TemperatureChartView.super.requestLayout();
            }
        });
    }

    /**
     * Each point supplies a temperature and an epoch-millisecond time for its column's label.
     */
    public interface TemperaturePoint {
        float getTemperature();

        long getTime();
    }

}
