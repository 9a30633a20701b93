package com.fenlerel.connect.common.push;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PushMessageNotification {
	/**
	 * Sets only title, subtitle, body and click_action, with message used as the body.
	 * click_action is always the fixed value below. Every other field, icon included, stays null.
	 */
	public static PushMessageNotification simple(String title, String subtitle, String message) {
		PushMessageNotification pmn = new PushMessageNotification();
		pmn.setTitle(title);
		pmn.setBody(message);
		pmn.setSubtitle(subtitle);
		pmn.setClickAction("ms-dismiss-category");
		return pmn;
	}

	/**
	 * Declared as a string, so the badge value is sent quoted rather than as a number.
	 */
	@PushMessageDoc({
		"iOS\tOptional, string\tIndicates the badge on client app home icon."
	})
	private String badge;

	@PushMessageDoc({
		"Android, iOS\tOptional, string\tIndicates notification body text."
	})
	private String body;

	/**
	 * Jackson writes this List as a JSON array of strings.
	 */
	@JsonProperty("body_loc_args")
	@PushMessageDoc({
		"Android, iOS\tOptional, JSON array as string",
		"Indicates the string value to replace format specifiers in body string for localization.",
		"On iOS, this corresponds to \"loc-args\" in APNS payload.",
		"On Android, these are the format arguments for the string resource. For more information, see Formatting strings."
	})
	private List<String> bodyLocArgs;

	@JsonProperty("body_loc_key")
	@PushMessageDoc({
		"Android, iOS\tOptional, string",
		"Indicates the key to the body string for localization.",
		"On iOS, this corresponds to \"loc-key\" in APNS payload.",
		"On Android, use the key in the app's string resources when populating this value."
	})
	private String bodyLocKey;

	/**
	 * The action associated with a user click on the notification.
	 * 
	 * If specified, an activity with a matching intent filter is launched.
	 * 
	 * For iOS, corresponds to category in APNS payload
	 */
	@JsonProperty("click_action")
	@PushMessageDoc({
		"Android, iOS\tOptional, string",
		"The action associated with a user click on the notification.",
		"On Android, if this is set, an activity with a matching intent filter is launched when user clicks the notification.",
		"If set on iOS, corresponds to category in APNS payload."
	})
	private String clickAction;


	/**
	 * Indicates color of the icon, expressed in #rrggbb format
	 */
	@PushMessageDoc({
		"Android\tOptional, string\tIndicates color of the icon, expressed in #rrggbb format"
	})
	private String color;

	/**
	 * Android	Required, string	Indicates notification icon. On Android: sets value to myicon for drawable resource myicon.
	 */
	@PushMessageDoc({
		"Android\tRequired, string\tIndicates notification icon. On Android: sets value to myicon for drawable resource myicon."
	})
	private String icon;
	
	
	@PushMessageDoc({
		"Android, iOS\tOptional, string",
		"Indicates a sound to play when the device receives the notification. Supports default, or the filename of a sound resource bundled in the app.",
		"Android sound files must reside in /res/raw/, while iOS sound files can be in the main bundle of the client app or in the Library/Sounds folder of the app\u00e2\u20ac\u2122s data container. See the iOS Developer Library for more information."
	})
	private String sound;

	/**
	 * Indicates notification title. This field is not visible on iOS phones and tablets.
	 */
	@PushMessageDoc({
		"Android, iOS (Watch)\tRequired (Android), Optional (iOS), string\tIndicates notification title. This field is not visible on iOS phones and tablets."
	})
	private String subtitle;

	/**
	 * Indicates whether each notification message results in a new entry on the notification center on Android. If not set, each request creates a new notification. If set, and a notification with the same tag is already being shown, the new notification replaces the existing one in notification center.
	 */
	@PushMessageDoc({
		"Android\tOptional, string\tIndicates whether each notification message results in a new entry on the notification center on Android. If not set, each request creates a new notification. If set, and a notification with the same tag is already being shown, the new notification replaces the existing one in notification center."
	})
	private String tag;

	/**
	 * Indicates notification title. This field is not visible on iOS phones and tablets.
	 */
	@PushMessageDoc({
	"Android, iOS (Watch)\tRequired (Android), Optional (iOS), string\tIndicates notification title. This field is not visible on iOS phones and tablets."})
	private String title;

	/**
	 * Written as a JSON array, the same as body_loc_args.
	 */
	@JsonProperty("title_loc_args")
	@PushMessageDoc({
		"Android, iOS\tOptional, JSON array as string",
		"Indicates the string value to replace format specifiers in title string for localization.",
		"On iOS, this corresponds to \"title-loc-args\" in APNS payload.",
		"On Android, these are the format arguments for the string resource. For more information, see Formatting strings."
	})
	private List<String> titleLocArgs;

	@JsonProperty("title_loc_key")
	@PushMessageDoc({
		"Android, iOS\tOptional, string",
		"Indicates the key to the title string for localization.",
		"On iOS, this corresponds to \"title-loc-key\" in APNS payload.",
		"On Android, use the key in the app's string resources when populating this value."
	})
	private String titleLocKey;


	public String getBadge() {
		return badge;
	}


	public String getBody() {
		return body;
	}

	public List<String> getBodyLocArgs() {
		return bodyLocArgs;
	}
	public String getBodyLocKey() {
		return bodyLocKey;
	}
	public String getClickAction() {
		return clickAction;
	}

	public String getColor() {
		return color;
	}

	public String getIcon() {
		return icon;
	}
	


	public String getSound() {
		return sound;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTag() {
		return tag;
	}
	


	public String getTitle() {
		return title;
	}

	public List<String> getTitleLocArgs() {
		return titleLocArgs;
	}

	public String getTitleLocKey() {
		return titleLocKey;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBodyLocArgs(List<String> bodyLocArgs) {
		this.bodyLocArgs = bodyLocArgs;
	}

	public void setBodyLocKey(String bodyLocKey) {
		this.bodyLocKey = bodyLocKey;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	
	
	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleLocArgs(List<String> titleLocArgs) {
		this.titleLocArgs = titleLocArgs;
	}

	public void setTitleLocKey(String titleLocKey) {
		this.titleLocKey = titleLocKey;
	}
}
