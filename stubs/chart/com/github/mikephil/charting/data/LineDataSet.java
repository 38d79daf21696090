// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * The entries of one line and how it is drawn.
 */
public class LineDataSet {
  public enum Mode { HORIZONTAL_BEZIER }

  private List<Entry> entries;
  private int color = Color.BLACK;
  private int highLightColor = Color.BLACK;
  private float lineWidth = 1f;

  /**
   * Label dropped; the library keeps it.
   */
  public LineDataSet(List<Entry> entries, String label) {
    this.entries = entries;
  }

  public void addEntry(Entry entry) { entries.add(entry); }

  public List<Entry> getEntries() { return entries; }

  // The stand-in has one left axis and draws straight segments, without values or circles.
  public void setAxisDependency(YAxis.AxisDependency dependency) {}

  public void setMode(Mode mode) {}

  public void setDrawValues(boolean enabled) {}

  public void setDrawCircles(boolean enabled) {}

  public void setColor(int color) { this.color = color; }

  public int getColor() { return color; }

  public void setHighLightColor(int color) { highLightColor = color; }

  public int getHighLightColor() { return highLightColor; }

  /**
   * Stored raw; the library clamps it and converts dp to pixels.
   */
  public void setLineWidth(float width) { lineWidth = width; }

  public float getLineWidth() { return lineWidth; }
}
