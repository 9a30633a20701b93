/*
 * Builds the app's notifications and registers their Android channels. createPushBuilder and
 * createServiceBuilder return builders bound to fixed channel ids. On Android 8.0 and later those
 * ids must already exist through createNotificationChannels, or the system does not show what is
 * posted on them. buildContentNotification and buildPictureNotification then fill such a builder
 * and finish it through applyBaseStyle. The class keeps no fields; the other helpers cancel, look
 * up or format values tied to notifications using the application context.
 */
package app.analytics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivityInRecentWithSplash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.features.FeatureFlags;
import subscription.notification.SubscriptionNotifications;
import app.util2.AppUtils;
import app.util2.PendingIntents;

public final class NotificationHelper
{
	/**
	 * Builds an ongoing notification on the service channel, with the app name as title and the
	 * ticker text as body; category only sets the group key.
	 */
	@Deprecated
	public static Notification buildNotification(CharSequence tickerText, String category)
	{
		long when = System.currentTimeMillis();

		CharSequence appName = BaseApplication.get().getString(R.string.app_name);
		CharSequence text = tickerText;
		PendingIntent intent = PendingIntents.getActivityPendingIntent(0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = createServiceBuilder();
		builder.setSmallIcon(com.fenlerel.soldatra.R.drawable.notification_icon )
				.setTicker(tickerText)
				.setWhen(when)
				.setContentTitle(appName)
				.setContentIntent(intent).setGroup(category)
				.setContentText(text);

		// Runs after setSmallIcon above, so this icon is the one the notification ends up with.
		applyBaseStyle(builder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);

		Notification notification = builder.build();
		// Set on the built object because it edits the Notification's own flags field; it marks
		// the notification as an ongoing event.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	/**
	 * Registers a low-importance channel with id "backup". Channels exist only from Android 8.0
	 * (API 26), so earlier versions return at once.
	 */
	public static void createBackupChannel() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		NotificationManager manager = (NotificationManager) BaseApplication.get()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String id = "backup";
		List<NotificationChannel> channels = manager.getNotificationChannels();
		if(channels.contains(id))
			return;

		NotificationChannel channel = new NotificationChannel(id,
				BaseApplication.getStringById(com.fenlerel.soldatra.R.string.backup_notification_chanel_title),
				NotificationManager.IMPORTANCE_LOW);

		manager.createNotificationChannel(channel);

	}

	/**
	 * Reads the stored expiry time in milliseconds and formats it with the device locale's date
	 * format. When nothing is stored, the default 0 gives the date of time 0. A null format gives
	 * an empty string.
	 */
	public static String formatLastExpires() {
		long expires = SubscriptionNotifications.prefs.getLong("last_expires", 0L);
		Date expDate = new Date(expires);
		Context ctx = BaseApplication.get();
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);

		if (dateFormat != null)
			return dateFormat.format(expDate);

		return "";
	}

	public static Class getNotificationActivityClass(boolean ignoreWindowAccess)
	{
		if (ignoreWindowAccess)
		{
			return FBNotificationActivityInRecentWithSplash.class;
		}
		else
		{
			return FBNotificationActivity.class;
		}
	}

	/**
	 * Below Android 7.0 (API 24) this returns without cancelling anything.
	 */
	public static void cancelProgressNotification()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			return;

		NotificationManager man = (NotificationManager) BaseApplication.get().
				getSystemService(Context.NOTIFICATION_SERVICE);

