/*
 * Schedules one-time "开抢啦" reminders. Each start intent carries a "startTime" string in yyyy-MM-dd
 * HH:mm:ss format, and the service queues a task for that moment on one shared Timer. The task
 * posts a notification that opens ProductActivity with the intent's productId and productName,
 * then writes false to the "isNotificationServiceStarted" preference. The Timer is created on the
 * first start command and cancelled in onDestroy, which drops any reminders that have not yet run.
 */
package com.fennofen.moneybox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.ProductActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推送通知
 * 
 */
public class NotificationPushService extends Service {
	private Timer timer = null;
	private boolean isStarted = false;
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("========NotificationPushService========onCreate========");
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("========NotificationPushService========onStart========");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		System.out.println("========NotificationPushService========onStartCommand========");
		// One Timer is kept across start commands, so all pending reminders run in turn on its
		// single background thread.
		if(timer == null){
			timer = new Timer();
		}
		// Without an intent there is no start time, so nothing is scheduled.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String startTime = intent.getStringExtra("startTime");//开抢时间
		SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date when = null;
		try {
			// A string that does not match the pattern is caught and leaves when null, so no
			// reminder is scheduled for it.
			when = sdr.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 开始一个timetask去show notification
		if (when != null) {
			// Timer.schedule(task, Date) runs at once if the date is already past.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					System.out.println("========NotificationPushService========onStartCommand====run====");
					// 使用NotificationManager发出消息提醒
					NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification.Builder builder = new Notification.Builder(NotificationPushService.this);
					Intent notificationIntent = new Intent(NotificationPushService.this, ProductActivity.class);
					// The extras come from the start intent captured by this task, so each
					// reminder carries its own product.
					notificationIntent.putExtra("productId", intent.getStringExtra("productId"));
					notificationIntent.putExtra("productName", intent.getStringExtra("productName"));
					// Matching PendingIntents ignores extras, so each reminder takes its own request
					// code (its notification id); with one code a later reminder would reuse the
					// productId and productName of one still pending.
					int id = (int) System.currentTimeMillis();
					PendingIntent contentIntent = PendingIntent.getActivity(
							NotificationPushService.this, id, notificationIntent, 0);
					builder.setContentIntent(contentIntent);
					builder.setSmallIcon(R.drawable.push);
					builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher_icon));
					builder.setTicker("开抢啦");
					builder.setContentTitle("开抢啦");
					builder.setContentText("新手标已经可以购买了，赶快来抢购！");
					builder.setAutoCancel(true);
					// DEFAULT_ALL applies the system's default sound, vibration and lights.
					builder.setDefaults(Notification.DEFAULT_ALL);
					Notification notification = builder.build();
					// 发出状态通知
					mn.notify(id, notification);

					// Written after each posted reminder, even if other reminders on the Timer are
					// still pending.
					SharedPreferenceUtil.saveBoolean(NotificationPushService.this, "isNotificationServiceStarted", false);
				}
			}, when);
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (timer != null) {
			// Cancelling discards every scheduled task that has not run yet.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
