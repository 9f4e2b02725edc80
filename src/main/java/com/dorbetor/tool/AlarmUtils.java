/*
 * Schedules a one-shot broadcast for the next occurrence of a given time of day through
 * AlarmManager. getInstance hands out a single lazily created shared instance. Each call to
 * setDailyAlarm fires only once.
 */
package com.dorbetor.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 每日定时广播（日/夜地图切换）。到点后由接收方再次设置下一天。
 */
public class AlarmUtils {

    private static AlarmUtils instance;

    public static synchronized AlarmUtils getInstance() {
        if (instance == null) {
            instance = new AlarmUtils();
        }
        return instance;
    }

    /**
     * 在下一个 hour:minute（已过则为明天）发送 action 广播
     */
    public void setDailyAlarm(Context context, int hour, int minute, String action, int requestCode) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Uses <= so a time equal to now also moves to tomorrow: at 18:30 a request for 18:00
        // becomes 18:00 the next day, while 19:00 stays today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Limiting the intent to this package keeps the broadcast inside the app. With
        // FLAG_UPDATE_CURRENT, a repeat call with the same action and requestCode replaces the
        // pending alarm instead of adding a second one.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set() lets the system defer
        // delivery instead of firing at the exact millisecond.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
