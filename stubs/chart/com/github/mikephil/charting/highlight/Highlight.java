// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.highlight;

/**
 * The touched point; the stand-in's marker needs no more than its entry.
 */
public class Highlight {
  public Highlight(float x, float y) {}
}
