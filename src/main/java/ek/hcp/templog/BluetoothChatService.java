/*
 * Keeps at most one connection thread to a device. The thread opens an RFCOMM socket for the
 * Serial Port Profile, reads the device's text line by line, and posts each line and every state
 * change to the handler given at construction. connect always stops the earlier thread before
 * starting a new one, and both methods are synchronized so two callers cannot interleave the swap
 * of mThread. Cancelling sets a flag and closes the socket; the close makes a blocked connect or
 * readLine throw, and the flag keeps that forced end from being reported as a failure or a loss.
 */
package ek.hcp.templog;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Connects to the module over Bluetooth and hands each line it sends to the handler.
 */
public class BluetoothChatService {
  // message types sent to the handler
  public static final int MESSAGE_STATE_CHANGE = 1; // arg1: text of the new state
  public static final int MESSAGE_READ = 2; // data: the line under "toast"

  // Serial Port Profile
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private final Handler mHandler;
  private ConnectedThread mThread;

  public BluetoothChatService(Context context, Handler handler) {
    mHandler = handler;
  }

  /**
   * Connects to the device, ending an earlier connection first.
   */
  public synchronized void connect(BluetoothDevice device) {
    stop();
    mThread = new ConnectedThread(device);
    mThread.start();
  }

  public synchronized void stop() {
    if (mThread != null) mThread.cancel();
    mThread = null;
  }

  /**
   * textId is a string resource id carried in arg1, so the receiving handler can pass it straight
   * to setText.
   */
  private void setState(int textId) {
    mHandler.obtainMessage(MESSAGE_STATE_CHANGE, textId, 0).sendToTarget();
  }

  /**
   * Opens the socket, then reads the module's lines until the connection ends.
   */
  private class ConnectedThread extends Thread {
    private final BluetoothDevice mDevice;
    /**
     * Written by the connection thread and read by cancel on the caller's thread, hence volatile.
     */
    private volatile BluetoothSocket mSocket;
    private volatile boolean mCanceled = false;

    ConnectedThread(BluetoothDevice device) {
      mDevice = device;
    }

    @Override
    public void run() {
      setState(R.string.connecting);
      try {
        mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        mSocket.connect();
      } catch (IOException e) {
        if (!mCanceled) setState(R.string.connection_failed);
        return;
      }
      setState(R.string.connected);
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
        String line;
        // mCanceled is checked after each read, so a line that arrives after cancel is dropped
        // instead of posted.
        while ((line = reader.readLine()) != null && !mCanceled) {
          Message msg = mHandler.obtainMessage(MESSAGE_READ);
          Bundle bundle = new Bundle();
          bundle.putString("toast", line);
          msg.setData(bundle);
          mHandler.sendMessage(msg);
        }
      } catch (IOException e) {}
      if (!mCanceled) setState(R.string.connection_lost);
    }

    void cancel() {
      mCanceled = true;
      try {
        if (mSocket != null) mSocket.close();
      } catch (IOException e) {}
    }
  }
}
