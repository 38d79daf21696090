package ek.hcp.templog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Set;

public class Receiver {
private BluetoothAdapter mBluetoothAdapter = null;
private BluetoothChatService mChatService = null;
protected BluetoothDevice mDevice;
private String bluetoothDeviceName = "Serial Adaptor";
/**
 * 0 means the default text color has not been captured yet; readTemperature fills it on its first
 * call.
 */
int oldColor = 0;

// range of temperatures accepted as valid readings
public int lowLegalTemperatureBound = -50;
public int highLegalTemperatureBound = 80;

/**
 * -999 is below lowLegalTemperatureBound and marks "no reading yet".
 */
public float mTemperatureValue = -999;
public float mLastTemperatureValue = -999;
/**
 * In °C; a reading more than 2 away from the last one is skipped.
 */
public float mTemperatureThreshold = 2; // maximum difference to the last temperature to not be ignored
public float highTemperatureBound;
public float lowTemperatureBound;

public TempLog tempLog;
private Handler mHandler;

Receiver(TempLog tempLog,
         Handler mHandler) {
  this.tempLog = tempLog;
  this.mHandler = mHandler;

  // get current temperature bounds from persistent store
  SharedPreferences range = tempLog.getSharedPreferences("range", Context.MODE_PRIVATE);
  // Defaults are -50 and 79, the same values Settings.reset sets in memory. Keys must match those
  // written by Settings.save.
  lowTemperatureBound = range.getFloat("lowBound", lowLegalTemperatureBound);
  highTemperatureBound = range.getFloat("highBound", highLegalTemperatureBound - 1);
}

void initBluetooth(){
  // get Bluetooth adapter
  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  if (mBluetoothAdapter == null) {
    Toast.makeText(tempLog, R.string.bluetooth_not_supported,
        Toast.LENGTH_LONG).show();
    tempLog.finishToast();
    tempLog.finish();

  } else {
    if (mBluetoothAdapter.isEnabled()) {
      initDevice();
    } else {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // Device lookup waits until Bluetooth is on; this request uses code 1.
      tempLog.startActivityForResult(enableBtIntent, 1);
    }
  }
}

void initDevice(){
  // get the bluetooth device
  Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
  // If there are paired devices
  if (pairedDevices.size() > 0) {
    // Loop through paired devices
    for (BluetoothDevice device : pairedDevices) {
      // If several paired devices share the name, the last one iterated is kept.
      if (device.getName().equals(bluetoothDeviceName)) mDevice = device;
    }
  }

  // No matching paired device: the user is asked to pair the module, and unlike the no-adapter
  // case the activity is not finished.
  if (mDevice == null) {
    Toast.makeText(tempLog, R.string.connect_module_in_settings, Toast.LENGTH_LONG).show();
    tempLog.finishToast();
  } else {
    mChatService = new BluetoothChatService(tempLog, mHandler);
    connect();
  }
}

public void stop(){
  if (mChatService != null) mChatService.stop();
  // unregisterReceiver throws IllegalArgumentException when mReceiver was never registered. It is
  // swallowed so stop() can always be called.
  try{
    tempLog.unregisterReceiver(mReceiver);
  } catch(IllegalArgumentException e){}

}

public void connect(){
  // Precondition: initDevice found a device, otherwise mChatService is still null.
  mChatService.connect(mDevice);
}

// Create a BroadcastReceiver for ACTION_FOUND
BroadcastReceiver mReceiver = new BroadcastReceiver() {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // When discovery finds a device
    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      // Get the BluetoothDevice object from the Intent
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // remember the device if it is the temperature module and stop discovery
      if (device.getName().equals(bluetoothDeviceName)) {
        mDevice = device;
        mBluetoothAdapter.cancelDiscovery();
      }
    }
  }
};

/**
 * Checked signal for a reading to drop silently; readTemperature leaves the display unchanged.
 */
private class IgnoreTemperatureException extends Exception{}

/**
 * retrieves the temperature from a string
 * and throws a NumberFormatException if it is outside the legal range.
 * If there has been a big jump of + or - more than the threshold
 * from the last temperature, it throws an IgnoreTemperatureException, in
 * which case this temperature will not be used
 * @param data string with the raw temperature
 * @return current temperature
 * @throws IgnoreTemperatureException when a big temperature jump occurs
 */
