/*
 * On each start command, sets two daily alarms through AlarmUtils: one with 18, 0, tag "dark_map"
 * and id 2, and one with 5, 0, tag "day_map" and id 1. Binding is refused by returning null.
 */
package com.dorbetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorbetor.tool.AlarmUtils;

public class ChangeMapService extends Service{

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmUtils.getInstance().setDailyAlarm(getApplicationContext(),18,0,"dark_map",2);
        AlarmUtils.getInstance().setDailyAlarm(getApplicationContext(),5,0,"day_map",1);
        return super.onStartCommand(intent,flags,startId);
    }
}
