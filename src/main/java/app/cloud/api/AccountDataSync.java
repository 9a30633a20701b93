/*
 * Keeps account key/value settings in a local preferences store and syncs them both ways with the
 * server's Storage service. update loads the server list and hands it to syncData, which compares
 * update times key by key. The side that lacks a value or holds the older one receives the other
 * side's value. Local changes go to the server as one batch through sendActions, whose callback
 * re-stamps the sent keys with the server's time. SyncEditor writes locally and, when built with
 * syncOnCommit set, pushes its recorded set/remove actions after commit.
 */
package app.cloud.api;

import static app.connect.ConnectLog.log;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import connectcore.ConnectUser;
import app.entries.PurchaseUtils;
import app.prefs.PreferenceStore;
import app.remote.ApiCall;
import app.remote.ApiResult;
import app.remote.ResultCallback;
import prefs.PrefsStore;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AccountDataSync extends PreferenceStore.SharedPreferencesStore {
	/**
	 * Signed-in user used to make server calls; when null, update and sendActions do nothing.
	 */
	public ConnectUser storage;
	public ConnectManager connectClient;

	public AccountDataSync(ConnectManager connectClient, ConnectUser storage, String name) {
		super(name);
		this.connectClient = connectClient;
		this.storage = storage;
	}


	public abstract ApiCall<Long> sendBatch(List<Storage.Action> actions);

	/**
	 * Backed by the Storage service; the local store is named after the account id.
	 */
	public static final class ApiDataSync extends AccountDataSync {
		public ApiDataSync(ConnectManager connectClient) {
			super(connectClient, connectClient.getUser(), connectClient.getAccountId());
		}

		@Override
		public final ApiCall<Long> sendBatch(List<Storage.Action> actions) {
			// The Long result is the server timestamp that sendActions writes onto each sent key.
			return storage.makeCall(storage.platform.getService(Storage.class).batchUpdate(new Storage.ActionsBatch(actions)));
		}

		@Override
		public final ApiCall<List<AccountData>> loadAccounts() {
			return storage.makeCall(storage.platform.getService(Storage.class).batchLoad(null));
		}

		public ApiDataSync(ConnectManager connectClient, ConnectUser storage, String name) {
			super(connectClient, null, null);
		}
	}

	@Override
	public final void update(final boolean warnOnFailure, final boolean isLoginTaskRunning, @Nullable final String loginResultDescription) {
		log("connect data sync ...");
		if (storage == null)  {
			log("no user found - will not sync data");
			return;
		}
		log("start remote sync call");
		loadAccounts().dispatch(new ResultCallback<List<AccountData>>() {
			@Override
			public final void onResult(ApiResult<List<AccountData>> result) {
				log("remote call finished", result.isSuccess());
				if (!result.isSuccess()) {
					log("data fetch failed.");
					BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent(PurchaseUtils.getSyncCompleteAction()));
					if (warnOnFailure) {
						Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.activation_error), Toast.LENGTH_SHORT).show();
					}
					return;
				}

				List<AccountData> values = result.value;
				syncData(warnOnFailure, isLoginTaskRunning, loginResultDescription, values);
			}

			@Override
			public final boolean isReady() {
				return true;
			}
		});
	}

	public abstract ApiCall<List<AccountData>> loadAccounts();

	@Override
	public final PreferenceStore.Editor edit() {
		// Editors handed out here push their changes to the server on commit.
		return new SyncEditor(true);
	}

	/**
	 * A null list skips merging but still fires loginSyncComplete and the sync-complete broadcast.
	 * It then shows the failure toast instead of recording a last-sync time.
	 */
	protected void syncData(boolean warnOnFailure, boolean isLoginTaskRunning, @Nullable String loginResultDescription, List<AccountData> values) {
		if (values == null) {
			log("server values are null");
		} else {
			log("server values are ", values.size());

			Set<String> keys = getKeys();
			// Snapshot of every local key with its value and update time, in the same shape as the
			// server list so both can be keyed by name.
			ArrayList<AccountData> clientData = new ArrayList<>();
			for (String key : keys) {
				CachedValue value = getValue(key);
				clientData.add(new AccountData(key, value.value, value.updated));
			}

			Map<String, AccountData> serverValues = AccountData.convertToMap(values);
			Map<String, AccountData> clientValues = AccountData.convertToMap(clientData);

			log("items found on server:", serverValues.keySet());
			log("items found on client:", clientValues.keySet());

			// Union of keys from both sides, so a key present on only one side is still copied to
			// the other.
			HashSet<String> keysToSync = new HashSet<>();
			keysToSync.addAll(serverValues.keySet());
			keysToSync.addAll(clientValues.keySet());

			// syncOnCommit is false, so values copied from the server are not sent back to it on
			// commit.
			SyncEditor clientEdit = new SyncEditor(false);
			ArrayList<Storage.Action> actions = new ArrayList<>();
			HashSet<String> updatedValues = new HashSet<>();

			for (String key : keysToSync) {
				AccountData serverOne = serverValues.get(key);
				AccountData clientOne = clientValues.get(key);

				String serverStr = serverOne == null ? null : serverOne.getValue();
				String clientStr = clientOne == null ? null : clientOne.getValue();

				if (serverOne == null && clientOne == null) {
					continue;
				}

				// the side that is missing the value or holds the older one gets updated
				boolean updateOnServer = serverOne == null
						|| (clientOne != null && serverOne.getUpdated().getTime() < clientOne.getUpdated().getTime());
				boolean updateOnClient = clientOne == null
						|| (serverOne != null && clientOne.getUpdated().getTime() < serverOne.getUpdated().getTime());

				log("sync", key, "updateOnServer", updateOnServer, "updateOnClient", updateOnClient);

				if (updateOnClient) {
					DialogUtils.resolveConflict(serverStr, clientStr);
				}

				if (updateOnServer) {
					// clientOne is non-null here: either serverOne is null, and the both-null case
					// was skipped above, or clientOne was checked.
					actions.add(new Storage.Action(clientOne.getKey(), clientOne.getValue(), Storage.ActionType.set));
				}

				if (updateOnClient) {
					// The server's update time is kept, so the next sync sees both sides as equal.
					clientEdit.putValue(serverOne.getKey(), serverOne.getValue(), serverOne.getUpdated().getTime());
					boolean processed = DialogUtils.resolveConflict(serverStr, clientStr);
					if (!processed) {
						// Keys whose conflict the dialog did not resolve are reported to listeners
						// in the dataChanged event below.
						updatedValues.add(key);
					}
				}
			}

			if (!actions.isEmpty()) {
				sendActions(actions);
			}

			clientEdit.commit();

			log("changed values are", updatedValues);

			log("values changed after sync", updatedValues);
			if (!updatedValues.isEmpty()) {
				connectClient.dispatchEvent(ConnectEvent.Type.dataChanged, updatedValues, null);
			}
		}

		if (isLoginTaskRunning) {
			connectClient.dispatchEvent(ConnectEvent.Type.loginSyncComplete, loginResultDescription, null);
		}

		if (values != null) {
			// Last-sync time is stored per account, under a key built from the account id.
			PrefsStore.putLong(PrefsStore.getPreferences("lastSyncPreference"),
					new StringBuilder("lastPreferenceKey").append(connectClient.getAccountId()).toString(),
					System.currentTimeMillis());
		} else {
			if (warnOnFailure) {
				Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.activation_error), Toast.LENGTH_SHORT).show();
			}
		}
		// Sent on both the success and the null-list paths.
		BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent(PurchaseUtils.getSyncCompleteAction()));
	}

	/**
	 * On a successful batch with a timestamp, each sent key is re-stamped, so the server and
	 * client times agree. A failed call leaves local data as it was.
	 */
	public final void sendActions(final List<Storage.Action> actions) {
		if (storage == null) {
			return;
		}
		log("will send actions to server", actions);
		sendBatch(actions).dispatch(new ResultCallback<Long>() {
			@Override
			public final void onResult(ApiResult<Long> result) {
				log("batch update result: ", result.isSuccess());
				if (result.isSuccess() && result.value != null) {
					log("updateTimestamps", result.value);
					SyncEditor clientEdit = new AccountDataSync.SyncEditor(false);

					long timestamp = result.value;
					for (Storage.Action action : actions) {
						String key = action.getKey();
						String data = action.getData();

						// Despite the name, this is the current local value, read after the server
						// replied.
						CachedValue serverValue = AccountDataSync.this.getValue(key);

						if (serverValue == null) {
							continue;
						}

						String serverStr = serverValue.value;
						if (serverStr == null) {
							if (data == null) {
								clientEdit.putValue(key, null, timestamp);
								continue;
							}
						} else if (serverStr.equals(data)) {
							clientEdit.putValue(key, data, timestamp);
							continue;
						}

						// The key changed locally while the batch was in flight. The newer local
						// value is kept and stamped later than the server's copy, so it wins the
						// next sync; it is not queued again. Example: server 1000, local 900,
						// giving 1001.
						clientEdit.putValue(key, serverStr, Math.max(serverValue.updated.getTime(), timestamp + 1), false);
					}
					clientEdit.commit();
				}
			}

			@Override
			public final boolean isReady() {
				return true;
			}
		});
	}

	public final class SyncEditor extends PreferencesEditor {
		public boolean syncOnCommit;
		/**
		 * Actions gathered by this editor; only commit sends them.
		 */
		public ArrayList<Storage.Action> pendingActions = new ArrayList<>();
		/**
		 * Set only when an action is recorded, so commits with no real change send nothing.
		 */
		public boolean hasChanges;

		public SyncEditor(boolean syncOnCommit) {
			super();
			this.syncOnCommit = syncOnCommit;
		}

		@Override
		public final PreferenceStore.Editor removeKey(String key) {
			// Recorded even if the key does not exist locally.
			pendingActions.add(new Storage.Action(key, null, Storage.ActionType.remove));
			hasChanges = true;
			editor.remove(key);
			return this;
		}

		@Override
		public final PreferenceStore.Editor putValue(String name, String value, long timestamp) {
			return putValue(name, value, timestamp, true);
		}

		/**
		 * Null-to-null and same value with the same stamp are no-ops. The same value with a new
		 * stamp is stored without an action. A different value is stored and, when addAction is
		 * true, queued as a set action.
		 */
		public final PreferenceStore.Editor putValue(String name, String value, long timestamp, boolean addAction) {
			CachedValue current = AccountDataSync.this.getValue(name);

			String strValue = current == null ? null : current.value;
			if (strValue == null && value == null) {
				return this;
			} else if (strValue != null && strValue.equals(value)) {
				if (current.updated.getTime() == timestamp) {
					return this;
				}

				super.putValue(name, value, timestamp);
			} else {
				if (addAction) {
					pendingActions.add(new Storage.Action(name, value, Storage.ActionType.set));
					hasChanges = true;
				}
				super.putValue(name, value, timestamp);
			}
			return this;
		}

		@Override
		public final void commit() {
			// The local write happens first; the server push runs only if something changed, this
			// editor syncs on commit and the client has sync enabled.
			super.commit();
			if (hasChanges && syncOnCommit && connectClient.isSyncEnabled()) {
				sendActions(pendingActions);
			}
		}
	}

}
