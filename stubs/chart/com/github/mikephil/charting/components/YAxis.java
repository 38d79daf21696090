// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * A value axis, left or right of the chart.
 */
public class YAxis extends AxisBase {
  /**
   * The library also has RIGHT.
   */
  public enum AxisDependency { LEFT }
}
