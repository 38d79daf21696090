// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A horizontal line at a fixed value.
 */
public class LimitLine {
  private float limit;
  private int lineColor = Color.RED;
  private float lineWidth = 1f;

  public LimitLine(float limit) { this.limit = limit; }

  public float getLimit() { return limit; }

  public void setLineColor(int color) { lineColor = color; }

  public int getLineColor() { return lineColor; }

  /**
   * Stored raw; the library clamps it and converts dp to pixels.
   */
  public void setLineWidth(float width) { lineWidth = width; }

  public float getLineWidth() { return lineWidth; }
}
