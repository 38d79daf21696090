package ek.hcp.templog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;

public class Settings extends TempLogActivity {
  private Uploader uploader;
  private Receiver receiver;
  private EditText musername;
  private EditText mpassword;
  private RangeBar rangeBar;
  private TextView chosenRange;

  /**
   * A RangeBar index maps to lowLegalTemperatureBound + index * 0.2.
   */
  private float divider = 0.2f; // 0.2°C scale per tick

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // immediately hide keyboard
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    setContentView(R.layout.settings);

    // set uploader
    uploader = TempLog.uploader;
    receiver = TempLog.receiver;

    musername = findViewById(R.id.username);
    mpassword = findViewById(R.id.password);
    rangeBar = findViewById(R.id.rangebar);
    chosenRange = findViewById(R.id.chosenRange);

    // fill username and password with the current username/password.
    musername.setText(uploader.username);
    mpassword.setText(uploader.password);

    // get number of calibration steps from maximum temperature
    int tickCount = temperatureToIndex(receiver.highLegalTemperatureBound);
    rangeBar.setTickCount(tickCount);

    // rewrite temperatures according to index of chosen range
    rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
      @Override
      public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        updateChosenRange(leftThumbIndex, rightThumbIndex);
      }
    });

    // set current range
    rangeBar.setThumbIndices(
        temperatureToIndex(receiver.lowTemperatureBound),
        temperatureToIndex(receiver.highTemperatureBound));
  }

  /**
   * write temperature range with temperatures of given indices
   */
  void updateChosenRange(int leftThumbIndex, int rightThumbIndex){
    float left = indexToTemperature(leftThumbIndex);
    float right = indexToTemperature(rightThumbIndex);
    chosenRange.setText(getString(R.string.chosen_range)
        + " " + Receiver.formatTemperature(left, this)
        + " " + getString(R.string.to)
        + " " + Receiver.formatTemperature(right, this));
  }

  /**
   * Converts RangeBar index to temperature
   */
  float indexToTemperature(int index){
    return receiver.lowLegalTemperatureBound + index * divider;
  }

  /**
   * Converts a temperature to tick index on RangeBar
   */
  int temperatureToIndex(float temperature){
    // Truncates toward zero: 25 °C gives 75 / 0.2 = 375; the default high of 79 °C gives 645.
    return (int)((temperature - receiver.lowLegalTemperatureBound) / divider);
  }

  // Button listener for Settings saving button
  public void save(View v){
    String username = musername.getText().toString();
    String password = mpassword.getText().toString();

    // save username and password
    SharedPreferences settings = getSharedPreferences("upload", MODE_PRIVATE);
    SharedPreferences.Editor shared = settings.edit();

    // An empty field keeps the previous value; reset is the only way to clear credentials.
    if(!username.equals("")) {
      uploader.username = username;
      shared.putString("username", username);
    }
    if(!password.equals("")) {
      uploader.password = password;
      shared.putString("password", password);
    }
    shared.commit();

    // restart upload with new settings
    uploader.changeStatus(getString(R.string.settings_saved));
    // The restart reads the uploader fields assigned above.
    uploader.start(0);


    // A separate preferences file; its keys must match those Receiver's constructor reads.
    shared = getSharedPreferences("range", MODE_PRIVATE).edit();

    // save legal temperature range (bounds in between of which temperature will not trigger
    // an alarm)
    float leftTemperature = indexToTemperature(rangeBar.getLeftIndex());
    float rightTemperature = indexToTemperature(rangeBar.getRightIndex());

    // save temperature range
    shared.putFloat("lowBound", leftTemperature);
    shared.putFloat("highBound", rightTemperature);
    shared.commit();

    // set the bounds to receiver
    receiver.lowTemperatureBound = leftTemperature;
    // The receiver's bounds must be set before setupLimitLines, which reads them. Receiver reads
    // the preferences only in its constructor, so the in-memory copy must be updated too.
    receiver.highTemperatureBound = rightTemperature;

    // update limit lines on plot
    receiver.tempLog.mPlot.setupLimitLines();

    // end this activity, back to main screen
    finish();
  }

  public void reset(View v){
    // delete persisted login credentials
    SharedPreferences settings = getSharedPreferences("upload", MODE_PRIVATE);
    SharedPreferences.Editor shared = settings.edit();
    shared.clear();
    shared.commit();
    // null rather than empty, since save never stores empty strings.
    uploader.password = null;
    uploader.username = null;

    // restart upload with cleared settings
    uploader.changeStatus(getString(R.string.settings_saved));
    uploader.start(0);

    // delete persisted temperature range
    shared = getSharedPreferences("range", MODE_PRIVATE).edit();
    // With the file cleared, a new Receiver falls back to the same defaults assigned below.
    shared.clear();
    shared.commit();

    // reset receiver temperature bounds to default
    receiver.lowTemperatureBound = receiver.lowLegalTemperatureBound;
    // upper temperature is not reachable by default (otherwise, no temperature will trigger alarm)
    receiver.highTemperatureBound = receiver.highLegalTemperatureBound - 1;

    // update limit lines on plot
    receiver.tempLog.mPlot.setupLimitLines();

    // end this activity, back to main screen
    finish();
  }

}
