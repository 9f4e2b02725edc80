/*
 * Handles push-service broadcasts by action. Registration and custom-message broadcasts are only
 * logged. A received notification goes to handleNotification, which posts a NewNotifycationMsg
 * with hasNewMessage set on RxBus. Opening a notification starts MessageListActivity, and any
 * other action is logged as unhandled.
 */
package com.dorbetor.ui.mine.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.luck.picture.lib.rxbus2.RxBus;
import com.dorbetor.eventmodle.NewNotifycationMsg;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.ui.mine.MessageListActivity;

/**
 * 自定义接收器
 */
public class MyMessageListReceiver extends BroadcastReceiver {
	/**
	 * Looked up on the first onReceive that finds it null, then kept in the field for later
	 * broadcasts to this instance.
	 */
	private NotificationManager notificationManager;

	/**
	 * Notifications with a null or empty title are logged and dropped, so subscribers are told of
	 * a new message only when the title extra has text.
	 */
	private void handleNotification(Context context, Bundle data) {
        String title = data.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        data.getString("cn.jpush.android.ALERT");
        data.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(title)) {
			LogUtil.error("MyMessageListReceiver","Unexpected: empty title (friend). Give up");
            return;
        }
		NewNotifycationMsg rxMsg = new NewNotifycationMsg();
		rxMsg.hasNewMessage = true;
		RxBus.getDefault().post(rxMsg);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle data = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			LogUtil.debug("MyMessageListReceiver", "JPush用户注册成功");

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

			LogUtil.debug("MyMessageListReceiver", "接受到推送下来的自定义消息");

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

			LogUtil.debug("MyMessageListReceiver", "接受到推送下来的通知");

			handleNotification(context, data);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

			LogUtil.debug("MyMessageListReceiver", "用户点击打开了通知");

			//打开自定义的Activity
			Intent i = new Intent(context, MessageListActivity.class);
			// A broadcast receiver's context is not an Activity, and Android rejects startActivity
			// from such a context without FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			LogUtil.debug("MyMessageListReceiver", "Unhandled intent - " + intent.getAction());
		}
	}

}
