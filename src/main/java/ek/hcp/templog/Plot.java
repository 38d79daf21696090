package ek.hcp.templog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Plot {
private LineChart mChart;
private LineData mData;
private LineDataSet mDataSet;
/**
 * precision must stay declared before mLaunched. That initializer divides by precision, which
 * would still be 0 otherwise and throw ArithmeticException.
 */
@SuppressWarnings("FieldCanBeLocal")
private int precision = 500; // milliseconds per unit on plot's x axis
// remember current time for calculating time values for x positions of entries
@SuppressWarnings("FieldCanBeLocal")
private long mLaunched = toX(System.currentTimeMillis());

public Plot(LineChart chart, Context context) {
  mChart = chart;
  mDataSet = new LineDataSet(new ArrayList<Entry>(), "Temperature");
  mDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
  mDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
  mDataSet.setDrawValues(false);
  mDataSet.setDrawCircles(false);
  mDataSet.setColor(context.getResources().getColor(R.color.company_color));
  mDataSet.setHighLightColor(mDataSet.getColor());
  mDataSet.setLineWidth(2.0f);
  mData = new LineData(mDataSet);

  // configure plot
  mChart.setData(mData);
  mChart.setPinchZoom(true); // allow zooming in both axes
  mChart.setDescription("");
  mChart.setNoDataText("");
  mChart.getLegend().setEnabled(false); // no legend needed
  mChart.setMarkerView(new Marker(context, R.layout.marker));

  // configure x axis
  XAxis xAxis = mChart.getXAxis();
  xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
  // 1000 / 500 = 2 x units, which is one second. This is integer division, so a precision above
  // 1000 would give 0.
  xAxis.setGranularity(1000 / precision); // labels are at least one second apart
  xAxis.setTextColor(xAxis.getGridColor());
  xAxis.enableGridDashedLine(4, 8, 0);
  xAxis.setValueFormatter(xAxisValueFormatter);

  // configure y axis
  YAxis leftAxis = mChart.getAxisLeft();
  leftAxis.setGranularity(0.01f);
  leftAxis.setTextColor(leftAxis.getGridColor());
  leftAxis.enableGridDashedLine(4, 8, 0);
  leftAxis.setValueFormatter(yAxisValueFormatter);
  YAxis rightAxis = mChart.getAxisRight();
  rightAxis.setEnabled(false); // disable axis at right side (otherwise axis names are drawn twice)
  leftAxis.setDrawLimitLinesBehindData(true);

  // draw temperature bound lines
  setupLimitLines();
}

public void setupLimitLines() {
  // remove old limit lines
  YAxis leftAxis = mChart.getAxisLeft();
  // Old lines are removed first, so repeated calls after a bounds change don't stack duplicate
  // lines.
  leftAxis.removeAllLimitLines();

  // add lower and upper temperature bound limit lines
  LimitLine highLimitLine = new LimitLine(TempLog.receiver.highTemperatureBound);
  LimitLine lowLimitLine = new LimitLine(TempLog.receiver.lowTemperatureBound);
  highLimitLine.setLineColor(Color.LTGRAY);
  lowLimitLine.setLineColor(Color.LTGRAY);
  highLimitLine.setLineWidth(2.0f);
  lowLimitLine.setLineWidth(2.0f);
  leftAxis.addLimitLine(highLimitLine);
  leftAxis.addLimitLine(lowLimitLine);
}

public void setVisibility(int visibility) {
  mChart.setVisibility(visibility);
}

/**
 * Adds a temperature entry at the current time to the plot and redraws it.
 */
public void add(float temperature) {
  // Only INVISIBLE is switched to visible; a chart set to GONE stays hidden.
  if (mChart.getVisibility() == View.INVISIBLE) setVisibility(View.VISIBLE);
  // x counts half-second units since launch; 3 s after launch gives x = 6. Subtracting mLaunched
  // keeps x small enough for the float Entry coordinate to hold exact steps.
  long now = toX(System.currentTimeMillis()) - mLaunched;
  Entry entry = new Entry(now, temperature);
  mDataSet.addEntry(entry);
  mData.notifyDataChanged();
  mChart.notifyDataSetChanged();
  mChart.invalidate();
}

/**
 * Convert system time in milliseconds to precision level of plot's x coordinates
 */
private long toX(long ms) {
  return ms / precision;
}

/**
 * Convert x position in ticks (current ticks) back to
 * milliseconds
 */
private long toMillis(float x) {
  // Inverse of add's x: x = 6 gives (mLaunched + 6) * 500 ms. Up to 499 ms lost by toX's
  // truncation is not recovered.
  return (mLaunched + (long) x) * precision;
}

private AxisValueFormatter xAxisValueFormatter = new AxisValueFormatter() {
  @Override
  public String getFormattedValue(float x, AxisBase axis) {
    return new SimpleDateFormat("HH:mm").format(new Date(toMillis(x)));
  }

  @Override
  public int getDecimalDigits() {
    return 0;
  }
};

private AxisValueFormatter yAxisValueFormatter = new AxisValueFormatter() {
  @Override
  public String getFormattedValue(float y, AxisBase axis) {
    return new DecimalFormat("#0.0").format(y) + " °C";
  }

  @Override
  public int getDecimalDigits() {
    return 0;
  }
};

class Marker extends MarkerView {
  private TextView mTime;
  private TextView mTemperature;

  Marker(Context context, int layoutResource) {
    super(context, layoutResource);
    mTime = findViewById(R.id.time);
    mTemperature = findViewById(R.id.temperature);
  }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {
    float x = e.getX();
    float y = e.getY();
    // Reuses the axis formatters so the marker reads the same as the axis labels.
    mTime.setText(xAxisValueFormatter.getFormattedValue(x, mChart.getXAxis()));
    mTemperature.setText(yAxisValueFormatter.getFormattedValue(y, mChart.getAxisLeft()));
  }

  @Override
  public int getXOffset(float xpos) {
    // Places the marker above and left of the touched point with a 10 px gap.
    return -getWidth() - 10;
  }

  @Override
  public int getYOffset(float ypos) {
    return -getHeight() - 10;
  }
}

public LineChart getChart() { return mChart; }
}
