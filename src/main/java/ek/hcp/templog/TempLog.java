/*
 * Main screen that builds the Bluetooth receiver, notifier, uploader and plot in onCreate and
 * routes the connection thread's messages through one main-looper handler. Read lines go to the
 * receiver, and anything else is shown as the connection state. The three helpers sit in static
 * fields so other code, such as Uploader and TempLogActivity, can reach them; each onCreate
 * replaces them, so they belong to the most recently created TempLog.
 */
package ek.hcp.templog;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main screen: shows, plots, checks and uploads the module's temperature.
 */
public class TempLog extends TempLogActivity {
  static Receiver receiver;
  static Uploader uploader;
  static Notifier notifier;

  TextView mTemperature;
  TextView mStatus;
  Plot mPlot;
  private View mConnect;

  // takes BluetoothChatService's messages on the main thread
  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // Every message other than MESSAGE_READ is treated as a state change, so its arg1 must be a
      // string resource id.
      if (msg.what == BluetoothChatService.MESSAGE_READ) {
        receiver.readTemperature(msg);
      } else {
        // arg1 is the text of the new connection state
        mStatus.setText(msg.arg1);
        // after a failure or a loss the user can connect again
        mConnect.setVisibility(msg.arg1 == R.string.connection_failed ||
            msg.arg1 == R.string.connection_lost ? View.VISIBLE : View.GONE);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    mTemperature = findViewById(R.id.temperature);
    mStatus = findViewById(R.id.status);
    mConnect = findViewById(R.id.connect);

    // the receiver first: Plot reads its bounds
    receiver = new Receiver(this, mHandler);
    notifier = new Notifier(this, mHandler);
    // credentials as Settings.save stores them
    SharedPreferences upload = getSharedPreferences("upload", MODE_PRIVATE);
    // Either credential is null when nothing was saved, and Uploader.start then turns uploads off.
    uploader = new Uploader(this, upload.getString("username", null),
        upload.getString("password", null));
    mPlot = new Plot(findViewById(R.id.chart), this);

    // Receiver.stop unregisters it
    registerReceiver(receiver.mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    receiver.initBluetooth();
    // A zero delay runs the first upload attempt at once on the main looper; it returns without
    // sending while the receiver's value is below its legal low bound.
    uploader.start(0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1 is Receiver's request to enable Bluetooth
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        receiver.initDevice();
      } else {
        Toast.makeText(this, R.string.you_need_to_enable_bluetooth, Toast.LENGTH_LONG).show();
        finishToast();
      }
    }
  }

  /**
   * Called after a toast that ends the connection attempt.
   */
  void finishToast() {
    mStatus.setText(R.string.not_connected);
  }

  // Button listener for the connect button
  public void connect(View v) {
    // Hidden at once so a second press cannot start another attempt; the handler shows it again
    // after a failure or a loss.
    mConnect.setVisibility(View.GONE);
    receiver.connect();
  }
}
