/*
 * Shows a download progress notification built from a custom layout: the constructor posts it at
 * once, proccess updates its text and bar, and finish removes it. Both calls only queue messages
 * to a main-thread handler, so they can come from a worker thread and take effect in the order
 * they were sent.
 */
package com.jalvoto.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;

public class ShowDownload {
	Context mContext;
	private Notification notification;
	private NotificationManager nm;
	private RemoteViews views;
	private File tempFile = null;
	private boolean cancelUpdate = false;
	/**
	 * notify and cancel both use this id, so the same notification is updated and later removed.
	 */
	private int notificationId = 1234;
	final int UPDATE = 0;
	final int CANCAL = 1;
	Handler mHandler;
	public ShowDownload(Context context) {
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int download_precent = msg.arg1;
				switch(msg.what) {
				case UPDATE:
					// For proccess(42) the text reads "已下载42%" and the bar sits at 42 out of a
					// maximum of 100.
					views.setTextViewText(R.id.tvProcess, "已下载" + download_precent
							+ "%");
					views.setProgressBar(R.id.pbDownload, 100, download_precent,
							false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
					break;
				case CANCAL:
					nm.cancel(notificationId);
					break;
				default:
					break;
				}
			}
		};
		mContext = context;
		init();
	}
	public void finish() {
		Message message = Message.obtain();
		message.what=CANCAL;
		message.arg1=0;
		mHandler.sendMessage(message);
	}

	public void proccess(int download_precent) {
		Message message = Message.obtain();
		message.what=UPDATE;
		message.arg1=download_precent;
		mHandler.sendMessage(message);
	}

	void init() {
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;// 图标
		notification.tickerText = mContext.getString(R.string.app_name) + "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		views = new RemoteViews(mContext.getPackageName(), R.layout.down);

		// The same views object is kept in a field, so the handler's later updates change this
		// notification in place.
		notification.contentView = views;

		nm.notify(notificationId, notification);
	}
}