private float readTemperatureFloat(String data) throws IgnoreTemperatureException {

  // convert temperature string to float
  float f = Integer.parseInt(data);
  // The raw value is an integer in sixteenths of a degree: "400" gives 25.0 °C, "-80" gives -5.0
  // °C. A non-numeric string throws NumberFormatException, handled the same as out of range.
  f /= 16f;
  //check whether it is within range
  if(f < lowLegalTemperatureBound || f > highLegalTemperatureBound)
    throw new NumberFormatException();
  // return temperature only if it has not changed for more than the threshold since the last reading
  if (mLastTemperatureValue >= lowLegalTemperatureBound &&
      Math.abs(f-mLastTemperatureValue)>mTemperatureThreshold) {
    // the skipped reading becomes the baseline, so a lasting change is accepted on the next one
    mLastTemperatureValue = f;
    throw new IgnoreTemperatureException();
  }

  // Reached only when in range and, once a valid reading exists, within the threshold of it. The
  // -999 start value skips the jump check for the first reading.
  return f;
}

/**
 * Formats a temperature and converts dot to comma
 * in German
 */
public static String formatTemperature(float temperature, Activity activity) {
  DecimalFormat f = new DecimalFormat("#0.0");
  String temperatureString = f.format(temperature);
  Locale current = activity.getResources().getConfiguration().locale;
  String lang = current.getLanguage();
  // Checks the activity's configuration locale, not the default locale.
  if (lang.equals("de")) temperatureString = temperatureString.replace('.',',');
  return temperatureString + " °C";
}

/**
 * Formats a temperature and converts dot to comma
 * in German
 */
private String formatTemperature(float temperature) {
  return formatTemperature(temperature, tempLog);
}

private String getStatusString(int textId) {
  return tempLog.getResources().getString(R.string.connected) + " " +
      tempLog.getResources().getString(textId);
}

/**
 * Processes the message data containing a temperature reading.
 * The message contains the temperature as string or an error message.
 * First the string is convered to a float
 * and tested for legal value and jumps. If it turns out to be odd,
 * it will not be processed further.
 * On valid temperature:
 *  - Updates UI
 *  - Plots it
 *  - Updates global variable, so that the next temperature can test
 *    against this one
 * On deviation from safe zone:
 *  - Update UI
 *  - Send notification to user
 * On device error:
 *  - Display error on main screen
 * @param msg message holding the raw temperature string
 */
public void readTemperature(Message msg){

  // remember original color of temperature
  if(oldColor == 0) oldColor = tempLog.mTemperature.getCurrentTextColor();

  // get string of temperature or error message
  String data = msg.getData().getString("toast");

  // if string has format of temperature value
  try{
    // NumberFormatException here covers both error-message payloads and out-of-range values.
    final float f = readTemperatureFloat(data);
    mTemperatureValue = f;
    // A skipped jump also moves the baseline, in readTemperatureFloat.
    mLastTemperatureValue = mTemperatureValue;
    Log.d("Temperature", "" + f);

    final String temperatureString = formatTemperature(f);

    tempLog.mTemperature.setText(temperatureString);
    tempLog.mPlot.add(f);
    // Bounds are inclusive: a reading equal to a bound counts as in range.
    tempLog.mTemperature.setTextColor(f < lowTemperatureBound || f > highTemperatureBound ?
        tempLog.getResources().getColor(R.color.company_color): oldColor);

    // set status string and possibly notify if out of bounds
    if(f < lowTemperatureBound){
      tempLog.mStatus.setText(getStatusString(R.string.deviation_low));
      TempLog.notifier.notify(tempLog.getResources().getString(R.string.deviation_low), temperatureString);
    } else if (f > highTemperatureBound){
      tempLog.mStatus.setText(getStatusString(R.string.deviation_high));
      TempLog.notifier.notify(tempLog.getResources().getString(R.string.deviation_high), temperatureString);
    } else {
      tempLog.mStatus.setText(R.string.connected);
      // Back in range: any earlier deviation notification is removed.
      TempLog.notifier.cancel();
    }
  } catch (NumberFormatException e) {
    // string was not a valid temperature - show transfer error
    tempLog.mStatus.setText(R.string.transfer_error);
    tempLog.mTemperature.setText("");
  } catch (IgnoreTemperatureException e) {}
}

}
