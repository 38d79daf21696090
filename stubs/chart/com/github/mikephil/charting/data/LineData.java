// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * The chart's data: one line, with the bounds of its entries.
 */
public class LineData {
  private LineDataSet dataSet;
  private float xMin, xMax, yMin, yMax;

  /**
   * Takes one set; the library's constructor takes any number of sets.
   */
  public LineData(LineDataSet dataSet) {
    this.dataSet = dataSet;
    notifyDataChanged();
  }

  public LineDataSet getDataSet() { return dataSet; }

  /**
   * Recomputes the bounds after entries were added.
   */
  public void notifyDataChanged() {
    xMin = yMin = Float.MAX_VALUE;
    xMax = yMax = -Float.MAX_VALUE;
    for (Entry e : dataSet.getEntries()) {
      xMin = Math.min(xMin, e.getX());
      xMax = Math.max(xMax, e.getX());
      yMin = Math.min(yMin, e.getY());
      yMax = Math.max(yMax, e.getY());
    }
  }

  public float getXMin() { return xMin; }

  public float getXMax() { return xMax; }

  public float getYMin() { return yMin; }

  public float getYMax() { return yMax; }
}
