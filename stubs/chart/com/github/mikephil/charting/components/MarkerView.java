// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The view the chart shows at a touched point.
 */
public abstract class MarkerView extends RelativeLayout {

  public MarkerView(Context context, int layoutResource) {
    super(context);
    // Only inflates; the library also measures and lays out the inflated view.
    LayoutInflater.from(context).inflate(layoutResource, this);
  }

  /**
   * Fills the marker for the touched entry.
   */
  public abstract void refreshContent(Entry e, Highlight highlight);

  /**
   * Where the marker is drawn, relative to the touched point.
   */
  public abstract int getXOffset(float xpos);

  public abstract int getYOffset(float ypos);
}
