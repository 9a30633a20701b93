/*
 * Records one event in a group: which group and event, which account caused it, what kind of event
 * it was, and when. Its details are a message, the affected accounts, the affected files with
 * their access and stream status, a removal time and two string maps. GroupFileInfo pairs each
 * file with its access string and StreamStatus. toShortString and toString condense the event for
 * logs, and toShortString picks which detail to show from the event type. Because the class is
 * Serializable, every non-null field value, including those inside lists and maps, must itself be
 * serializable for Java serialization to succeed.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.Description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Description("unused")
public class GroupEventInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps data serialized earlier readable after compatible changes to
     * the class. Changing it makes that data fail to deserialize.
     */
    private static final long serialVersionUID = -3505506057481227520L;

    @Description("unused")
    private long groupId;

    @Description("unused")
    private long eventId;

    @Description("unused")
    private String accountId;

    @Description("unused")
    private AccountProfile account;

    @Description("unused")
    private com.fenlerel.connect.common.beans.GroupEventType type;

    @Description("unused")
    private Date date;

    @Description("unused")
    private String message;

    /**
     * The collections start empty rather than null because toString and toShortString call size()
     * on accounts and files without a null check. Setting either to null makes those methods throw
     * NullPointerException.
     */
    @Description("unused")
    private List<AccountProfile> accounts = new ArrayList<>();

    @Description("unused")
    private List<GroupFileInfo> files = new ArrayList<>();

    @Description("unused")
    private Date removed;

    @Description("unused")
    private Map<String, String> payload = new HashMap<>();

    @Description("unused")
    private Map<String, String> metadata = new HashMap<>();

    /**
     * Must be Serializable as well, since it is stored in the files list of a serialized
     * GroupEventInfo.
     */
    public static class GroupFileInfo implements Serializable {

        private static final long serialVersionUID = -2661513106516594970L;

        private FileResult file;

        private String access;

        private StreamStatus status;

        public String getAccess() {
            return access;
        }

        public FileResult getFile() {
            return file;
        }

        public StreamStatus getStatus() {
            return status;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public void setFile(FileResult file) {
            this.file = file;
        }

        public void setStatus(StreamStatus status) {
            this.status = status;
        }

        public GroupFileInfo() {
        }

        public GroupFileInfo(FileResult file, String access, StreamStatus status) {
            this.file = file;
            this.access = access;
            this.status = status;
        }
    }

    public GroupEventInfo() {
    }

    /**
     * Builds a fixed event: group 2, event 1, a fixed account id string, an AccountProfile built
     * from the argument, type filesAdded and the current time. Lists and maps stay empty.
     */
    public GroupEventInfo(String accountId) {
        groupId = 2;
        eventId = 1;
        this.accountId = "account1@mail.example";
        account = new AccountProfile(accountId);
        type = GroupEventType.filesAdded;
        date = new Date();
    }

    public AccountProfile getAccount() {
        return account;
    }

    public String getAccountId() {
        return accountId;
    }

    public List<AccountProfile> getAccounts() {
        return accounts;
    }

    public Date getDate() {
        return date;
    }

    public long getEventId() {
        return eventId;
    }

    public List<GroupFileInfo> getFiles() {
        return files;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public Date getRemoved() {
        return removed;
    }

    public GroupEventType getType() {
        return type;
    }

    public void setAccount(AccountProfile account) {
        this.account = account;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccounts(List<AccountProfile> accounts) {
        this.accounts = accounts;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setFiles(List<GroupFileInfo> files) {
        this.files = files;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public void setRemoved(Date removed) {
        this.removed = removed;
    }

    public void setType(com.fenlerel.connect.common.beans.GroupEventType type) {
        this.type = type;
    }

    /**
     * Chooses the detail by type: message events show the message text, file events show the file
     * count, account events show the account count, and any other type shows just its name. For
     * example, filesAdded with three files gives "filesAdded 3", and a message event whose message
     * is null gives "message null". A null type returns early, because a switch on a null enum
     * throws NullPointerException.
     */
    public String toShortString() {
        if (type == null) return "no type";

        switch (type) {
            case message:
                return type + " " + getMessage();

            case filesAdded:
            case filesRemoved:
                return type + " " + getFiles().size();

            case accountsAdded:
            case accountsRemoved:
                return type + " " + getAccounts().size();

            default:
                return type.toString();
        }
    }

    /**
     * Prints counts rather than contents for accounts and files, and leaves out groupId, eventId,
     * message, removed and both maps.
     */
    @Override
    public String toString() {
        return "GroupEventInfo{" +
                "type=" + type +
                ", date=" + date +
                ", accountId='" + accountId + '\'' +
                ", account=" + account +
                ", accounts=" + accounts.size() +
                ", files=" + files.size() +
                '}';
    }
}
