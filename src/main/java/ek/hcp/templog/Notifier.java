/*
 * Posts an alert notification that opens the TempLog activity when tapped, at most once per
 * interval seconds, and removes it on request. Every post reuses one id, so a new alert replaces
 * the one shown and cancel clears it.
 */
package ek.hcp.templog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

public class Notifier {
private NotificationManager notificationManager;

private long lastNotified = 0;

private long interval = 2; // minimum seconds between notifications

private int id = 0;

private Handler mHandler;
private TempLog tempLog;

Notifier(TempLog tempLogArg, Handler handler) {
  tempLog = tempLogArg;
  mHandler = handler;
  notificationManager =
      (NotificationManager) tempLog.getSystemService(Context.NOTIFICATION_SERVICE);
}

/**
 * notify at most every 'interval' seconds
 */
public void notify(String title, String text) {
  long time = System.currentTimeMillis();
  // With interval 2, a call less than 2000 ms after the last posted alert is dropped. The first
  // call always passes, since lastNotified starts at 0.
  if ( (time-lastNotified) >= interval * 1000) {

    // build notification
    Intent intent = new Intent(tempLog, TempLog.class);
    PendingIntent pIntent = PendingIntent.getActivity(tempLog, (int)time, intent, 0);
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(tempLog)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pIntent)
            .setDefaults(Notification.DEFAULT_ALL);

    // fire notification
    Notification notification = mBuilder.build();
    // Because the id is reused, this keeps an update to a notification that is still showing from
    // sounding or vibrating again.
    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    notificationManager.notify(id, notification);

    // Set only when an alert is posted, so dropped calls do not extend the quiet period.
    lastNotified = time;
  }
}

public void cancel() {
  notificationManager.cancel(id);
}
}
