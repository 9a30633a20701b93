package com.fenlerel.office.chat;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One file on its way to the cloud: sent to a chat (chatId set), shared as a link (uploaded to
 * the account root to get a link) or uploaded while offline (pending upload). It travels in
 * intents ("chatBundle") and in the pending-events store, so every field is serializable; uris are
 * kept as strings.
 */
public final class ChatBundle implements Serializable {

    private static final long serialVersionUID = 1L;

    /** sendType of a bundle whose files are being sent to the chat (the picker's "send now"). */
    public static final int SEND_TYPE_SENDING = 3;

    /** The chat the file goes to; null when it goes to no chat. */
    @Nullable
    private Long chatId;
    private String uri;
    private String fileUri;
    private String name;
    private String fileName;
    private String mimeType;
    private long size = -1;
    private String revision;
    private String destinationUri;
    private String targetUri;
    private String path;
    private String description;
    private long flags;
    private long priority;
    private int uploadMode;
    private int sendType;
    private boolean silent;
    private boolean notify = true;
    private boolean pendingUpload;
    private boolean outgoing;
    private boolean pending;
    private boolean completed;
    private boolean ready = true;
    private int progress;
    private String requestId = UUID.randomUUID().toString();
    private long messageId = -1;
    private String sessionId;
    private String uploadParams;
    private String uploadOptions;
    private Files.DeduplicateStrategy deduplicateStrategy;
    private boolean allowDuplicates;
    private boolean useSourceUri;
    private HashSet<FileId> fileIds;

    public ChatBundle() {
    }

    /**
     * The chat id as an object: a Long when the bundle goes to a chat, else null.
     */
    @Nullable
    public Serializable getId() {
        return chatId;
    }

    public long getChatId() {
        return chatId != null ? chatId : -1L;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId < 0 ? null : chatId;
    }

    public long getGroupId() {
        return getChatId();
    }

    @Nullable
    public Uri getUri() {
        return uri != null ? Uri.parse(uri) : getFileUri();
    }

    public void setUri(@Nullable Uri uri) {
        this.uri = uri != null ? uri.toString() : null;
    }

    /** The local source of the upload; the shared entry's uri when none was set. */
    @Nullable
    public Uri getFileUri() {
        return fileUri != null ? Uri.parse(fileUri) : (uri != null ? Uri.parse(uri) : null);
    }

    public void setFileUri(@Nullable Uri fileUri) {
        this.fileUri = fileUri != null ? fileUri.toString() : null;
    }

    public String getName() {
        return name != null ? name : fileName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName != null ? fileName : name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getDestinationUri() {
        return destinationUri;
    }

    public void setDestinationUri(String destinationUri) {
        this.destinationUri = destinationUri;
    }

    public String getTargetUri() {
        return targetUri;
    }

    /** The cloud uri a pending upload goes to; it is also where the upload is made. */
    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
        if (destinationUri == null) {
            this.destinationUri = targetUri;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    /**
     * True when the file is uploaded only to get a link to it (ChatConstants.SHARE_UPLOAD_MODE).
     */
    public boolean isShareAsLinkOperation() {
        return uploadMode == ChatConstants.SHARE_UPLOAD_MODE;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isPendingUpload() {
        return pendingUpload;
    }

    public void setPendingUpload(boolean pendingUpload) {
        this.pendingUpload = pendingUpload;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    /** Marks the bundle as sent by this device. */
    public void markOutgoing() {
        this.outgoing = true;
    }

    public boolean isPending() {
        return pending;
    }

    /** Marks the bundle as waiting to be sent; it is no longer completed. */
    public void markPending() {
        this.pending = true;
        this.completed = false;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Marks the bundle as sent: it is no longer pending. */
    public void markCompleted() {
        this.completed = true;
        this.pending = false;
        this.progress = 100;
    }

    public boolean isReady() {
        return ready;
    }

    /** A bundle whose fields are being changed is not ready; it is not picked up meanwhile. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void resetProgress() {
        this.progress = 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public void setUploadParams(String uploadParams) {
        this.uploadParams = uploadParams;
    }

    public String getUploadOptions() {
        return uploadOptions;
    }

    public void setUploadOptions(String uploadOptions) {
        this.uploadOptions = uploadOptions;
    }

    public Files.DeduplicateStrategy getDeduplicateStrategy() {
        return deduplicateStrategy;
    }

    public void setDeduplicateStrategy(Files.DeduplicateStrategy deduplicateStrategy) {
        this.deduplicateStrategy = deduplicateStrategy;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public boolean isUseSourceUri() {
        return useSourceUri;
    }

    public void setUseSourceUri(boolean useSourceUri) {
        this.useSourceUri = useSourceUri;
    }

    /** The uploaded files, once the upload is done. */
    public Set<FileId> getFileIds() {
        return fileIds;
    }

    public void setFileIds(Set<FileId> fileIds) {
        this.fileIds = fileIds != null ? new HashSet<>(fileIds) : null;
    }

    @Override
    public String toString() {
        return "ChatBundle{chat=" + chatId + ", file=" + getFileUri() + ", name=" + getName()
                + ", destination=" + destinationUri + ", pending=" + pending + ", completed=" + completed + '}';
    }
}