		man.cancel(2345);
	}

	/**
	 * getActiveNotifications exists only from Android 6.0 (API 23), so earlier versions report
	 * false. Otherwise it scans the app's posted notifications for one fixed id and stops at the
	 * first match.
	 */
	public static boolean isNotificationActive()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		NotificationManager notificationManager = (NotificationManager) BaseApplication.get().
				getSystemService(Context.NOTIFICATION_SERVICE);

		StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
		if (notifications != null)
		{
			int targetNotificationId = 12345;
			for (int i = 0; i < notifications.length; i++)
			{
				if (targetNotificationId == notifications[i].getId())
					return true;
			}
		}
		return false;
	}

	public interface NotificationListener {
		void onNotification(Notification notification);
	}


    /**
     * Collects the channels and creates them in one batch at the end, deleting obsolete ids along
     * the way. Recreating an existing id keeps that channel's sound, lights and vibration as they
     * were, so changing those settings here only takes effect under a new id.
     */
    public static void createNotificationChannels(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) BaseApplication.get().
				getSystemService(Context.NOTIFICATION_SERVICE);

		List<NotificationChannel> channels = new ArrayList<>();

		NotificationChannel tempChannel = new NotificationChannel("push_notifications",
				BaseApplication.get().getString(com.fenlerel.soldatra.R.string.notification_category_all_others),
				NotificationManager.IMPORTANCE_DEFAULT);

		channels.add(tempChannel);

		// Deleting an id that does not exist has no effect, so this can repeat on every call.
		notificationManager.deleteNotificationChannel("notification_panel_title");

		tempChannel = new NotificationChannel("service_notifications",
				BaseApplication.get().getString(com.fenlerel.soldatra.R.string.service_notifications_channel_fc),
				NotificationManager.IMPORTANCE_LOW);
		channels.add(tempChannel);

		notificationManager.deleteNotificationChannel("chats_channel");	// the old version


		// With chats off, the chat channel is deleted, so turning the flag off also removes it
		// from system settings.
		if (FeatureFlags.isChatsEnabled()) {
			tempChannel = new NotificationChannel("chats_channel2",
					BaseApplication.get().getString(com.fenlerel.soldatra.R.string.chats_fragment_title),
					NotificationManager.IMPORTANCE_HIGH);
			tempChannel.enableLights(true);
			tempChannel.setLightColor(ContextCompat.getColor(BaseApplication.get(), com.fenlerel.soldatra.R.color.chat_notification_light_color));
			// The channel sound comes from this package through an android.resource URI.
			Uri soundURI = Uri.parse("android.resource://"
					+ BaseApplication.get().getPackageName() + "/2131820544");
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			tempChannel.setSound(soundURI, audioAttributes);
			tempChannel.enableVibration(true);

			channels.add(tempChannel);
		} else {
			notificationManager.deleteNotificationChannel("chats_channel2");
		}

		tempChannel = new NotificationChannel("download_quota_exceeded_channel",
				BaseApplication.get().getResources().getString(
				com.fenlerel.soldatra.R.string.download_quota_exceeded_channel_descr_string),
				NotificationManager.IMPORTANCE_HIGH);

		channels.add(tempChannel);

		// Shares its title string with the push channel, so both show under the same name in
		// system settings.
		tempChannel = new NotificationChannel("file_open_error_notifications",
				BaseApplication.get().getString(com.fenlerel.soldatra.R.string.notification_category_all_others),
				NotificationManager.IMPORTANCE_HIGH);
		channels.add(tempChannel);

		notificationManager.createNotificationChannels(channels);
	}


	/**
	 * Fills the builder with title and text, optionally adds an image, and builds the
	 * notification. It uses either a custom RemoteViews layout or the standard big-text style,
	 * depending on the device check below.
	 */
	public static Notification buildContentNotification(NotificationCompat.Builder builder, String title, String text, int toastImageId)
	{
		// The ternary binds last, so this reads (Huawei or API 24+) ? false : true. It is true
		// only on non-Huawei devices below Android 7.0. Example: a non-Huawei phone on API 23 gets
		// the custom layout, while a Huawei on API 23 or any phone on API 24 gets the standard
		// style.
		boolean showNoBackground = "huawei".equalsIgnoreCase(Build.MANUFACTURER) //check for  huawei manufactures
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? false : true;

		if (showNoBackground)
		{
			RemoteViews contentView = new RemoteViews(BaseApplication.get().getPackageName(), com.fenlerel.soldatra.R.layout.custom_notification);
			// A toastImageId of 0 or less leaves the image view untouched.
			if (toastImageId > 0)
				contentView.setImageViewResource(com.fenlerel.soldatra.R.id.notification_image, toastImageId);
			contentView.setTextViewText(com.fenlerel.soldatra.R.id.notification_title, title);
			contentView.setTextViewText(com.fenlerel.soldatra.R.id.notification_message, text);

			// The same view serves both the collapsed and the expanded state.
			builder.setContent(contentView).setCustomBigContentView(contentView);
		} else
		{
			builder.setContentTitle(title)
					.setContentText(text)
					.setStyle(new NotificationCompat.BigTextStyle()
							.setBigContentTitle(title)
							.bigText(text)
					);

			if (toastImageId > 0)
			{
				// The resource is turned into a Bitmap because setLargeIcon takes a bitmap.
				Bitmap image = AppUtils.getBitmap(toastImageId);
				builder.setLargeIcon(image);
			}
		}

		applyBaseStyle(builder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
		return builder.build();
	}

	/**
	 * Uses the same device split as buildContentNotification. The custom path gives a small
	 * collapsed layout with logo, title and message, and a larger expanded layout that adds the
	 * picture. The standard path uses BigPictureStyle, where the message becomes the summary line.
	 */
	public static Notification buildPictureNotification(NotificationCompat.Builder builder, String title, String message, Bitmap picture)
	{
		boolean showNoBackground = "huawei".equalsIgnoreCase(Build.MANUFACTURER) //check for  huawei manufactures
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? false : true;

		int layoutId = com.fenlerel.soldatra.R.layout.custom_notification_image;
		if (showNoBackground)
		{
			RemoteViews contentView = new RemoteViews(BaseApplication.get().getPackageName(), layoutId);
			contentView.setImageViewResource(com.fenlerel.soldatra.R.id.notification_image, com.fenlerel.soldatra.R.drawable.ic_logo);
			contentView.setTextViewText(com.fenlerel.soldatra.R.id.notification_title, title);
			contentView.setTextViewText(com.fenlerel.soldatra.R.id.notification_message, message);

			contentView.setImageViewBitmap(com.fenlerel.soldatra.R.id.notification_picture, picture);

			RemoteViews contentSmallView = new RemoteViews(BaseApplication.get().getPackageName(), com.fenlerel.soldatra.R.layout.custom_notification);
			contentSmallView.setImageViewResource(com.fenlerel.soldatra.R.id.notification_image, com.fenlerel.soldatra.R.drawable.ic_logo);
			contentSmallView.setTextViewText(com.fenlerel.soldatra.R.id.notification_title, title);
			contentSmallView.setTextViewText(com.fenlerel.soldatra.R.id.notification_message, message);

			builder.setContent(contentSmallView).setCustomBigContentView(contentView);
		} else
		{
			builder.setContentTitle(title)
					.setContentText(message)
					.setStyle(new NotificationCompat.BigPictureStyle()
							.setBigContentTitle(title)
							.setSummaryText(message)
							.bigPicture(picture));

			// Reached only on Huawei devices below API 24, since other devices below 24 take the
			// custom branch; these get the logo as large icon.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{
				Bitmap image = AppUtils.getBitmap(com.fenlerel.soldatra.R.drawable.ic_logo);
				builder.setLargeIcon(image);
			}
		}

		applyBaseStyle(builder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
		return builder.build();
	}

	/**
	 * The channel ids passed here must match those created in createNotificationChannels.
	 */
	public static NotificationCompat.Builder createPushBuilder()
	{
		return new NotificationCompat.Builder(BaseApplication.get(), "push_notifications");
	}

	public static NotificationCompat.Builder createServiceBuilder()
	{
		return new NotificationCompat.Builder(BaseApplication.get(), "service_notifications");
	}

	/**
	 * Sets the small icon and, from Android 7.0 (API 24), an opaque ARGB accent color. Earlier
	 * versions keep the system default color.
	 */
	public static void applyBaseStyle(NotificationCompat.Builder builder, int logoNoText)
	{
		builder.setSmallIcon(logoNoText);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			int colorOffice = 0xff2196f3;
			builder.setColor(colorOffice);
		}
	}

	/**
	 * Uses the same white logo that the build methods pass to applyBaseStyle.
	 */
	public static void applyBrandIcon(NotificationCompat.Builder builder)
	{
		applyBaseStyle(builder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
	}

}
