// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Draws a line of entries with its limit lines and axis labels, and a marker at a touched entry.
 */
public class LineChart extends View {
  private static final float LABELS = 120f; // room for the labels left of and below the plot

  private LineData mData;
  private String mDescription = "";
  private String mNoDataText = "";
  private Legend mLegend = new Legend();
  private XAxis mXAxis = new XAxis();
  private YAxis mAxisLeft = new YAxis();
  private YAxis mAxisRight = new YAxis();
  private MarkerView mMarker;
  private Entry mHighlighted;
  private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setTextSize(24f);
  }

  public void setData(LineData data) {
    mData = data;
    notifyDataSetChanged();
  }

  public LineData getData() { return mData; }

  // The stand-in neither zooms nor scrolls.
  public void setPinchZoom(boolean enabled) {}

  public void setDescription(String description) { mDescription = description; }

  public void setNoDataText(String text) { mNoDataText = text; }

  public Legend getLegend() { return mLegend; }

  public void setMarkerView(MarkerView marker) { mMarker = marker; }

  public MarkerView getMarkerView() { return mMarker; }

  public XAxis getXAxis() { return mXAxis; }

  public YAxis getAxisLeft() { return mAxisLeft; }

  public YAxis getAxisRight() { return mAxisRight; }

  private List<Entry> entries() { return mData.getDataSet().getEntries(); }

  /**
   * Fits the axes to the data, at least one granularity step wide.
   */
  public void notifyDataSetChanged() {
    if (entries().isEmpty()) return;
    fit(mXAxis, mData.getXMin(), mData.getXMax());
    fit(mAxisLeft, mData.getYMin(), mData.getYMax());
  }

  private static void fit(AxisBase axis, float min, float max) {
    float pad = Math.max(Math.max(axis.getGranularity(), 1f) - (max - min), 0f) / 2f;
    axis.mAxisMinimum = min - pad;
    axis.mAxisMaximum = max + pad;
  }

  private float toPixelX(float x) {
    return LABELS + (x - mXAxis.mAxisMinimum) / (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum)
        * (getWidth() - LABELS);
  }

  private float toPixelY(float y) {
    return (mAxisLeft.mAxisMaximum - y) / (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum)
        * (getHeight() - LABELS);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mPaint.setColor(Color.BLACK);
    if (entries().isEmpty()) {
      canvas.drawText(mNoDataText, 0, getHeight() / 2f, mPaint);
      return;
    }
    canvas.drawText(mDescription, getWidth() / 2f, getHeight(), mPaint);
    // limit lines behind the data
    for (LimitLine line : mAxisLeft.getLimitLines()) {
      mPaint.setColor(line.getLineColor());
      mPaint.setStrokeWidth(line.getLineWidth());
      float y = toPixelY(line.getLimit());
      canvas.drawLine(LABELS, y, getWidth(), y, mPaint);
    }
    // labels at both ends of the axes
    for (int i = 0; i < 2; i++) {
      float x = i == 0 ? mXAxis.mAxisMinimum : mXAxis.mAxisMaximum;
      float y = i == 0 ? mAxisLeft.mAxisMinimum : mAxisLeft.mAxisMaximum;
      drawLabel(canvas, mXAxis, x, toPixelX(x), getHeight() - LABELS / 2f);
      drawLabel(canvas, mAxisLeft, y, 0, toPixelY(y));
      drawLabel(canvas, mAxisRight, y, getWidth() - LABELS, toPixelY(y));
    }
    mPaint.setColor(mData.getDataSet().getColor());
    mPaint.setStrokeWidth(mData.getDataSet().getLineWidth());
    Entry last = null;
    for (Entry e : entries()) {
      if (last != null) canvas.drawLine(toPixelX(last.getX()), toPixelY(last.getY()),
          toPixelX(e.getX()), toPixelY(e.getY()), mPaint);
      last = e;
    }
    if (mHighlighted != null && mMarker != null) {
      float x = toPixelX(mHighlighted.getX());
      float y = toPixelY(mHighlighted.getY());
      mPaint.setColor(mData.getDataSet().getHighLightColor());
      canvas.drawLine(x, 0, x, getHeight() - LABELS, mPaint);
      canvas.translate(x + mMarker.getXOffset(x), y + mMarker.getYOffset(y));
      mMarker.draw(canvas);
    }
  }

  private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y) {
    if (!axis.isEnabled() || axis.getValueFormatter() == null) return;
    mPaint.setColor(axis.getTextColor());
    canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x, y, mPaint);
  }

  /**
   * A touch highlights the entry nearest to it and fills the marker for it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch event here, a press included, highlights the entry nearest in x and never clears
    // it; in the library the touch listener highlights on a tap, and tapping the highlighted entry
    // again removes the highlight.
    if (entries().isEmpty() || mMarker == null) return false;
    for (Entry e : entries()) {
      if (mHighlighted == null || Math.abs(toPixelX(e.getX()) - event.getX())
          < Math.abs(toPixelX(mHighlighted.getX()) - event.getX())) mHighlighted = e;
    }
    mMarker.refreshContent(mHighlighted, new Highlight(mHighlighted.getX(), mHighlighted.getY()));
    mMarker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    mMarker.layout(0, 0, mMarker.getMeasuredWidth(), mMarker.getMeasuredHeight());
    invalidate();
    return true;
  }

  /**
   * Draws the chart into a bitmap and writes it as a JPEG where the pictures go.
   * @return whether the file was written
   */
  public boolean saveToGallery(String fileName, int quality) {
    // This stub writes the file into the public Pictures folder and adds nothing to the media
    // store; the library writes into the DCIM folder of external storage and registers the image
    // with the media store.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    draw(new Canvas(bitmap));
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
      return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    } catch (IOException e) {
      return false;
    }
  }
}
