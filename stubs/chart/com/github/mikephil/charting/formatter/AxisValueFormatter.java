// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Makes an axis label from a value.
 */
public interface AxisValueFormatter {
  String getFormattedValue(float value, AxisBase axis);

  int getDecimalDigits();
}
