/*
 * Posts the receiver's current temperature with the saved credentials as a form to serverUrl every
 * interval seconds. Scheduling lives on the main looper: mUpload runs upload and then posts itself
 * again, and start first removes any pending run so repeated calls never stack two loops. Each
 * upload does its network work on a new thread and posts the resulting status text back to the
 * main looper, because the status view may only be changed there.
 */
package ek.hcp.templog;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the current temperature with the user's credentials at a fixed interval.
 */
public class Uploader {
  public String username;
  public String password;

  // server the temperatures are uploaded to
  String serverUrl = "http://localhost:8080/upload";

  private long interval = 10; // seconds between uploads

  private TempLog tempLog;
  private TextView mStatus;
  private Handler mHandler = new Handler(Looper.getMainLooper());

  private Runnable mUpload = new Runnable() {
    @Override
    public void run() {
      upload();
      // Rescheduled after every attempt, whatever its outcome, so with interval 10 a run at 0 s is
      // followed by runs at 10 s, 20 s and so on.
      mHandler.postDelayed(this, interval * 1000);
    }
  };

  Uploader(TempLog tempLog, String username, String password) {
    this.tempLog = tempLog;
    this.username = username;
    this.password = password;
    mStatus = tempLog.findViewById(R.id.status_2);
  }

  /**
   * Shows the upload status on the main screen.
   */
  public void changeStatus(String status) {
    mStatus.setText(status);
  }

  /**
   * (Re)starts the periodic upload after delay seconds; without credentials it stays off.
   */
  public void start(int delay) {
    mHandler.removeCallbacks(mUpload);
    if (username == null || password == null) {
      changeStatus(tempLog.getString(R.string.upload_turned_off));
    } else {
      // 1000L makes the product a long, so a large delay cannot overflow int.
      mHandler.postDelayed(mUpload, delay * 1000L);
    }
  }

  /**
   * Sends the current temperature off the main thread, once there is a reading.
   */
  private void upload() {
    final float temperature = TempLog.receiver.mTemperatureValue;
    if (temperature < TempLog.receiver.lowLegalTemperatureBound) return;
    // Copied into finals before the thread starts, so a change of the credentials during a request
    // cannot mix old and new values.
    final String user = username;
    final String pass = password;
    new Thread() {
      @Override
      public void run() {
        int textId;
        try {
          String form = "username=" + URLEncoder.encode(user, "UTF-8")
              + "&password=" + URLEncoder.encode(pass, "UTF-8") + "&temperature=" + temperature;
          HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          OutputStream out = connection.getOutputStream();
          out.write(form.getBytes("UTF-8"));
          out.close();
          int code = connection.getResponseCode();
          connection.disconnect();
          // Only 200 counts as success; any other response code is reported as invalid login data.
          textId = code == HttpURLConnection.HTTP_OK ? R.string.successful
              : R.string.login_data_invalid;
        } catch (IOException e) {
          textId = R.string.no_internet_connection;
        }
        final String status = tempLog.getString(textId);
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            changeStatus(status);
          }
        });
      }
    }.start();
  }
}
