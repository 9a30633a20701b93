/*
 * Models a push request body as a Jackson-mapped bean and sends it over HTTP. send passes the
 * entrypoint URL, headers built from the API key and customPushHeaders, and the message to
 * Util.post. The Object overload of post turns the message into JSON with the shared mapper and
 * hands the text to the String overload, which does the POST. Replies with status 500..505 come
 * back as RetryException, and send answers each one with a one-second pause and another attempt,
 * up to MAX_SEND_RETRIES attempts in all. duplicate, forRegistrationIds and forTopic build copies
 * aimed at other recipients that share references with the source.
 */
package com.fenlerel.connect.common.push;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenlerel.connect.common.io.RetryException;
import com.fenlerel.connect.common.util.Initializer;
import com.fenlerel.connect.common.util.UtilLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessage {
	
	/**
	 * Static HTTP and JSON helpers; the shared mapper field is null until initMapper runs, and the
	 * Object overload of post needs it.
	 */
	public static class Util {
		private static ObjectMapper mapper;

		static {
			// The mapper is built by this callback, not directly in the block, so it exists only
			// once Initializer invokes vcall or initMapper is called.
			Initializer.init("PushMessage.Util", new Initializer.VoidCallback() {
				@Override
				public void vcall() {
					initMapper();
				}
			});
		}
		

		/**
		 * Joins name=value pairs with & in the map's key order; only values are URL-encoded as
		 * UTF-8, and a null value leaves just "name=". Example: {a: "x y", b: null} gives
		 * "a=x+y&b=", and an empty map gives an empty string.
		 */
		private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder();
			for (String name : params.keySet()) {
				String value = params.get(name);
				sb.append(sb.length() == 0 ? "" : "&")
				.append(name).append("=");
				if (value != null) {
					sb.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			return sb.toString();
		}

		/**
		 * Builds a fresh mapper and assigns it only after configuring it. Null-valued map entries,
		 * such as nulls in data, are left out of the JSON, and unknown properties are ignored when
		 * reading.
		 */
		private static void configureMapper() {
			ObjectMapper om = new ObjectMapper();
			om.configure(
					SerializationFeature.WRITE_NULL_MAP_VALUES, false);
			om.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper = om;
		}


		/**
		 * A Map<String,String> argument resolves to this overload, not the Object one, so it is
		 * form-encoded rather than turned into JSON.
		 */
		public static String post(String url, Map<String, String> headers, Map<String, String> params) throws Throwable {
			return post(url, headers, encode(params));
		}


		/**
		 * Requires initMapper to have run, since mapper is otherwise null.
		 */
		private static String post(String url, Map<String, String> headers, Object value) throws IOException, RetryException {
			return post(url, headers, mapper.writeValueAsString(value));
		}

		private static String post(String url, Map<String, String> headers, String content) throws IOException, RetryException {
			UtilLogger.log("post data length", content==null ? "" : content.getBytes().length);
			// Firebase Performance Monitoring wraps the connection so the request is recorded as a
			// network trace.
			HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			// Set after the default Content-Type, so a caller header of the same name replaces it.
			for (String key : headers.keySet()) {
				conn.setRequestProperty (key, headers.get(key));
			}
			try {
				OutputStream os = conn.getOutputStream();
				os.write(content.getBytes("UTF-8"));
				os.close();
				StringBuilder sb = new StringBuilder();
				// getInputStream throws for statuses of 400 and above, which moves control to the
				// catch block where the status is inspected.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				for (;;) {
					String line = br.readLine();
					if (line != null) {
						// readLine strips line terminators, so a multi-line reply is joined with
						// no newlines.
						sb.append(line);
					} else {
						break;
					}
				}
				br.close();
				return sb.toString();
			} catch (Throwable ex) {
				// server errors 500..505 are worth retrying
				int code = conn.getResponseCode();
				// If getResponseCode finds no response, it throws its own IOException, which
				// escapes in place of the original failure.
				if (code >= 500 && code <= 505) {
					throw new RetryException(code);
				}
				throw ex;
			}
		}

		public static void initMapper() {
			configureMapper();
		}


	};
	
	/**
	 * Counts total attempts in send, not retries after the first: at most five calls to post.
	 */
	public static final int MAX_SEND_RETRIES = 5;
	
	@JsonProperty("to")
	@PushMessageDoc({"The value must be a registration token, notification key, or topic.",
		"This parameter specifies the recipient of a message.",
	"Required, string"})
	private String to;

	@JsonProperty("registration_ids")
	@PushMessageDoc(value = {"This parameter specifies a list of devices (registration tokens, or IDs) receiving a multicast message. It must contain at least 1 and at most 1000 registration tokens.",
	"Use this parameter only for multicast messaging, not for single recipients. Multicast messages (sending to more than 1 registration tokens) are allowed using HTTP JSON format only."}, dontUse=true)
	private List<String> registrationIds;

	@JsonProperty("collapse_key")
	@PushMessageDoc({"This parameter identifies a group of messages (e.g., with collapse_key: \"Updates Available\") that can be collapsed, so that only the last message gets sent when delivery can be resumed. This is intended to avoid sending too many of the same messages when the device comes back online or becomes active (see delay_while_idle).",
		"Note that there is no guarantee of the order in which messages get sent.",
	"Note: A maximum of 4 different collapse keys is allowed at any given time. This means a GCM connection server can simultaneously store 4 different send-to-sync messages per client app. If you exceed this number, there is no guarantee which 4 collapse keys the GCM connection server will keep."})
	private String collapseKey;

	/**
	 * Defaults to high, so a message that never calls setPriority is sent with high priority.
	 */
	@PushMessageDoc({"Sets the priority of the message. Valid values are \"normal\" and \"high.\" On iOS, these correspond to APNs priority 5 and 10.",
		"By default, messages are sent with normal priority. Normal priority optimizes the client app's battery consumption, and should be used unless immediate delivery is required. For messages with normal priority, the app may receive the message with unspecified delay.",
		"When a message is sent with high priority, it is sent immediately, and the app can wake a sleeping device and open a network connection to your server.",
	"For more information, see Setting the priority of a message."})
	private Priority priority = Priority.high;

	/**
	 * Defaults to true, so content_available appears in every new message's JSON unless it is set
	 * to null.
	 */
	@JsonProperty("content_available")
	@PushMessageDoc({"On iOS, use this field to represent content-available in the APNS payload. When a notification or message is sent and this is set to true, an inactive client app is awoken.",
		"On Android, data messages wake the app by default.",
	"On Chrome, currently not supported."})
	private Boolean contentAvailable=true;

	@JsonProperty("delay_while_idle")
	@PushMessageDoc({"When this parameter is set to true, it indicates that the message should not be sent until the device becomes active.",
	"The default value is false."})
	private Boolean delayWhileIdle;

	@JsonProperty("time_to_live")
	@PushMessageDoc({"This parameter specifies how long (in seconds) the message should be kept in GCM storage if the device is offline. ",
		"The maximum time to live supported is 4 weeks, and the default value is 4 weeks. For more information, see Setting the lifespan of a message."})
	private Integer timeToLive;

	@PushMessageDoc({"This parameter specifies the package name of the application where the registration tokens must match in order to receive the message."})
	private String name;


	@JsonProperty("dry_run")
	@PushMessageDoc({"This parameter, when set to true, allows developers to test a request without actually sending a message.",
	"The default value is false."})
	private Boolean dryRun;

	@PushMessageDoc({"This parameter specifies the predefined, user-visible key-value pairs of the notification payload. "})
	private PushMessageNotification notification;


	@PushMessageDoc({"This parameter specifies the custom key-value pairs of the message's payload.",
		"For example, with data:{\"score\":\"3x1\"}:",
		"On Android, this would result in an intent extra named score with the string value 3x1.",
		"On iOS, if the message is sent via APNS, it represents the custom data fields. If it is sent via GCM connection server, it would be represented as key value dictionary in AppDelegate application:didReceiveRemoteNotification:.",
		"The key should not be a reserved word (\"from\" or any word starting with \"google\" or \"gcm\"). Do not use any of the words defined in this table (such as collapse_key).",
		"Values in string types are recommended. You have to convert values in objects or other non-string data types (e.g., integers or booleans) to string."})
	private Map<String,?> data;

	/**
	 * Only RetryException leads to another attempt; other IOExceptions from post leave at once. An
	 * interrupted sleep is only logged, and the loop carries on. Example: four 503 replies
	 * followed by a 200 return the fifth response body after about four seconds of waiting; five
	 * 503 replies end in the IOException.
	 */
	public static String send(PushMessageEntrypoint entrypoint, PushMessage pm) throws IOException {
		int failCounter=0;
		while (failCounter<MAX_SEND_RETRIES){
			try {
				// Passing pm selects the Object overload, so the message goes out as JSON without
				// its @JsonIgnore fields. customPushHeaders goes to PushMessageHeaders, whose
				// entries post sets as request headers.
				return Util.post(entrypoint.getUrl(), new PushMessageHeaders(entrypoint.getApiKey(), pm.customPushHeaders), pm);
			} catch (RetryException e) {
				try {
					UtilLogger.log("RetryException, response code:",e.getCode());
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					UtilLogger.log(e2);
				}
			}
			failCounter++;
		}
		throw new IOException("Error sending push message!");
	}

	/**
	 * The message text becomes the notification body, and PushMessageNotification.simple also sets
	 * a fixed click action. to goes through setTo, so a comma-separated value gives a multicast
	 * message.
	 */
	public static PushMessage simple(String to, String title, String subtitle, String message, Map<String,?> data){
		PushMessage pm = new PushMessage();
		pm.setNotification(PushMessageNotification.simple(title, subtitle, message));
		pm.setTo(to);
		pm.setData(data);
		return pm;
	}

	/**
	 * Shallow copy: data, notification and the registration list are shared with the original, so
	 * changing them affects both. uniqueMessageId and customPushHeaders are not copied, so a
	 * duplicate is sent without custom headers unless addCustomHeaders is called on it.
	 */
	public PushMessage duplicate(){

		PushMessage pushMessage = new PushMessage();
		pushMessage.setTo(getTo());
		pushMessage.setData(getData());
		pushMessage.setTimeToLive(getTimeToLive());
		pushMessage.setCollapseKey(getCollapseKey());
		pushMessage.setContentAvailable(isContentAvailable());
		pushMessage.setDelayWhileIdle(getDelayWhileIdle());
		pushMessage.setDryRun(getDryRun());
		pushMessage.setName(getName());
		pushMessage.setNotification(getNotification());
		pushMessage.setPriority(getPriority());
		pushMessage.setRegistrationIds(getRegistrationIds());

		return pushMessage;
	}

	/**
	 * One id becomes the single to value and the list is cleared; any other count, an empty list
	 * included, becomes a multicast list and to is cleared. Example: [a] gives to=a, while [a, b]
	 * gives registrationIds [a, b] and to=null. A null list throws NullPointerException.
	 */
	public PushMessage forRegistrationIds(List<String> registrationIds) {
		PushMessage pm = duplicate();
		if (registrationIds.size() == 1) {
			pm.setRegistrationIds(null);
			pm.setTo(registrationIds.get(0));
		} else {
			pm.setRegistrationIds(registrationIds);
			pm.setTo(null);
		}
		return pm;
	}

	public PushMessage forTopic(String topic) {
		PushMessage pm = duplicate();
		pm.setRegistrationIds(null);
		pm.setTo(topic);
		return pm;
	}


	public PushMessage() {

	}

	/**
	 * A comma switches to multicast, so "a,b" becomes registration ids [a, b] with no trimming. In
	 * that case this.to is cleared. Null and comma-free values are stored as
	 * they are.
	 */
	public void setTo(String to) {
		if (to != null && to.contains(",")) {
			// Arrays.asList returns a fixed-size list, so a later add or remove on registrationIds
			// throws UnsupportedOperationException.
			setRegistrationIds(Arrays.asList(to.split(",")));
			this.to = null;
		} else {
			this.to = to;
		}
	}

	@JsonIgnore
	private String uniqueMessageId;

	/**
	 * Kept out of the JSON body and null until addCustomHeaders runs; send passes it to
	 * PushMessageHeaders.
	 */
	private @JsonIgnore
	Map<String,String> customPushHeaders;

	/**
	 * Adds the entries to the message's data payload, replacing entries of the same key. The data
	 * map is copied first, since simple may have been given a shared or unmodifiable map.
	 */
	public void addCustomData(Map<String, String> customData) {
		// A null customData makes putAll throw. An empty one still sets data to a new HashMap, so
		// data that was null becomes an empty map.
		Map<String, Object> merged = data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data);
		merged.putAll(customData);
		data = merged;
	}

	/**
	 * Replaces any earlier custom headers with one apns-push-type entry: "background" when
	 * excludeNtf is true, otherwise "alert, background".
	 */
	public void addCustomHeaders(final boolean excludeNtf){
		customPushHeaders = new HashMap<String, String>(){{
			put("apns-push-type", excludeNtf ? "background" : "alert, background");
		}};
	}

	public String getCollapseKey() {
		return collapseKey;
	}
	public Map<String, ?> getData() {
		return data;
	}
	public Boolean getDelayWhileIdle() {
		return delayWhileIdle;
	}

	public Boolean getDryRun() {
		return dryRun;
	}
	public String getName() {
		return name;
	}

	public PushMessageNotification getNotification() {
		return notification;
	}
	public Priority getPriority() {
		return priority;
	}

	public List<String> getRegistrationIds() {
		return registrationIds;
	}

	public Integer getTimeToLive() {
		return timeToLive;
	}
	public String getTo() {
		return to;
	}

	public String getUniqueMessageId() {
		return uniqueMessageId;
	}


	public Boolean isContentAvailable() {
		return contentAvailable;
	}


	public void setCollapseKey(String collapseKey) {
		this.collapseKey = collapseKey;
	}


	public void setContentAvailable(Boolean contentAvailable) {
		this.contentAvailable = contentAvailable;
	}


	public void setData(Map<String, ?> data) {
		this.data = data;
	}


	public void setDelayWhileIdle(Boolean delayWhileIdle) {
		this.delayWhileIdle = delayWhileIdle;
	}


	public void setDryRun(Boolean dryRun) {
		this.dryRun = dryRun;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setNotification(PushMessageNotification notification) {
		this.notification = notification;
	}


	public void setPriority(Priority priority) {
		this.priority = priority;
	}


	public void setRegistrationIds(List<String> registrationIds) {
		this.registrationIds = registrationIds;
	}


	public void setTimeToLive(Integer timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void setUniqueMessageId(String uniqueMessageId) {
		this.uniqueMessageId = uniqueMessageId;
	}
	


}
