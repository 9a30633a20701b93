// Stands in for the chats (groups) of the maker's servers: groups between the accounts that the
// server keeps, their messages and events, the files shared into them (their members may then
// read those files: "shared with me"), muting, hiding, clearing and blocking. Kept in
// <data dir>/chats.json.
package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupEventsList;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ChatStore implements FileStore.Sharing {

    public static final class Member {
        public long joined;
        public long seen;
        public long muted;
        public long hidden;
        public long cleared;
    }

    public static final class SharedFile {
        public String owner;
        public String key;
        public String access;
        public String by;
        public long date;
    }

    public static final class Event {
        public long id;
        public String account;
        public GroupEventType type;
        public long date;
        public String message;
        public List<String> accounts = new ArrayList<>();
        public List<SharedFile> files = new ArrayList<>();
    }

    public static final class Group {
        public long id;
        public long created;
        public boolean personal;
        public String creator;
        public String name;
        public String photo;
        public Map<String, Member> members = new LinkedHashMap<>();
        public List<Event> events = new ArrayList<>();
        public List<SharedFile> files = new ArrayList<>();
    }

    public static final class State {
        public long nextGroup = 1;
        public long nextEvent = 1;
        public Map<Long, Group> groups = new LinkedHashMap<>();
    }

    private final File file;
    private final ObjectMapper json = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final AccountStore accounts;
    private final FileStore files;
    State state = new State();

    ChatStore(File dataDir, AccountStore accounts, FileStore files) throws IOException {
        this.file = new File(dataDir, "chats.json");
        this.accounts = accounts;
        this.files = files;
        if (file.exists()) {
            state = json.readValue(file, State.class);
        }
    }

    private void save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            json.writeValue(tmp, state);
            java.nio.file.Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    // ---- sharing through chats

    @Override
    public synchronized String access(String requester, String owner, List<String> keys) {
        String access = null;
        for (Group g : state.groups.values()) {
            if (!g.members.containsKey(requester)) {
                continue;
            }
            for (SharedFile f : g.files) {
                if (f.owner.equals(owner) && keys.contains(f.key)) {
                    if ("write".equals(f.access)) {
                        return "write";
                    }
                    access = "read";
                }
            }
        }
        return access;
    }

    /** Files of other accounts shared into the requester's chats, newest first, one entry per file. */
    synchronized List<SharedFile> sharedWith(String requester) {
        Map<String, SharedFile> byKey = new LinkedHashMap<>();
        for (Group g : state.groups.values()) {
            if (!g.members.containsKey(requester)) {
                continue;
            }
            for (SharedFile f : g.files) {
                SharedFile had = byKey.get(f.key);
                if (!f.owner.equals(requester) && (had == null || had.date < f.date)) {
                    byKey.put(f.key, f);
                }
            }
        }
        List<SharedFile> list = new ArrayList<>(byKey.values());
        list.sort(Comparator.comparingLong((SharedFile f) -> f.date).reversed());
        return list;
    }

    /** The requester's own files shared into chats: key -> date shared. */
    synchronized Map<String, Long> sharedBy(String requester) {
        Map<String, Long> out = new HashMap<>();
        for (Group g : state.groups.values()) {
            for (SharedFile f : g.files) {
                if (f.owner.equals(requester)) {
                    out.merge(f.key, f.date, Math::max);
                }
            }
        }
        return out;
    }

    // ---- groups

    private Group group(long id, String requester) {
        Group g = state.groups.get(id);
        if (g == null) {
            throw new ApiException(ApiErrorCode.groupNotFound);
        }
        if (!g.members.containsKey(requester)) {
            throw new ApiException(ApiErrorCode.groupNotAMember);
        }
        return g;
    }

    private List<String> resolveAccounts(String requester, Collection<String> identities) {
        List<String> ids = new ArrayList<>();
        for (String identity : identities == null ? List.<String>of() : identities) {
            AccountStore.Account a = accounts.find(identity);
            if (a == null) {
                throw new ApiException(ApiErrorCode.identityNotFound, identity);
            }
            if (a.blocked.containsKey(requester)) {
                throw new ApiException(ApiErrorCode.groupsBlockedAccount, identity);
            }
            if (!a.id.equals(requester) && !ids.contains(a.id)) {
                ids.add(a.id);
            }
        }
        return ids;
    }

    private Member member() {
        Member m = new Member();
        m.joined = System.currentTimeMillis();
        return m;
    }

    private Event event(Group g, String account, GroupEventType type) {
        Event e = new Event();
        e.id = state.nextEvent++;
        e.account = account;
        e.type = type;
        e.date = System.currentTimeMillis();
        g.events.add(e);
        for (Member m : g.members.values()) {
            m.hidden = 0;
        }
        return e;
    }

    private void seen(Group g, String account) {
        Member m = g.members.get(account);
        if (m != null && !g.events.isEmpty()) {
            m.seen = g.events.get(g.events.size() - 1).id;
        }
    }

    private List<SharedFile> share(Group g, String requester, Collection<FileId> ids, String access) {
        List<SharedFile> added = new ArrayList<>();
        for (FileId id : ids == null ? List.<FileId>of() : ids) {
            FileStore.Loc loc = files.resolve(requester, id, false);
            if (loc.meta == null) {
                throw new ApiException(ApiErrorCode.faeCannotModifyShareRoot);
            }
            SharedFile f = new SharedFile();
            f.owner = loc.drive.account;
            f.key = loc.meta.key;
            f.access = "write".equals(access) ? "write" : "read";
            f.by = requester;
            f.date = System.currentTimeMillis();
            g.files.add(f);
            added.add(f);
        }
        return added;
    }

    synchronized GroupProfile create(String requester, Set<String> identities, Set<FileId> fileIds, Long copyOf) {
        List<String> others = resolveAccounts(requester, identities);
        if (copyOf != null) {
            for (String m : group(copyOf, requester).members.keySet()) {
                if (!m.equals(requester) && !others.contains(m)) {
                    others.add(m);
                }
            }
        }
        if (others.size() == 1 && copyOf == null) {
            for (Group g : state.groups.values()) {
                if (g.personal && g.members.containsKey(requester) && g.members.containsKey(others.get(0))) {
                    g.members.get(requester).hidden = 0;
                    if (fileIds != null && !fileIds.isEmpty()) {
                        event(g, requester, GroupEventType.filesAdded).files.addAll(share(g, requester, fileIds, "read"));
                    }
                    save();
                    return profile(g, requester);
                }
            }
        }
        Group g = new Group();
        g.id = state.nextGroup++;
        g.created = System.currentTimeMillis();
        g.creator = requester;
        g.personal = others.size() == 1;
        g.members.put(requester, member());
        for (String o : others) {
            g.members.put(o, member());
        }
        state.groups.put(g.id, g);
        event(g, requester, GroupEventType.accountsAdded).accounts.addAll(g.members.keySet());
        if (fileIds != null && !fileIds.isEmpty()) {
            event(g, requester, GroupEventType.filesAdded).files.addAll(share(g, requester, fileIds, "read"));
        }
        seen(g, requester);
        save();
        return profile(g, requester);
    }

    synchronized GroupProfile addAccounts(String requester, long id, Set<String> identities, boolean clearSeen) {
        Group g = group(id, requester);
        if (g.personal) {
            throw new ApiException(ApiErrorCode.groupPersonalModificationDisabled);
        }
        List<String> added = new ArrayList<>();
        for (String a : resolveAccounts(requester, identities)) {
            if (!g.members.containsKey(a)) {
                g.members.put(a, member());
                added.add(a);
            }
        }
        if (added.isEmpty()) {
            throw new ApiException(ApiErrorCode.groupAlreadyAMember);
        }
        event(g, requester, GroupEventType.accountsAdded).accounts.addAll(added);
        return done(g, requester, clearSeen);
    }

    synchronized GroupProfile addFiles(String requester, long id, Set<FileId> ids, String access, boolean clearSeen) {
        Group g = group(id, requester);
        event(g, requester, GroupEventType.filesAdded).files.addAll(share(g, requester, ids, access));
        return done(g, requester, clearSeen);
    }

    synchronized GroupProfile message(String requester, long id, String text, boolean clearSeen) {
        Group g = group(id, requester);
        if (text == null || text.isEmpty()) {
            throw new ApiException(ApiErrorCode.clientError, "empty message");
        }
        event(g, requester, GroupEventType.message).message = text;
        return done(g, requester, clearSeen);
    }

    private GroupProfile done(Group g, String requester, boolean clearSeen) {
        if (clearSeen) {
            seen(g, requester);
        }
        save();
        return profile(g, requester);
    }

    synchronized GroupProfile leave(String requester, long id) {
        Group g = group(id, requester);
        event(g, requester, GroupEventType.accountsRemoved).accounts.add(requester);
        g.members.remove(requester);
        g.files.removeIf(f -> f.by.equals(requester));
        GroupProfile p = profile(g, requester);
        if (g.members.isEmpty()) {
            state.groups.remove(id);
        }
        save();
        return p;
    }

    synchronized void delete(String requester, long id) {
        Group g = group(id, requester);
        if (!g.creator.equals(requester) && !g.personal) {
            throw new ApiException(ApiErrorCode.faeNoOwnerAccess);
        }
        state.groups.remove(g.id);
        save();
    }

    synchronized GroupProfile setState(String requester, long id, String what, boolean on) {
        Group g = group(id, requester);
        Member m = g.members.get(requester);
        long now = System.currentTimeMillis();
        switch (what) {
            case "mute": m.muted = on ? now : 0; break;
            case "hide": m.hidden = on ? now : 0; break;
            case "clear": m.cleared = on && !g.events.isEmpty() ? g.events.get(g.events.size() - 1).id : 0; break;
            default: m.seen = g.events.isEmpty() ? 0 : g.events.get(g.events.size() - 1).id;
        }
        save();
        return profile(g, requester);
    }

    synchronized GroupProfile picture(String requester, long id, String url) {
        Group g = group(id, requester);
        g.photo = url;
        save();
        return profile(g, requester);
    }

    synchronized GroupProfile get(String requester, long id) {
        return profile(group(id, requester), requester);
    }

    private List<Group> mine(String requester, boolean hidden) {
        List<Group> list = new ArrayList<>();
        for (Group g : state.groups.values()) {
            Member m = g.members.get(requester);
            if (m != null && (m.hidden != 0) == hidden) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingLong((Group g) -> g.events.isEmpty() ? g.created : g.events.get(g.events.size() - 1).date).reversed());
        return list;
    }

    synchronized PaginatedResults<GroupProfile> list(String requester, ListOptions options, boolean hidden) {
        List<GroupProfile> all = new ArrayList<>();
        for (Group g : mine(requester, hidden)) {
            all.add(profile(g, requester));
        }
        Pager<GroupProfile> p = FileStore.page(all, options);
        return new PaginatedResults<>(p.getCursor(), p.getItems());
    }

    synchronized PaginatedResults<GroupSearchResult> search(String requester, String filter, ListOptions options) {
        String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        List<GroupSearchResult> all = new ArrayList<>();
        for (Group g : mine(requester, false)) {
            boolean match = g.name != null && g.name.toLowerCase(Locale.ROOT).contains(f);
            for (String id : g.members.keySet()) {
                AccountStore.Account a = accounts.get(id);
                if (a != null && !id.equals(requester)) {
                    for (String s : new String[]{a.name, a.email, a.phone}) {
                        match |= s != null && s.toLowerCase(Locale.ROOT).contains(f);
                    }
                }
            }
            if (match) {
                all.add(new GroupSearchResult(g.id, profile(g, requester)));
            }
        }
        Pager<GroupSearchResult> p = FileStore.page(all, options);
        return new PaginatedResults<>(p.getCursor(), p.getItems());
    }

    /** The events of a group, newest first; reading them marks them seen. */
    synchronized GroupEventsList events(String requester, long id, ListEventsFilter filter, ListOptions options) {
        Group g = group(id, requester);
        Member m = g.members.get(requester);
        List<GroupEventInfo> all = new ArrayList<>();
        for (int i = g.events.size() - 1; i >= 0; i--) {
            Event e = g.events.get(i);
            if (e.id > m.cleared && ListEventsFilter.applies(new Date(e.date), filter)) {
                all.add(info(g, e, requester));
            }
        }
        seen(g, requester);
        save();
        Pager<GroupEventInfo> p = FileStore.page(all, options);
        return new GroupEventsList(p.getCursor(), p.getItems());
    }

    synchronized int unread(String requester) {
        int n = 0;
        for (Group g : mine(requester, false)) {
            n += profile(g, requester).getNumNewEvents();
        }
        return n;
    }

    // ---- blocking

    synchronized void block(String requester, String user, boolean block) {
        AccountStore.Account me = accounts.get(requester);
        AccountStore.Account other = accounts.find(user);
        if (other == null) {
            throw new ApiException(ApiErrorCode.identityNotFound, user);
        }
        if (block) {
            me.blocked.put(other.id, System.currentTimeMillis());
        } else {
            me.blocked.remove(other.id);
        }
        accounts.save();
    }

    synchronized PaginatedResults<BlockedProfile> blocked(String requester, ListOptions options) {
        List<BlockedProfile> all = new ArrayList<>();
        for (Map.Entry<String, Long> e : accounts.get(requester).blocked.entrySet()) {
            AccountStore.Account a = accounts.get(e.getKey());
            if (a != null) {
                BlockedProfile b = new BlockedProfile();
                b.setProfile(accounts.accountProfile(a));
                b.setBlocked(new Date(e.getValue()));
                all.add(b);
            }
        }
        Pager<BlockedProfile> p = FileStore.page(all, options);
        return new PaginatedResults<>(p.getCursor(), p.getItems());
    }

    synchronized GroupsConfiguration configuration(String requester) {
        List<GroupsConfiguration.ItemBlocked> blocked = new ArrayList<>();
        for (Map.Entry<String, Long> e : accounts.get(requester).blocked.entrySet()) {
            blocked.add(new GroupsConfiguration.ItemBlocked(e.getKey(), new Date(e.getValue())));
        }
        List<GroupsConfiguration.ItemMuted> muted = new ArrayList<>();
        for (Group g : state.groups.values()) {
            Member m = g.members.get(requester);
            if (m != null && m.muted != 0) {
                muted.add(new GroupsConfiguration.ItemMuted(g.id, new Date(m.muted)));
            }
        }
        return new GroupsConfiguration(blocked, muted, null);
    }

    synchronized void forget(String account) {
        for (Group g : new ArrayList<>(state.groups.values())) {
            g.members.remove(account);
            g.files.removeIf(f -> f.owner.equals(account) || f.by.equals(account));
            if (g.members.isEmpty()) {
                state.groups.remove(g.id);
            }
        }
        save();
    }

    // ---- answers

    private AccountProfile profileOf(String id) {
        AccountStore.Account a = accounts.get(id);
        if (a != null) {
            return accounts.accountProfile(a);
        }
        AccountProfile gone = new AccountProfile();
        gone.setId(id);
        return gone;
    }

    private GroupEventInfo info(Group g, Event e, String requester) {
        GroupEventInfo i = new GroupEventInfo();
        i.setGroupId(g.id);
        i.setEventId(e.id);
        i.setAccountId(e.account);
        i.setAccount(profileOf(e.account));
        i.setType(e.type);
        i.setDate(new Date(e.date));
        i.setMessage(e.message);
        List<AccountProfile> people = new ArrayList<>();
        for (String a : e.accounts) {
            people.add(profileOf(a));
        }
        i.setAccounts(people);
        List<GroupEventInfo.GroupFileInfo> shared = new ArrayList<>();
        for (SharedFile f : e.files) {
            FileResult r;
            try {
                r = files.result(files.resolve(requester, new FileId(f.owner, f.key), false), requester);
            } catch (ApiException gone) {
                r = new FileResult();
                r.setAccount(f.owner);
                r.setKey(f.key);
                r.setDeleted(new Date(e.date));
            }
            shared.add(new GroupEventInfo.GroupFileInfo(r, f.access, null));
        }
        i.setFiles(shared);
        return i;
    }

    private GroupProfile profile(Group g, String requester) {
        GroupProfile p = new GroupProfile();
        Member me = g.members.get(requester);
        p.setId(g.id);
        p.setCreated(new Date(g.created));
        p.setPersonal(g.personal);
        p.setCreator(g.creator);
        p.setName(g.name);
        p.setPhotoUrl(g.photo == null ? null : LocalServer.absolute(g.photo));
        List<AccountProfile> members = new ArrayList<>();
        for (String id : g.members.keySet()) {
            members.add(profileOf(id));
        }
        p.setMembers(members);
        p.setMemberIds(new LinkedHashSet<>(g.members.keySet()));
        p.setTotalMembers(g.members.size());
        if (me != null) {
            p.setMuted(me.muted == 0 ? null : new Date(me.muted));
            p.setHidden(me.hidden == 0 ? null : new Date(me.hidden));
            p.setClearedContent(me.cleared == 0 ? null : new Date(g.events.stream().filter(e -> e.id == me.cleared).mapToLong(e -> e.date).findFirst().orElse(0)));
            int unread = 0;
            for (Event e : g.events) {
                boolean news = e.type == GroupEventType.message || e.type == GroupEventType.filesAdded;
                if (news && e.id > me.seen && e.id > me.cleared && !e.account.equals(requester)) {
                    unread++;
                }
            }
            p.setNumNewEvents(unread);
            p.setFirstTimeOpen(me.seen == 0);
        }
        if (!g.events.isEmpty()) {
            Event last = g.events.get(g.events.size() - 1);
            p.setLastActive(new Date(last.date));
            p.setNewestEvent(new Date(last.date));
            if (me == null || last.id > me.cleared) {
                p.setLastEvent(info(g, last, requester));
            }
        } else {
            p.setLastActive(new Date(g.created));
        }
        return p;
    }
}
