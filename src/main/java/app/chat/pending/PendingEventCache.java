/*
 * Keeps a per-contact list of pending chat events for the current account and persists the whole
 * map through UserCacheStore after every change. getInstance hands out one shared cache and
 * rebuilds it whenever ChatManager reports a different account id, so each account's events load
 * from their own store key. The constructor restores the saved map or starts empty. Writers are
 * synchronized on the cache and call save() only after they change something. getEvents returns
 * copies so callers can iterate outside the lock.
 */
package app.chat.pending;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import app.cache.SerializableFileCache;

import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingMessageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class PendingEventCache
{
	public static PendingEventCache instance;
	public String accountId;
	public UserCacheStore store;
	public HashMap<Long, ArrayList<PendingEvent>> events = new HashMap<Long, ArrayList<PendingEvent>>();

	
	synchronized public static PendingEventCache getInstance()
	{
		String accountId = ChatManager.getAccountId();
		// ObjectsCompat.equals treats two null ids as equal, so a null account id keeps reusing
		// the same instance rather than rebuilding on every call.
		if (instance == null || !ObjectsCompat.equals(instance.accountId, accountId))
			instance = new PendingEventCache(accountId);
		return instance;
	}
	
	public PendingEventCache(String accountId)
	{
		this.accountId = accountId;
		store = new UserCacheStore(accountId);
		// The stored object is cast unchecked to the map type; a null result, meaning nothing was
		// stored, falls back to an empty map.
		HashMap<Long, ArrayList<PendingEvent>> events = (HashMap<Long, ArrayList<PendingEvent>>)store.get();
		if (events == null)
			events = new HashMap<Long, ArrayList<PendingEvent>>();
		// This replaces the field initializer's map, so the loaded or fresh map is the one every
		// method shares.
		this.events = events;
	}
	
	synchronized public void addEvent(long contactId, @NonNull PendingEvent ev)
	{
		ArrayList<PendingEvent> contactEvents = events.get(contactId);
		if (contactEvents == null)
		{
			contactEvents = new ArrayList<PendingEvent>();
			events.put(contactId, contactEvents);
		}
		contactEvents.add(ev);
		// Each add rewrites the full map through the store, not just the new event.
		save();
	}
	
	synchronized public void removeEvents(long contactId, Collection<PendingEvent> rmEvents)
	{
		ArrayList<PendingEvent> contactEvents = events.get(contactId);
		// removeAll returns true only when at least one event matched, so a call that removes
		// nothing skips the save. Lists that become empty are dropped, so the map never keeps a
		// contact with zero events.
		if (contactEvents != null && contactEvents.removeAll(rmEvents))
		{
			if (contactEvents.size() == 0)
				events.remove(contactId);
			save();
		}
	}
	
	@Nullable
	public PendingEvent findEvent(long contactId, int messageId, PendingEventType type)
	{
		ArrayList<PendingEvent> contactEvents = events.get(contactId);
		if (contactEvents != null)
		{
			for (PendingEvent ev : contactEvents)
				if (ev._messageId == messageId && ev._type == type)
					return ev;
		}
		return null;
	}
	
	@NonNull
	synchronized public ArrayList<PendingEvent> getEvents(long contactId)
	{
		ArrayList<PendingEvent> result = new ArrayList<PendingEvent>();
		// A contact with no entry gets a new empty list, never null. Otherwise the caller gets a
		// copy, so changing it leaves the cached list untouched.
		if (events.get(contactId) != null)
			result = new ArrayList<PendingEvent>(events.get(contactId));
		return result;
	}
	
	@Nullable
	synchronized public PendingMessageEvent setMessageStatus(long contactId, int messageId, StreamStatus status)
	{
		// The cast assumes every send_message event is a PendingMessageEvent; any other kind here
		// would throw ClassCastException.
		PendingMessageEvent msgEv = (PendingMessageEvent) findEvent(contactId, messageId, PendingEventType.send_message);
		if (msgEv != null)
		{
			msgEv.getMessage().setStreamStatus(status);
			save();
		}
		return msgEv;
	}

	public void save()
	{
		store.set(events, true);
	}
	
	
	public static final class UserCacheStore extends SerializableFileCache
	{
		public String key;
		
		public UserCacheStore(String key)
		{
			this.key = key;
		}
		
		@Override
		public String getKey()
		{
			// The account id is part of the key, e.g. id "42" gives "pendingEvents_42"; a null id
			// gives "pendingEvents_null", following Java string concatenation.
			return "pendingEvents_" + key;
		}
		
		@Override
		public String getName()
		{
			return "pendingEventsCache";
		}
	}
}
