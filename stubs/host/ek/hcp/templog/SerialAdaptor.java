/*
 * Stand-in for the temperature module behind its Bluetooth serial adaptor, a device that can't be
 * had here. Under Robolectric it is a bonded BluetoothDevice named "Serial Adaptor" that sends one
 * reading a line through the socket that the app opens to it.
 */
package ek.hcp.templog;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialAdaptor {
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private final BluetoothDevice device;
  // the pipe to the app wants its writer thread alive
  private final ExecutorService wire = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "serial adaptor");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Pairs the module with the host's Bluetooth adapter and turns the adapter on.
   */
  public SerialAdaptor() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    device = adapter.getRemoteDevice("00:12:6F:00:00:01");
    shadowOf(device).setName("Serial Adaptor");
    shadowOf(adapter).setBondedDevices(Collections.singleton(device));
  }

  // the socket that the app gets: the host hands out the same one until it is reset
  private BluetoothSocket socket() throws IOException {
    return device.createRfcommSocketToServiceRecord(SPP_UUID);
  }

  /**
   * Sends one line and waits until the app has read and handled it.
   */
  public void send(String line) throws Exception {
    PipedOutputStream feeder = shadowOf(socket()).getInputStreamFeeder();
    wire.submit(() -> {
      feeder.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      feeder.flush();
      return null;
    }).get();
    // A real adaptor sends without waiting for the reader; here the loop polls every 10 ms, up to
    // 200 times (about 2 s), until the app has drained the stream, then settle runs what the app
    // posted.
    for (int i = 0; i < 200 && socket().getInputStream().available() > 0; i++) Thread.sleep(10);
    settle();
  }

  /**
   * Out of reach: the app's next connect fails.
   */
  public void refuse() throws IOException {
    socket().close();
  }

  /**
   * Switched off, which loses the app's connection, and on again, ready for a new one.
   */
  public void restart() throws Exception {
    PipedOutputStream feeder = shadowOf(socket()).getInputStreamFeeder();
    wire.submit(() -> {
      feeder.close();
      return null;
    }).get();
    settle();
    ShadowBluetoothDevice.reset();
  }

  /**
   * Waits for the app's threads and runs what they posted to the paused main looper.
   */
  public static void settle() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
