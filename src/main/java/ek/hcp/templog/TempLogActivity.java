/*
 * Options menu shared by every screen of the app: its items open Settings or Info, save the main
 * plot as a picture, or stop Bluetooth and close the app.
 */
package ek.hcp.templog;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the app's screens: the options menu they share.
 */
public class TempLogActivity extends Activity {

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.settings:
        startActivity(new Intent(this, Settings.class));
        return true;
      case R.id.save_chart:
        // the plot lives on the main screen, which the receiver knows
        if (TempLog.receiver.tempLog.mPlot.getChart()
            .saveToGallery("TempLog_" + System.currentTimeMillis() + ".jpg", 100))
          Toast.makeText(this, R.string.save_chart_toast, Toast.LENGTH_SHORT).show();
        return true;
      case R.id.info:
        startActivity(new Intent(this, Info.class));
        return true;
      case R.id.exit:
        // stop the Bluetooth connection and close every screen of the app
        TempLog.receiver.stop();
        finishAffinity();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
