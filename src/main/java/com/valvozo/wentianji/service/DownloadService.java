/*
 * Runs an app-update download inside a service and shows its progress in an ongoing notification.
 * Requests arrive either as a "what" int extra on a start intent or as Messages through the
 * Messenger binder, and both go to DownloadHandler. HANDLE_UPDATE_APP starts
 * VersionUpdateManager's update unless one is already running. The listener's startUpdate posts
 * the notification and starts HANDLE_PUBLISH_NOTIFY, which redraws it from mProgress every 300 ms
 * until progress reaches 100 or isUpdate is cleared. The listener callbacks write mProgress and
 * isUpdate, and the handler loop reads them.
 */
package com.valvozo.wentianji.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.update.UpdateListener;
import com.valvozo.wentianji.update.VersionUpdateManager;
import com.valvozo.wentianji.util.MessageUtils;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final boolean DEBUG = false;

	/**
	 * Static, so it keeps its value across service instances in the same process; set in
	 * startUpdate and cleared on error or end, it blocks a second update while one runs.
	 */
	public static boolean isUpdate = false;

	/**
	 * One fixed id lets add, refresh and cancel all address the same notification.
	 */
	private static final int NOTIFY_DOWNLOAD_ID = 1000;

	/**
	 * Last percentage reported by onUpdate, read by publishNotify and the polling loop; reset to 0
	 * when each update starts.
	 */
	public int mProgress = 0;

	protected NotificationManager manager;
	protected PendingIntent contentIntent;

	private final static int HANDLE_UPDATE_APP = 0;
	private final static int HANDLE_PUBLISH_NOTIFY = 1;

	/**
	 * Delay in milliseconds between notification refreshes.
	 */
	private static final int SEND_DELAY = 300;

	private Handler mHandler;

	private Notification mDownloadNotification;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both onBind and onStartCommand route their requests through this handler.
		mHandler = new DownloadHandler();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification opens MainActivity and clears any activities above it if it is
		// already in the stack.
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients send HANDLE_UPDATE_APP or HANDLE_PUBLISH_NOTIFY as Message.what through this
		// binder.
		return new Messenger(mHandler).getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives -1, which matches no case in DownloadHandler and is dropped.
			int what = intent.getIntExtra("what", -1);
			mHandler.sendEmptyMessage(what);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateApp() {
		if (!isUpdate) {
			VersionUpdateManager.getInstance().update(DownloadService.this, new UpdateListener() {

				@Override
				public void startUpdate() {
					isUpdate = true;
					mProgress = 0;
					addNotification();
					// Starts the periodic refresh loop, which keeps going while isUpdate is true
					// and progress is below 100.
					mHandler.sendEmptyMessage(HANDLE_PUBLISH_NOTIFY);
				}

				@Override
				public void onUpdateError(int errorCode, String errorInfo) {
					MessageUtils.showSimpleMessage(getApplicationContext(), R.string.download_failed);
					// Clearing the flag allows a later HANDLE_UPDATE_APP to retry, and the next
					// poll tick then removes the notification.
					isUpdate = false;
				}

				@Override
				public void onUpdate(Integer... progress) {
					// Only the first value is used; the loop treats 100 as done.
					mProgress = progress[0];
				}

				@Override
				public void endUpdate(String filePath) {
					// Removes the notification at once; the next poll tick then finds isUpdate
					// false and stops rescheduling.
					manager.cancel(NOTIFY_DOWNLOAD_ID);
					isUpdate = false;
				}

			});
		}
	}

	/**
	 * Rebuilds the text from the current mProgress, e.g. 42 is formatted as "42", and reposts
	 * under the same id so the shown notification is replaced; does nothing before addNotification
	 * has built it.
	 */
	private void publishNotify() {
		if (mDownloadNotification != null) {
			CharSequence contentTitle = getResources().getString(R.string.app_download_title);
			CharSequence contentText = getResources().getString(R.string.download_progress, mProgress + "");
			mDownloadNotification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
			manager.notify(NOTIFY_DOWNLOAD_ID, mDownloadNotification);
		}
	}

	@SuppressLint("NewApi")
	private void addNotification() {
		// Clears any leftover notification with this id before posting a fresh one.
		manager.cancel(NOTIFY_DOWNLOAD_ID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mDownloadNotification = new Notification.Builder(DownloadService.this).setSmallIcon(R.drawable.icon_launcher)
					.setTicker(getResources().getString(R.string.app_download_ticker))
					.setContentTitle(getResources().getString(R.string.app_download_title)).setAutoCancel(false)
					.setContentText(getResources().getString(R.string.download_progress, "0"))
					.setContentIntent(contentIntent).setOngoing(true).build();
			// Ongoing plus no-clear keeps the user from dismissing it while the download runs.
			mDownloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mDownloadNotification.flags |= Notification.FLAG_NO_CLEAR;
			mDownloadNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			mDownloadNotification.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			mDownloadNotification = new Notification(R.drawable.icon_launcher, getResources().getString(R.string.app_download_ticker),
					System.currentTimeMillis());
			mDownloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mDownloadNotification.flags |= Notification.FLAG_NO_CLEAR;
			mDownloadNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			mDownloadNotification.defaults = Notification.DEFAULT_LIGHTS;
			mDownloadNotification.ledOnMS = 5000;
			CharSequence contentTitle = getResources().getString(R.string.app_download_title);
			CharSequence contentText = getResources().getString(R.string.download_progress, "0");
			mDownloadNotification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		}
		// Posted with progress "0"; publishNotify updates it from here on.
		manager.notify(NOTIFY_DOWNLOAD_ID, mDownloadNotification);
	}

	private class DownloadHandler extends Handler {

		public void handleMessage(Message msg) {// 处理消息的方法
			switch (msg.what) {
			case HANDLE_UPDATE_APP:
				updateApp();
				break;
			case HANDLE_PUBLISH_NOTIFY:
				// Reschedules only while running and below 100; otherwise queued refreshes are
				// dropped and the notification removed, e.g. progress 100 ends the loop even
				// before endUpdate arrives.
				if (mProgress < 100 && isUpdate) {
					publishNotify();
					sendEmptyMessageDelayed(HANDLE_PUBLISH_NOTIFY, SEND_DELAY);
				} else {
					removeMessages(HANDLE_PUBLISH_NOTIFY);
					manager.cancel(NOTIFY_DOWNLOAD_ID);
				}
				break;
			}

		}

	}

}
