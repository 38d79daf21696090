// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range, labels and limit lines.
 */
public abstract class AxisBase {
  // range the chart shows, set when its data changes
  public float mAxisMinimum = 0f;
  public float mAxisMaximum = 1f;

  private boolean enabled = true;
  private float granularity = 1f;
  private int textColor = Color.BLACK;
  private AxisValueFormatter valueFormatter;
  private List<LimitLine> limitLines = new ArrayList<>();

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public boolean isEnabled() { return enabled; }

  public void setGranularity(float granularity) { this.granularity = granularity; }

  public float getGranularity() { return granularity; }

  public void setTextColor(int color) { textColor = color; }

  public int getTextColor() { return textColor; }

  public int getGridColor() { return Color.GRAY; }

  // The stand-in draws no grid.
  public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {}

  public void setValueFormatter(AxisValueFormatter formatter) { valueFormatter = formatter; }

  /**
   * Stays null here until a formatter is set, so LineChart draws no labels; the library returns a
   * default number formatter when none was set.
   */
  public AxisValueFormatter getValueFormatter() { return valueFormatter; }

  public void addLimitLine(LimitLine line) { limitLines.add(line); }

  public void removeAllLimitLines() { limitLines.clear(); }

  public List<LimitLine> getLimitLines() { return limitLines; }

  // The stand-in always draws limit lines behind the data.
  public void setDrawLimitLinesBehindData(boolean enabled) {}
}
