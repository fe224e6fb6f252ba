/*
 * Keeps one download notification and rewrites it in place. createNotification gets the manager,
 * makes a low-importance channel and a builder, and posts an ongoing bar at 0%. progressUpdate
 * reposts it with a new percentage, and completed turns it into a finished notice the user can
 * clear. createNotification must run first, since the other two methods use the manager and
 * builder it stores.
 */
package share.snap.photo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification that shows a download's progress, then that it is complete.
 */
public class NotificationHelper {
	/**
	 * Every notify call uses this id, so each one replaces the same notification rather than
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "download";
	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	public void createNotification() {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				"Downloads", NotificationManager.IMPORTANCE_LOW));
		mBuilder = new Notification.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker(mContext.getString(R.string.download_ticker))
				.setContentTitle(mContext.getString(R.string.download_ticker))
				.setContentText("0% complete")
				.setProgress(100, 0, false)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void progressUpdate(int percentageComplete) {
		// The bar's maximum is 100, so the argument is read as a percent: 40 gives "40% complete"
		// and a bar that is 40% full.
		mBuilder.setContentText(percentageComplete + "% complete").setProgress(100, percentageComplete, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void completed() {
		mBuilder.setContentTitle("Download complete").setContentText("Saved in the Snap Share folder.")
				.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false).setOngoing(false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
