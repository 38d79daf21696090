/*
 * Robolectric tests of the app's screens. Each test starts TempLog with a SerialAdaptor module,
 * feeds it lines or connection events, and checks the status and temperature texts, plot,
 * notification, toasts, settings, uploads and menu. Helpers open screens through the menu, read
 * view texts and count plot points. SerialAdaptor.settle is called after each step that starts
 * Bluetooth work, so its result reaches the main thread before the asserts.
 */
package ek.hcp.templog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TempLogTest {
  /**
   * JUnit makes a new instance, and so a new module, for each test.
   */
  private SerialAdaptor module = new SerialAdaptor();

  /**
   * Settling after setup lets the connection attempt started in onCreate finish before a test
   * asserts on it.
   */
  private static TempLog start() throws Exception {
    TempLog app = Robolectric.setupActivity(TempLog.class);
    SerialAdaptor.settle();
    return app;
  }

  private static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Clicks a menu item, then builds and sets up the activity from the intent it started, since
   * Robolectric only records startActivity.
   */
  private static <T extends Activity> T open(Activity from, int item, Class<T> type) {
    shadowOf(from).clickMenuItem(item);
    return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
  }

  private static int points(TempLog app) {
    return app.mPlot.getChart().getData().getDataSet().getEntries().size();
  }

  @Test
  public void readingsAreShownPlottedOrSkipped() throws Exception {
    TempLog app = start();
    assertEquals("Connected", text(app, R.id.status));
    // As the asserts show, the module sends sixteenths of a degree: 400 / 16 = 25.0.
    module.send("400");
    assertEquals("25.0 °C", text(app, R.id.temperature));
    assertEquals(View.VISIBLE, app.mPlot.getChart().getVisibility());
    // A non-numeric line reports a transfer error and clears the shown temperature.
    module.send("Sensor error");
    assertEquals("Transfer error", text(app, R.id.status));
    assertEquals("", text(app, R.id.temperature));
    module.send("1296"); // 81 °C, above the legal range
    assertEquals("Transfer error", text(app, R.id.status));
    module.send("448"); // 28 °C, a jump of 3 from the last reading
    assertEquals("", text(app, R.id.temperature));
    module.send("448"); // a lasting change is accepted on its second reading
    assertEquals("28.0 °C", text(app, R.id.temperature));
    module.send("424");
    assertEquals("26.5 °C", text(app, R.id.temperature));
    assertEquals("Connected", text(app, R.id.status));
    // Only 400, the second 448 and 424 were accepted, so there are three points; the rejected
    // lines add none.
    assertEquals(3, points(app));
  }

  @Test
  @Config(qualifiers = "de")
  public void germanUsesDecimalComma() throws Exception {
    TempLog app = start();
    module.send("-8");
    // -8 / 16 = -0.5, printed with the German locale's decimal comma.
    assertEquals("-0,5 °C", text(app, R.id.temperature));
  }

  @Test
  public void outOfRangeWarnsUntilBackInRange() throws Exception {
    TempLog app = start();
    // With the high bound at 26, 400 (25.0) stays in range and 424 (26.5) goes above it.
    TempLog.receiver.highTemperatureBound = 26;
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    int normal = app.mTemperature.getCurrentTextColor();
    module.send("400");
    module.send("424");
    assertEquals("Connected Temperature too high", text(app, R.id.status));
    assertEquals(app.getColor(R.color.company_color), app.mTemperature.getCurrentTextColor());
    Notification warning = shadowOf(manager).getNotification(0);
    assertEquals("26.5 °C", warning.extras.getString(Notification.EXTRA_TEXT));
    // The warning's tap intent leads back to the main screen.
    assertEquals(TempLog.class.getName(),
        shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
    // 408 is 25.5, back under 26, so the status, colour and notification are all cleared.
    module.send("408");
    assertEquals("Connected", text(app, R.id.status));
    assertEquals(normal, app.mTemperature.getCurrentTextColor());
    assertNull(shadowOf(manager).getNotification(0));
  }

  @Test
  public void connectButtonReconnectsAfterLoss() throws Exception {
    TempLog app = start();
    // Restarting the module drops the link, so the reading loop ends and reports a loss.
    module.restart();
    assertEquals("Connection lost", text(app, R.id.status));
    app.findViewById(R.id.connect).performClick();
    SerialAdaptor.settle();
    assertEquals(View.GONE, app.findViewById(R.id.connect).getVisibility());
    module.send("400");
    assertEquals("25.0 °C", text(app, R.id.temperature));
  }

  @Test
  public void failedConnectShowsConnectButton() throws Exception {
    // refuse must come before start, since the connection is attempted during onCreate.
    module.refuse();
    TempLog app = start();
    assertEquals("Connection failed", text(app, R.id.status));
    assertEquals(View.VISIBLE, app.findViewById(R.id.connect).getVisibility());
  }

  @Test
  public void noAdapterClosesScreen() throws Exception {
    // Without an adapter the screen closes, while a missing paired module only leaves it
    // unconnected.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    TempLog app = start();
    assertEquals(app.getString(R.string.bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
    assertTrue(app.isFinishing());
  }

  @Test
  public void noPairedModuleKeepsScreen() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of());
    TempLog app = start();
    assertEquals(app.getString(R.string.connect_module_in_settings),
        ShadowToast.getTextOfLatestToast());
    assertEquals("Not connected", text(app, R.id.status));
    assertFalse(app.isFinishing());
  }

  @Test
  public void bluetoothOffAsksToEnableIt() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    TempLog app = start();
    // Request code 1 is the one TempLog.onActivityResult checks for the enable request.
    assertEquals(1, shadowOf(app).getNextStartedActivityForResult().requestCode);
    shadowOf(app).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
        Activity.RESULT_CANCELED, null);
    assertEquals(app.getString(R.string.you_need_to_enable_bluetooth),
        ShadowToast.getTextOfLatestToast());
    // A cancel only shows the toast, so a later OK can still start the connection.
    shadowOf(app).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
        Activity.RESULT_OK, null);
    SerialAdaptor.settle();
    assertEquals("Connected", text(app, R.id.status));
  }

  @Test
  public void touchShowsMarkerOfNearestPoint() throws Exception {
    TempLog app = start();
    module.send("400");
    Thread.sleep(600); // the plot's x steps every 500 ms
    module.send("408");
    LineChart chart = app.mPlot.getChart();
    long now = SystemClock.uptimeMillis();
    // A press at the right edge picks the last entry, 408 or 25.5; one at x 0 then picks the
    // first, 400 or 25.0, because LineChart highlights the entry nearest in x on any touch.
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
        chart.getWidth(), 0, 0));
    View marker = chart.getMarkerView();
    assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(marker, R.id.time));
    assertEquals("25.5 °C", text(marker, R.id.temperature));
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertEquals("25.0 °C", text(marker, R.id.temperature));
  }

  @Test
  public void settingsSaveAndReset() throws Exception {
    saveCredentials("anna", "old");
    TempLog app = start();
    Settings settings = open(app, R.id.settings, Settings.class);
    assertEquals("anna", text(settings, R.id.username));
    ((RangeBar) settings.findViewById(R.id.rangebar)).setThumbIndices(350, 400);
    assertEquals("Range: 20.0 °C to 30.0 °C", text(settings, R.id.chosenRange));
    ((EditText) settings.findViewById(R.id.username)).setText("");
    ((EditText) settings.findViewById(R.id.password)).setText("secret");
    settings.findViewById(R.id.save).performClick();
    assertEquals("anna", app.getSharedPreferences("upload", 0).getString("username", null));
    assertEquals("secret", TempLog.uploader.password);
    assertEquals("Settings saved", text(app, R.id.status_2));
    // A fresh Receiver reads the saved low bound, 20, and the plot's first left limit line shows
    // the high bound, 30.
    assertEquals(20f, new Receiver(app, null).lowTemperatureBound, 0.01f);
    assertEquals(30f, app.mPlot.getChart().getAxisLeft().getLimitLines().get(0).getLimit(), 0.01f);
    // Reset clears the credentials and the range, turning uploads off and putting the high limit
    // line back to 79.
    open(app, R.id.settings, Settings.class).findViewById(R.id.reset).performClick();
    assertNull(TempLog.uploader.username);
    assertEquals("Upload turned off", text(app, R.id.status_2));
    assertEquals(79f, app.mPlot.getChart().getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
    assertTrue(app.getSharedPreferences("range", 0).getAll().isEmpty());
  }

  private static void saveCredentials(String username, String password) {
    RuntimeEnvironment.getApplication().getSharedPreferences("upload", 0).edit()
        .putString("username", username).putString("password", password).commit();
  }

  private static String upload(TempLog app) throws Exception {
    String before = text(app, R.id.status_2);
    // Advances the main looper by the 10 second interval, then settles up to 100 times until the
    // status text changes, since the result is posted from the upload thread.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    for (int i = 0; i < 100 && text(app, R.id.status_2).equals(before); i++) SerialAdaptor.settle();
    return text(app, R.id.status_2);
  }

  @Test
  public void uploadReportsEachOutcome() throws Exception {
    UploadServer server = new UploadServer(0, "anna", "secret");
    // Saved with a wrong password, so the first upload gets an answer other than 200 and reads as
    // invalid login data.
    saveCredentials("anna", "wrong");
    TempLog app = start();
    TempLog.uploader.serverUrl = "http://localhost:" + server.getPort() + "/upload";
    module.send("400");
    assertEquals("Login data invalid", upload(app));
    TempLog.uploader.password = "secret";
    assertEquals("Upload successful", upload(app));
    // Only the accepted upload is recorded, with the float 25.0f written as 25.0.
    assertEquals(java.util.List.of("25.0"), server.temperatures);
    server.stop();
    // With the server stopped the connection throws, which Uploader reports as no internet
    // connection.
    assertEquals("No internet connection", upload(app));
  }

  @Test
  public void menuSavesChartShowsInfoAndExits() throws Exception {
    TempLog app = start();
    module.send("400");
    shadowOf(app).clickMenuItem(R.id.save_chart);
    assertEquals(app.getString(R.string.save_chart_toast), ShadowToast.getTextOfLatestToast());
    // One JPEG in the public Pictures folder shows the chart was written.
    assertEquals(1, Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES).list().length);
    Info info = open(app, R.id.info, Info.class);
    String[] expected = {"android.intent.action.DIAL tel:555-0100",
        "android.intent.action.SENDTO mailto:info@example.com",
        "android.intent.action.VIEW https://www.example.com"};
    int[] buttons = {R.id.call, R.id.mail, R.id.Button01};
    for (int i = 0; i < 3; i++) {
      info.findViewById(buttons[i]).performClick();
      Intent intent = shadowOf(info).getNextStartedActivity();
      assertEquals(expected[i], intent.getAction() + " " + intent.getDataString());
    }
    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
    // The discovery receiver registered in onCreate must be gone after exit.
    assertTrue(shadowOf(app.getApplication()).hasReceiverForIntent(found));
    shadowOf(app).clickMenuItem(R.id.exit);
    assertTrue(app.isFinishing());
    assertFalse(shadowOf(app.getApplication()).hasReceiverForIntent(found));
    module.send("408");
    // After exit the link is closed, so the module's next line no longer changes the temperature.
    assertEquals("25.0 °C", text(app, R.id.temperature));
  }
}
