/*
 * Scripted run of TempLog under Robolectric. After setup it can save credentials through the
 * Settings screen, then replays a readings file line by line. After each step it prints the
 * status, temperature, upload text, plot size and latest notification. SerialAdaptor.settle
 * follows every step that starts Bluetooth work, so the printed screen shows that work's outcome.
 */
package ek.hcp.templog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start (not a test): runs TempLog under Robolectric, its host here, with the serial adaptor
 * stand-in paired, sends the module each line of the file -Dreadings five seconds apart and prints
 * what the main screen shows after it. A blank line switches the module off and on, then presses
 * connect. With -Dusername and -Dpassword they are first saved on the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void run() throws Exception {
    SerialAdaptor module = new SerialAdaptor();
    TempLog app = Robolectric.setupActivity(TempLog.class);
    // Called after setup so the connection attempt from onCreate has its result before the first
    // print.
    SerialAdaptor.settle();
    print(app, "started");
    if (System.getProperty("username") != null) {
      shadowOf(app).clickMenuItem(R.id.settings);
      // The menu click only records the Settings intent; building an activity from that intent is
      // what runs its onCreate.
      Settings settings = Robolectric.buildActivity(Settings.class,
          shadowOf(app).getNextStartedActivity()).setup().get();
      ((EditText) settings.findViewById(R.id.username)).setText(System.getProperty("username"));
      ((EditText) settings.findViewById(R.id.password)).setText(System.getProperty("password"));
      settings.findViewById(R.id.save).performClick();
      print(app, "settings saved");
    }
    for (String line : Files.readAllLines(Paths.get(System.getProperty("readings")))) {
      if (line.isEmpty()) {
        module.restart();
        print(app, "module off and on");
        app.findViewById(R.id.connect).performClick();
        SerialAdaptor.settle();
        print(app, "connect pressed");
        continue;
      }
      module.send(line);
      // Moves the main looper's clock five seconds, which runs delayed posts such as the upload
      // loop; with its 10 second interval, an upload falls due on every second reading.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      Thread.sleep(500); // lets an upload finish
      SerialAdaptor.settle();
      print(app, "module sent " + line);
    }
  }

  private static void print(TempLog app, String event) {
    String notification = "none";
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Only the last notification survives the loop, and "none" stays when there is none.
    for (Notification n : shadowOf(manager).getAllNotifications()) {
      notification = n.extras.getCharSequence(Notification.EXTRA_TITLE) + ", "
          + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
    System.out.println("> " + event + "\n  status: " + text(app, R.id.status)
        + " | temperature: " + text(app, R.id.temperature)
        + " | upload: " + text(app, R.id.status_2)
        + " | plot points: " + app.mPlot.getChart().getData().getDataSet().getEntries().size()
        + " | notification: " + notification);
  }

  private static CharSequence text(TempLog app, int id) {
    return ((TextView) app.findViewById(id)).getText();
  }
}
