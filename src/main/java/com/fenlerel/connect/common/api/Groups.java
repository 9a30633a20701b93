/*
 * Declares the group command set: creating and copying groups, adding or removing accounts, files,
 * messages and events, reading, listing and searching groups and events, and per-user settings
 * such as mute, hide, block, clear and seen state. Every method is an abstract declaration. Each
 * carries a @Command string and user-level @Authorisation, and each argument carries a @Param
 * name. Two methods share the Java name createGroup, so the command strings, not the Java names,
 * are what set the commands apart. Many operations come in pairs whose "-with-metadata" member
 * adds a string-to-string map. The nested builder gives the update-loading command a sample paged
 * result.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventsList;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.GroupsConfiguration;
import com.fenlerel.connect.common.beans.ListEventsFilter;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The type-level annotations set the path "group" and the "/api" resource on the connect server
 * type, and set Swagger generation to no for the whole interface.
 */
@Path("group")
@Server(resource = "/api", value = Server.Type.connect)
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Groups {
	@Authorisation(Authorisation.Type.user)
	@Command("create-group")
	@Transactionless
	@Description("Creates a new group")
	@Example("account")
	public @NonNull GroupProfile createGroup(
			@Param("accounts") @Description("Accounts to add to the new group") @NonNull Set<String> accounts,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files
	);

	@Authorisation(Authorisation.Type.user)
	@Command("create-group-with-metadata")
	@Transactionless
	@Description("Creates a new group with metadata")
	@Example("account")
	public @NonNull GroupProfile createGroupWithMetadata(
			@Param("accounts") @Description("Accounts to add to the new group") @NonNull Set<String> accounts,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata
	);

	/**
	 * Adds account ids to an existing group and returns its profile. The Java name drops the
	 * "-clear" part of the command string. clearSeen is a primitive boolean, so it always carries
	 * a value.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-add-accounts-clear")
	@Transactionless
	@Description("Add members to group")
	@Example("account")
	public @NonNull GroupProfile groupAddAccounts(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("accounts") @Description("IDs of accounts to add") @NonNull Set<String> accounts,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	/**
	 * Metadata variant of the account add. Metadata comes before clearSeen here, the same order
	 * used by every "-with-metadata" command that also takes clearSeen.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-add-accounts-clear-with-metadata")
	@Transactionless
	@Description("Add members to group with metadata")
	@Example("account")
	public @NonNull GroupProfile groupAddAccountsWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("accounts") @Description("IDs of accounts to add") @NonNull Set<String> accounts,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	/**
	 * File counterpart of groupAddAccounts: it takes FileId values instead of account strings,
	 * plus the same clearSeen flag.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-add-files-clear")
	@Transactionless
	@Description("Add files to group")
	@Example("account")
	public @NonNull GroupProfile groupAddFiles(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("files") @Description("Ids of files to add") @NonNull Set<FileId> files,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	/**
	 * Metadata variant of groupAddFiles, with metadata placed before clearSeen.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-add-files-clear-with-metadata")
	@Transactionless
	@Description("Add files to group with metadata")
	@Example("account")
	public @NonNull GroupProfile groupAddFilesWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("files") @Description("Ids of files to add") @NonNull Set<FileId> files,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-cancel-upload")
	@Description("Cancel upload and remove event from group")
	@Example("account")
	public @NonNull Void groupCancelUpload(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("event") @Description("Event id") @Example("123") @NonNull Long event
	);

	/**
	 * Takes a set of event ids and returns the profile. groupRemoveEvents declares the same
	 * parameters and return type, so only the command string tells the two apart.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-mark-events-removed")
	@Transactionless
	@Description("Mark events as removed from group")
	@Example("account")
	public @NonNull GroupProfile groupMarkEventsRemoved(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("ids") @Description("Ids of events to be removed") @NonNull Set<Long> ids
	);

	/**
	 * Posts a text message to the group. clearSeen works as it does on the add commands.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-add-message")
	@Transactionless
	@Description("Add message to group")
	@Example("account")
	public @NonNull GroupProfile groupMessage(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("message") @Description("The message") @Example("Hello, world!") @NonNull String message,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-add-message-with-metadata")
	@Transactionless
	@Description("Add message to group")
	@Example("account")
	public @NonNull GroupProfile groupMessageWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("message") @Description("The message") @Example("Hello, world!") @NonNull String message,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata,
			@Param("clear-seen") @Description("Whether or not to set everything as seen in this group for the user performing this action") boolean clearSeen
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-remove-accounts-clear")
	@Transactionless
	@Description("Remove accounts from a group")
	@Example("account")
	public @NonNull GroupProfile groupRemoveAccounts(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("accounts") @Description("IDs of accounts to be removed") @NonNull Set<String> accounts,
			@Param("clear-seen") boolean clearSeen
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-remove-accounts-clear-with-metadata")
	@Transactionless
	@Description("Remove accounts from a group with metadata")
	@Example("account")
	public @NonNull GroupProfile groupRemoveAccountsWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("accounts") @Description("IDs of accounts to be removed") @NonNull Set<String> accounts,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata,
			@Param("clear-seen") boolean clearSeen
	);

	/**
	 * Same parameters and result as groupMarkEventsRemoved, under its own command string.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-remove-events")
	@Transactionless
	@Description("Remove event from group")
	@Example("account")
	public @NonNull GroupProfile groupRemoveEvents(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("ids") @Description("Ids of events to be removed") @NonNull Set<Long> ids
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-remove-files-clear")
	@Transactionless
	@Description("Remove files from group")
	public @NonNull GroupProfile groupRemoveFiles(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("files") @Description("IDs of the files that should be removed") @NonNull Set<FileId> files,
			@Param("clear-seen") boolean clearSeen
	);

	/**
	 * Metadata variant of groupRemoveFiles, with metadata before clearSeen.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-remove-files-clear-with-metadata")
	@Transactionless
	@Description("Remove files from group with metadata")
	public @NonNull GroupProfile groupRemoveFilesWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("files") @Description("IDs of the files that should be removed") @NonNull Set<FileId> files,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata,
			@Param("clear-seen") boolean clearSeen
	);

	@Authorisation(Authorisation.Type.user)
	@Command("search-groups")
	@Transactionless
	@Description("Retrieves filtered group and group file search result")
	@Example(builder = Partners.Util.GroupSearchResults.class, value = "test")
	public @NonNull PaginatedResults<GroupSearchResult> searchGroups(
			@Param("filter") @Description("This is used to filter files and members. The group and group file search result is included if any of the file names in the group or any of the group members contains this filter") @Example("ab") @NonNull String search,
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	@Authorisation(Authorisation.Type.user)
	@Command("group-get")
	@Transactionless
	@Description("Retrieves a group")
	@Example("account")
	public @NonNull GroupProfile getGroup(
			@Param("group") @Description("Id of the group") @Example("2") long group
	);

	/**
	 * Looks up one event by group id and event id, both primitive longs.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("group-event-info")
	@Transactionless
	@Description("Retrieves object containing information about a group event")
	@Example("test")
	public @NonNull GroupEventInfo getGroupEventInfo(
			@Param("group") @Description("group id") @Example("2") long group,
			@Param("event") @Description("event id") @Example("1") long event
	);

	/**
	 * Maps each supplied message id to a Boolean. Neither argument carries a nullness annotation.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("check-events-exist")
	@Transactionless
	@Description("Check if events with giver messageIds exist in the datastore")
	public @NonNull Map<String, Boolean> checkEventsExist(
			@Param("group") @Description("Id of the group") @Example("2") Long group,
			@Param("events") @Description("Set of messageIds") Set<String> messageIds
	);

	@Authorisation(Authorisation.Type.user)
	@Command("check-and-get-events")
	@Transactionless
	@Description("Check if events with given messageIds exist and return the existing events")
	@NonNull
	public Map<String, GroupEventInfo> checkAndGetEvents(
			@Param("group") @Description("Id of the group") @Example("2") Long group,
			@Param("events") @Description("Set of messageIds") Set<String> messageIds
	);

	/**
	 * Both sets and clears a block on another user, chosen by the block flag: true blocks, false
	 * unblocks. It returns Void and has no nullness annotation on the result.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("block-user")
	@Transactionless
	@Description({"Block/unblock a user. The blocked user will ", "no longer be able to communicate with current user."})
	public Void block(
			@Param("user-id") @Description("ID of the other user which will be blocked/unblocked") @Example("some user ID") String id,
			@Param("block") @Description({"If true, the user will be blocked, ", "if false, the  user will be unblocked"}) boolean block
	);

	/**
	 * Renames the group. name has no nullness annotation, unlike most string parameters here.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("save-group-name")
	@Transactionless
	@Description("Saves the name of the group")
	public @NonNull GroupProfile saveGroupName(
			@Param("group") @Description("Id of the group") @Example("2") long group,
			@Param("name") @Description("Group name") @Example("test") String name
	);

	@Authorisation(Authorisation.Type.user)
	@Command("save-group-picture")
	@Transactionless
	@Description("Save profile picture for custom identity")
	public @NonNull GroupProfile saveGroupPicture(
			@Param("group") @Description("Id of the group") @Example("2") long group,
			@Param("picture") @Description("Base64-encoded picture") @Example("R0lGODlhAQABAIAAAAUEBAAAACwAAAAAAQABAAACAkQBADs=") @NonNull String picture,
			@Param("contentType") @Description("Content type of image; must start with 'image/'") @Example("image") @NonNull String contentType
	);

	/**
	 * Takes only the group id and returns the updated profile.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("remove-group-picture")
	@Transactionless
	@Description("Remove group picture")
	public @NonNull GroupProfile removeGroupPicture(
			@Param("group") @Description("Id of the group") @Example("2") long group
	);

	/**
	 * One command covers both directions: clear set to true clears the group content, false undoes
	 * the clear.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("clear-group-content")
	@Transactionless
	@Description("Clear/unclear group content")
	public @NonNull GroupProfile clearGroupContent(
			@Param("group") @Description("Id of the group") @Example("2") long group,
			@Param("clear") @Description("Clear/unclear group content") @Example("true") boolean clear
	);

	/**
	 * Takes only the group id; the user to remove is the caller, per the description, and is not
	 * passed as an argument.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("leave-group")
	@Transactionless
	@Description("Remove the current user from the group")
	@Example("account")
	public @NonNull GroupProfile leaveGroup(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group
	);

	/**
	 * Metadata variant of leaveGroup.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("leave-group-with-metadata")
	@Transactionless
	@Description("Remove the current user from the group with metadata")
	@Example("account")
	public @NonNull GroupProfile leaveGroupWithMetadata(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata
	);

	@Authorisation(Authorisation.Type.user)
	@Command("delete-group")
	@Transactionless
	@Description("Deletes a group")
	public @Nullable Void deleteGroup(
			@Param("group") @Description("Id of the group to delete") @Example("2") @NonNull Long group
	);

	/**
	 * Lists one group's events. Both the date-range filter and the options may be null. The result
	 * is a GroupEventsList, not the PaginatedResults used by the other list commands.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-group-events")
	@Transactionless
	@Description("Returns group events, filtered by min and max date")
	@Example(builder = Partners.Util.GroupEventInfoResults.class, value = "nextCursor")
	public @NonNull GroupEventsList listEvents(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("filter") @Description("Date range") @Example("January 12, 2010") @Nullable ListEventsFilter filter,
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	/**
	 * Pages through the caller's groups using the optional ListOptions.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-groups")
	@Transactionless
	@Description("Lists all groups that the current user is member of")
	@Example(builder = Partners.Util.GroupEventInfoResults.class, value = "nextCursor")
	public @NonNull PaginatedResults<GroupProfile> listGroups(
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	/**
	 * Same signature as listGroups; only the command string and the description, which limits it
	 * to hidden groups, differ.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-hidden-groups")
	@Transactionless
	@Description("Lists all hidden groups that the current user is member of")
	@Example(builder = Partners.Util.GroupEventInfoResults.class, value = "nextCursor")
	public @NonNull PaginatedResults<GroupProfile> listHiddenGroups(
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	/**
	 * Pages through the users the caller has blocked. Unlike the other list commands, neither
	 * options nor the result carries a nullness annotation.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-blocked")
	@Transactionless
	@Description("Show information about the blocked users by the current user.")
	@Example(builder = Partners.Util.BlockedProfileResults.class, value = "test")
	public PaginatedResults<BlockedProfile> listBlocked(
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") ListOptions options
	);

	/**
	 * Takes only the group. Per the description, the moment of the call sets the cut-off for which
	 * events count as seen.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("mark-seen")
	@Transactionless
	@Description("For the current user, marks all events in a specified group, which have occurred up to this point, as seen")
	public @Nullable Void markSeen(
			@Param("group") @Description("Group for which to mark events as seen") @Example("2") @NonNull Long group
	);

	/**
	 * Takes no parameters and returns a boxed Integer count covering every group the caller
	 * belongs to.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("total-unread")
	@Transactionless
	@Description("Retrieves the number of unread messages, from all the groups that the current user participates in")
	@Example("3")
	public @NonNull Integer totalUnreadMessages();

	/**
	 * Counts unread groups, not unread messages. Its example value is "2" against "3" on
	 * totalUnreadMessages.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("total-unread-groups")
	@Transactionless
	@Description("Retrieves the number of unread groups")
	@Example("2")
	public @NonNull Integer totalUnreadGroups();

	@Authorisation(Authorisation.Type.user)
	@Command("load-updated-groups")
	@Transactionless
	@Description("Returns all the groups that had activity since the date supplied")
	@Example(builder = GroupProfilePaginatedResultsBuilder.class)
	public @NonNull PaginatedResults<GroupProfile> loadUpdatedGroups(
			@Param("since") @Description("The date of the last known update") @Nullable Date since,
			@Param("include-all-members") @Description("Set to true if you want to receive ALL member ids, not just some of those") @Example @Nullable boolean includeAllMembers,
			@Param("options") @Description("You can specify from which result to start and  how many results to have") @Example @Nullable ListOptions options
	);

	/**
	 * Per the description, returns the personal group between the caller and one other account and
	 * creates it when none exists. files works as it does in createGroup.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("find-or-create-personal-group")
	@Transactionless
	@Description("Finds or creates a new personal group for the current user and another user")
	@Example("account,true,2")
	public @NonNull GroupProfile findOrCreatePersonalGroup(
			@Param("account") @Description("Account id of the other member to add to the personal group") @Example("account1") @NonNull String otherUserId,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files
	);

	@Authorisation(Authorisation.Type.user)
	@Command("find-or-create-personal-group-with-metadata")
	@Transactionless
	@Description("Finds or creates a new personal group with metadatafor the current user and another user")
	@Example("account,true,2")
	public @NonNull GroupProfile findOrCreatePersonalGroupWithMetadata(
			@Param("account") @Description("Account id of the other member to add to the personal group") @Example("account1") @NonNull String otherUserId,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata
	);

	@Authorisation(Authorisation.Type.user)
	@Command("create-new-group")
	@Transactionless
	@Description("Creates a new group by copying another group")
	@Example("account")
	public @NonNull GroupProfile createGroup(
			@Param("group") @NonNull Long groupToCopy,
			@Param("accounts") @Description("Accounts to add to the new group") @NonNull Set<String> accounts,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files
	);

	/**
	 * Metadata variant of the copying create. Its Java name follows the command string, not the
	 * createGroup overload name.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("create-new-group-with-metadata")
	@Transactionless
	@Description("Creates a new group with metadata by copying another group")
	@Example("account")
	public @NonNull GroupProfile createNewGroupWithMetadata(
			@Param("group") @NonNull Long groupToCopy,
			@Param("accounts") @Description("Accounts to add to the new group") @NonNull Set<String> accounts,
			@Param("files") @Description("Ids of the files, that the group will be notified about") @NonNull Set<FileId> files,
			@Param("metadata") @Description("Metadata") @NonNull Map<String, String> metadata
	);

	/**
	 * Searches events inside one group, keeping those whose file names contain the filter,
	 * case-insensitively per the description. filter and options may both be null.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("search-groups-events")
	@Transactionless
	@Description("Retrieves events for a group.")
	@Example(builder = Partners.Util.GroupFileOrMemberResults.class, value = "test")
	public @NonNull PaginatedResults<GroupFileOrMember> searchGroupEvents(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group,
			@Param("filter") @Description("Events are associated with files. This method will return only those events associated with files for which the name contains filter. Filter is not case-sensitive") @Example("ab") @Nullable String filter,
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	/**
	 * One command covers both directions: mute set to true mutes the group, false unmutes it.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("mute-group")
	@Transactionless
	@Description("Mute/unmute group")
	public @NonNull GroupProfile muteGroup(
			@Param("group") @Description("Id of the group") @Example("2") long group,
			@Param("mute") @Description("Mute/unmute group") @Example("true") boolean mute
	);

	/**
	 * The Java parameter is named hidden, but the wire name is "hide". true hides the group, false
	 * unhides it.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("hide-group")
	@Transactionless
	@Description("Hide group")
	public @NonNull GroupProfile hideGroup(
			@Param("group") @Description("Id of the group") @Example("2") long group,
			@Param("hide") @Description("Hide/unhide group") @Example("true") boolean hidden
	);

	/**
	 * Takes a boxed group id. The returned profile has no nullness annotation.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("accept-unknown-group")
	@Transactionless
	@Description("Accept unknown group")
	public GroupProfile acceptUnknownGroup(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group
	);

	/**
	 * Does the accept of acceptUnknownGroup and a mute in a single command, with the same
	 * parameter.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("accept-and-mute-unknown-group")
	@Transactionless
	@Description("Accept and mute unknown group")
	public GroupProfile acceptAndMuteUnknownGroup(
			@Param("group") @Description("Group ID") @Example("2") @NonNull Long group
	);

	/**
	 * Loads the group configuration. It takes the same optional ListOptions as the list commands.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("load-groups-configuration")
	@Transactionless
	@Description("Load configuration")
	@Example("test")
	public @NonNull GroupsConfiguration loadGroupsConfiguration(
			@Param("options") @Description("You can specify from which result to start, how many results to have and the sorting order") @Example("test") @Nullable ListOptions options
	);

	class GroupProfilePaginatedResultsBuilder implements Example.Builder {
		/**
		 * Returns Object as the Example.Builder interface requires; the value is a raw
		 * PaginatedResults.
		 */
		@Override
		public Object build() {
			// Raw PaginatedResults and ArrayList let a GroupProfile be added without generic
			// arguments. UUID.randomUUID() makes the first constructor argument different on every
			// build call.
			PaginatedResults r = new PaginatedResults(UUID.randomUUID().toString(), new ArrayList());

			// A profile with default field values except for the last event set below.
			GroupProfile gp = new GroupProfile();
			// Sets an empty GroupEventInfo as the last event, so the sample shows that nested
			// object instead of leaving it unset.
			gp.setLastEvent(new GroupEventInfo());
			// Adds the profile through getItems() after the result is built, giving a one-item
			// sample.
			r.getItems().add(gp);

			// Returns the single-profile sample.
			return r;
		}
	}
}
