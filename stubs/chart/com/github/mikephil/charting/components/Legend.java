// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The stand-in draws no legend.
 */
public class Legend {
  public void setEnabled(boolean enabled) {}
}
