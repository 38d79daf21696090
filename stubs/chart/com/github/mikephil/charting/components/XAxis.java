// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The time axis.
 */
public class XAxis extends AxisBase {
  /**
   * The library has more positions.
   */
  public enum XAxisPosition { BOTTOM }

  // The stand-in draws the x labels at the bottom.
  public void setPosition(XAxisPosition position) {}
}
