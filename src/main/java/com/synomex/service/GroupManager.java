/*
 * Handles chat-group work over the app's socket connection. It builds the JSON payloads for
 * creating groups, changing members, renaming, transferring ownership and resigning, and fires
 * client-event objects. Each event's onFinish callback reports back through IGroupOprCallback or
 * ChatManager.DataListener. Two parsers turn server group JSON, one with full key names and one
 * with short keys, into Group objects; both start from the locally stored group and clear stale
 * profile images. One lazily created instance is shared by all callers. eventDataCreateGroup and
 * eventDataCreateGroupV3 change the caller's group.groupMembers, so calling either one twice
 * inserts the current user twice.
 */
package com.synomex.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.AddGroupMemberClientEvent;
import com.synomex.synchronizer.GetGroupActivityMessages;
import com.synomex.synchronizer.GetGroupDetailsClientEvent;
import com.synomex.synchronizer.RemoveGroupClientEvent;
import com.synomex.synchronizer.RemoveGroupMembersClientEvent;
import com.synomex.synchronizer.ResignFromGroupClientEvent;
import com.synomex.synchronizer.TransferOwnerShipClientEvent;
import com.synomex.synchronizer.UpdateGroupNameClientEvent;
import com.synomex.synchronizer.UpdateGroupV3ClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.FileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import io.socket.client.Ack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton on top of SocketManager; the inherited socketIOFactory supplies the connection that
 * isSocketIOConnected reports and retryConnect reuses.
 */
public class GroupManager extends SocketManager {

    /**
     * Set lazily by getInstance; it is package-private, so other code in this package can read or
     * replace it directly.
     */
    static GroupManager groupManager;

    /**
     * Private, so new instances come only from getInstance; the superclass initialize runs once
     * per instance, before any request method can be called.
     */
    private GroupManager() {
        super.initialize();
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still share one
     * instance; every later call also takes the class lock.
     */
    public static synchronized GroupManager getInstance(){
        if(groupManager == null) {
            groupManager = new GroupManager();
        }
        return groupManager;
    }

    /**
     * Fires a group-details request for the id. The listener ignores both error and result, so the
     * caller gets nothing back, and any exception while building or firing is printed and
     * swallowed.
     */
    public void getGroupInfo(String groupId) {
        try {
            GetGroupDetailsClientEvent event = new GetGroupDetailsClientEvent(App.getInstance().getApplicationContext(),groupId);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {

                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null id returns at once with no side effects. Otherwise it first stores a local activity
     * message, then requests the group's activity messages; the listener does nothing with the
     * response.
     */
    public void callGetGroupActivityMessagesAPI(String groupId) {

        if (groupId == null)
            return;
        try {

            // Runs before the request is built, so the local message is saved even if constructing
            // or firing the request later throws.
            createGroupCreateMessageObject(groupId);

            GetGroupActivityMessages event = new GetGroupActivityMessages(App.getInstance().getApplicationContext(),groupId);
            // Hands the event the main thread's looper before firing.
            event.setLooper(Looper.getMainLooper());
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {
                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and saves a dummy "group created" activity message for the group.
     *
     * @param groupId id of the group
     */
    public void createGroupCreateMessageObject(String groupId) {

        // Builds an activity-type message for the group with the current time as sort date and the
        // delete flag set, saves it, then updates the recent-chat entry from it. Any exception
        // from building or saving is printed and not rethrown.
        try {
            // group created messages
            Message newMessage =  Message.createDummyMessageObject(groupId,"You created this group");
            // The same message id is set on every call, whatever the groupId.
            newMessage.setMessageId("01020345678");
            newMessage.setSortDate(SynomexHelper.getCurrentDateTimeInMS());
            newMessage.setMessageDelete(true);
            newMessage.setType(AppConstant.MessageType.TYPE_ACTIVTY);
            if (newMessage != null) {

                newMessage.save(App.getInstance().getApplicationContext());
                // Runs after save, so the recent-chat update works from a message that has already
                // been stored.
                RecentChatMessage.updateRecentChatMessage(App.getInstance().getApplicationContext(), newMessage);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the full-key group format. It reuses the stored Group with the same id when there is
     * one, otherwise a new Group, and overwrites each scalar field from its key whether or not the
     * key is present. This differs from parseGroupInfoResponseSN, which keeps old values for
     * absent keys. JSONException from getInt or getJSONArray propagates to the caller.
     */
    public static Group parseGroupInfoResponse(JSONObject jsonObject) throws JSONException {
        String groupId = (String) Utility.getJsonObjectValue(jsonObject, "groupID");
        Group groupInfo = Group.getGroupInfo(groupId);
        if (groupInfo == null)
            groupInfo = new Group();
        groupInfo.orgId = (String) Utility.getJsonObjectValue(jsonObject, "organizationID");
        groupInfo.groupId = groupId;
        groupInfo.name = (String) Utility.getJsonObjectValue(jsonObject, "groupName");
        groupInfo.createdAt = (String) Utility.getJsonObjectValue(jsonObject, "createdOn");;
        groupInfo.imageUpdateDate = (String) Utility.getJsonObjectValue(jsonObject, "imageUpdateDate");
        groupInfo.adminUserId = (String) Utility.getJsonObjectValue(jsonObject, "adminUserID");
        groupInfo.allowTransmissionType = (String) Utility.getJsonObjectValue(jsonObject, "alllowTransmissionTypes");
        groupInfo.isPublic  = Utility.getJsonObjectBooleanValue(jsonObject, "isPublic");
        groupInfo.isDeleted = Utility.getJsonObjectBooleanValue(jsonObject, "isDelete");
        groupInfo.groupProfileKey = (String) Utility.getJsonObjectValue(jsonObject, "groupProfileImage");
        // A missing IsFavorite counts as 0; only the value 1 marks a favourite, so 1 gives true
        // while 0 or 2 give false. A non-numeric value makes getInt throw JSONException.
        int isFav = jsonObject.has("IsFavorite") ? jsonObject.getInt("IsFavorite") : 0;
        groupInfo.isFavorite = isFav == 1;

        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // dateCreated key.
        if (TextUtils.isEmpty(groupInfo.createdAt))
            groupInfo.createdAt = (String) Utility.getJsonObjectValue(jsonObject, "dateCreated");

        // Remove old profile image if group profile thumb url updated
        if (jsonObject.has("groupProfileThumb")) {

            String groupProfileThumb = (String) Utility.getJsonObjectValue(jsonObject, "groupProfileThumb");

            // Cleanup runs only when a non-null thumb URL differs from the stored one. It evicts
            // the memory-cache bitmap keyed by group id, then deletes the thumb file for the old
            // URL and the stored profile picture file.
            if (groupProfileThumb != null && !groupProfileThumb.equals(groupInfo.groupProfileThumbURL)) {

                //remove from memory cache
                App.getInstance().removeBitmapToMemoryCache(groupInfo.groupId);

                // Remove from file system if file exist
                Utility.deleteProfileThumbFile(groupInfo.groupProfileThumbURL);

                if (FileUtility.isFileExist(groupInfo.profilePicPath))
                    FileUtility.deleteFileFromPath(groupInfo.profilePicPath);
            }

            // Assigned even when the new value is null; in that case the file cleanup above was
            // skipped.
            groupInfo.groupProfileThumbURL = groupProfileThumb;
        }

        // When the key is present, the member list is rebuilt from scratch and replaces the stored
        // one; when it is absent, the stored members stay.
        if (jsonObject.has("groupMembers")) {
            JSONArray memberArray = jsonObject.getJSONArray("groupMembers");

            ArrayList<Member> memberList = new ArrayList<>();

            if (memberArray != null) {
                for (int i = 0; i < memberArray.length(); i++) {
                    // Nulls are skipped. An object entry yields a full member, a string entry
                    // yields a member with only userId, and any other type yields a member with
                    // only groupId. For example, ["u1", null, {"userId":"u2"}] gives two members.
                    if (!memberArray.isNull(i)) {

                        Object obj = memberArray.get(i);

                        Member member = new Member();
                        member.groupId = groupInfo.groupId;
                        if (obj instanceof JSONObject) {
                            // Reads the same entry as obj, now typed as a JSONObject.
                            JSONObject object = memberArray.getJSONObject(i);
                            member.userId = (String) Utility.getJsonObjectValue(object, "userId");
                            member.dateJoined = (String) Utility.getJsonObjectValue(object, "dateJoined");
                            member.name = (String) Utility.getJsonObjectValue(object, "userName");
                            member.phoneNumber = (String) Utility.getJsonObjectValue(object, "userPhone");
                            member.isDeleted = Utility.getJsonObjectBooleanValue(object,"isDelete");
                        }else if (obj instanceof String) {
                            member.userId = (String) obj;
                        }
                        memberList.add(member);
                    }
                }
            }
            groupInfo.groupMembers = memberList;
        }
        return groupInfo;
    }

    /**
     * Parses the short-key format. Each field is overwritten only when its key is present, so a
     * partial payload merges into the stored group. orgId always comes from the current user, or
     * null when nobody is signed in, never from the JSON.
     */
    public static Group parseGroupInfoResponseSN(JSONObject jsonObject) throws JSONException {
        String groupId = (String) Utility.getJsonObjectValue(jsonObject, "b");
        Group groupInfo = Group.getGroupInfo(groupId);
        if (groupInfo == null)
            groupInfo = new Group();
        groupInfo.orgId =  AuthenticatedUser.currentUser()==null?null:AuthenticatedUser.currentUser().getOrgID();
        // When the key is present it must agree with the id used for the lookup above, since both
        // read the same key.
        groupInfo.groupId = jsonObject.has("b") ? (String) Utility.getJsonObjectValue(jsonObject, "b"): groupId;
        groupInfo.name = jsonObject.has("a") ? (String) Utility.getJsonObjectValue(jsonObject, "a"): groupInfo.name;
        groupInfo.createdAt = jsonObject.has("e") ? (String) Utility.getJsonObjectValue(jsonObject, "e") : groupInfo.createdAt;
        groupInfo.adminUserId = jsonObject.has("c") ? (String) Utility.getJsonObjectValue(jsonObject, "c") : groupInfo.adminUserId;
        groupInfo.isPublic  =  jsonObject.has("o") ? Utility.getJsonObjectBooleanValue(jsonObject, "o"): groupInfo.isPublic;
        groupInfo.isDeleted = jsonObject.has("l") ? Utility.getJsonObjectBooleanValue(jsonObject, "l"): groupInfo.isDeleted;
        groupInfo.groupProfileKey = jsonObject.has("groupProfileImage") ? (String) Utility.getJsonObjectValue(jsonObject, "groupProfileImage") : groupInfo.groupProfileKey;
        // With no "f" key the current flag is mapped to 1 or 0 and back, so it stays unchanged. A
        // stored true with no "f" stays true; "f":0 sets false.
        int isFav = jsonObject.has("f") ? jsonObject.getInt("f"): groupInfo.isFavorite?1:0;
        groupInfo.isFavorite = isFav == 1;

        // Remove old profile image if group profile thumb url updated
        if (jsonObject.has("p")) {

            String groupProfileThumb = (String) Utility.getJsonObjectValue(jsonObject, "p");

            // Same stale-image cleanup as the full-key parser, driven here by the "p" key.
            if (groupProfileThumb != null && !groupProfileThumb.equals(groupInfo.groupProfileThumbURL)) {

                //remove from memory cache
                App.getInstance().removeBitmapToMemoryCache(groupInfo.groupId);

                // Remove from file system if file exist
                Utility.deleteProfileThumbFile(groupInfo.groupProfileThumbURL);

                if (FileUtility.isFileExist(groupInfo.profilePicPath))
                    FileUtility.deleteFileFromPath(groupInfo.profilePicPath);
            }

            groupInfo.groupProfileThumbURL = groupProfileThumb;
        }

        // Only string entries supply a userId; an object entry still adds a member, but with only
        // groupId set. Non-null entries are all kept, and the length is read once before the loop.
        if (jsonObject.has("d")) {
            JSONArray memberArray = jsonObject.getJSONArray("d");

            ArrayList<Member> memberList = new ArrayList<>();

            if (memberArray != null) {

                for (int i = 0, size = memberArray.length(); i < size; i++) {
                    if (!memberArray.isNull(i)) {

                        Object obj = memberArray.get(i);

                        Member member = new Member();
                        member.groupId = groupInfo.groupId;
                        if (obj instanceof String) {
                            member.userId = (String) obj;
                        }
                        memberList.add(member);
                    }
                }
            }
            groupInfo.groupMembers = memberList;
        }
        return groupInfo;
    }

    /**
     * Fires an add-member event for the group. A non-null result broadcasts and reports success;
     * otherwise a non-null error reports failure; when both are null no callback runs.
     * group.groupMembers must hold at least one member when the callback runs.
     */
    public void addGroupMember(Group group, IGroupOprCallback listener) {
        try {

            AddGroupMemberClientEvent event = new AddGroupMemberClientEvent(App.getInstance().getApplicationContext(),group);

            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {
                    if (object != null) {
                        // Only the first member is broadcast, even when several were added; the
                        // action string is passed exactly as written.
                        GroupInfoFragment.sendBroadcastAddOrRemoveGroupMember(App.getInstance().getApplicationContext(),"${applicationId}.GROUP_MEMBER_ADDED", group.groupMembers.get(0));
                        listener.onRequestResponseSuccess(GroupOperations.ADD_GROUP_MEMBER);
                    }else if (error != null) {
                        listener.onRequestFailed(GroupOperations.ADD_GROUP_MEMBER);
                    }
                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Same flow as addGroupMember through the V3 event. isAdd picks both the broadcast action and
     * the flag handed to the event, and a result takes precedence over an error.
     */
    public void addDeleteGroupMember(Group group, boolean isAdd,IGroupOprCallback listener) {
        try {
            UpdateGroupV3ClientEvent event = new UpdateGroupV3ClientEvent(App.getInstance().getApplicationContext(), group, isAdd);

            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {
                    if (object != null) {
                        GroupInfoFragment.sendBroadcastAddOrRemoveGroupMember(App.getInstance().getApplicationContext(), isAdd ? "${applicationId}.GROUP_MEMBER_ADDED" : "${applicationId}.GROUP_MEMBER_REMOVED", group.groupMembers.get(0));
                        listener.onRequestResponseSuccess(GroupOperations.ADD_REMOVE_GROUP_MEMBER);
                    }else if (error != null) {
                        listener.onRequestFailed(GroupOperations.ADD_REMOVE_GROUP_MEMBER);
                    }
                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The first member is used as the affected user for the single activity, while groupMembers
     * lists every member id. For members [u1,u2], the activity names u1, the recipients add u1,
     * and groupMembers is [u1,u2].
     */
    public JSONObject createAddedGroupMembersJsonObject(Group group) throws JSONException {
        JSONObject reqObject = makeCommonJSONRequestForGroup(AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED, group, group.groupMembers.get(0));

        JSONArray addedGrpMembersArr = new JSONArray();
        for (Member member: group.groupMembers)
            addedGrpMembersArr.put(member.userId);

        reqObject.put("groupMembers", addedGrpMembersArr);
        return reqObject;
    }

    // group members go to "memberAdded" when adding, otherwise to "memberDeleted"
    public JSONObject createAddDeleteMemberJSObject(Group group, boolean isAdd) throws JSONException {
        // Both memberAdded and memberDeleted are always written; the unused side is an empty array
        // rather than a missing key.
        JSONObject reqObject = constructCommonParamJSObj(App.getInstance().getApplicationContext());

        JSONArray membersArr = new JSONArray();
        JSONArray emptyArr = new JSONArray();
        for (Member member: group.groupMembers)
            membersArr.put(member.userId);

        reqObject.put("groupID", group.groupId);
        reqObject.put("memberAdded", isAdd ? membersArr : emptyArr);
        reqObject.put("memberDeleted", isAdd ? emptyArr : membersArr);
        return reqObject;
    }

    /**
     * isAdmin comes from group.isGroupAdmin(), so every entry carries the same value whichever
     * member it describes.
     */
    public JSONArray constructArrAddUsers(Group group) throws JSONException {
        JSONArray addUsersArr = new JSONArray();

        for (Member member: group.groupMembers) {
            JSONObject userObj = new JSONObject();
            userObj.put("isDelete", member.isDeleted);
            userObj.put("userId", member.userId);
            userObj.put("groupID", group.groupId);
            userObj.put("isAdmin", group.isGroupAdmin() ? 1 : 0);
            addUsersArr.put(userObj);
        }
        return addUsersArr;
    }

    /**
     * Make common group request with emit users and emit activity
     * @param activityType
     * @param group
     * @param affectedMember
     *
     * @return
     * @throws JSONException
     */
    public JSONObject makeCommonJSONRequestForGroup(int activityType, Group group, Member affectedMember) throws JSONException {

        //EmitUsers = Join of group memberId + affected members
        JSONArray activityEmitUserArr = constructEmitUser(Member.getGroupMemberIDList(App.getInstance().getApplicationContext(), group.groupId), null);
        
        // Only for additions is the affected user appended to the recipients taken from the
        // locally stored member list; if that user is already stored, the id appears twice.
        // Removals use the stored list as it is.
        if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED)          // Add group member
            activityEmitUserArr.put(affectedMember.userId);

        //EmitActivities
        JSONArray emitActivityArr = new JSONArray();
        // Exactly one activity is emitted, sent by the current user and given a fresh random UUID
        // as message id.
        emitActivityArr.put(makeEmitActivityData(activityType, AuthenticatedUser.currentUser(), group, Utility.getRandomUUID(), affectedMember));

        // The emit envelope is built with the recipients and null data; groupID and emitActivity
        // are then added to it.
        JSONObject reqObject = constructEmitJSONObject(App.getInstance().getApplicationContext(), activityEmitUserArr, (JSONObject) null);
        reqObject.put("groupID", group.groupId);
        reqObject.put("emitActivity", emitActivityArr);

        return reqObject;
    }


    /**
     * Fires a remove-group event. A result reports success, otherwise an error reports failure,
     * and both null give no callback.
     */
    public void removeGroup(String groupId, IGroupOprCallback listener) {

        try {
            RemoveGroupClientEvent event = new RemoveGroupClientEvent(App.getInstance().getApplicationContext(), groupId);

            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {

                    if (object != null) {
                        listener.onRequestResponseSuccess(GroupOperations.REMOVE_GROUP);
                    } else if (error != null) {
                        listener.onRequestFailed(GroupOperations.REMOVE_GROUP);
                    }

                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as addGroupMember, but broadcasts the removed action for the first member and
     * reports REMOVE_GROUP_MEMBER.
     */
    public void removeGroupMembers(Group group, IGroupOprCallback listener) {

        try {
            RemoveGroupMembersClientEvent event = new RemoveGroupMembersClientEvent(App.getInstance().getApplicationContext(), group);

            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {

                    if (object != null) {
                        GroupInfoFragment.sendBroadcastAddOrRemoveGroupMember(App.getInstance().getApplicationContext(), "${applicationId}.GROUP_MEMBER_REMOVED", group.groupMembers.get(0));
                        listener.onRequestResponseSuccess(GroupOperations.REMOVE_GROUP_MEMBER);
                    } else if (error != null) {
                        listener.onRequestFailed(GroupOperations.REMOVE_GROUP_MEMBER);
                    }

                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors createAddedGroupMembersJsonObject with the removal activity type, so the recipient
     * list is not extended with the affected user.
     */
    public JSONObject createRemoveGroupMembersJsonObject(Group group) throws JSONException {
        JSONObject reqObject = makeCommonJSONRequestForGroup(AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_REMOVED, group, group.groupMembers.get(0));

        JSONArray removeGrpMembersArr = new JSONArray();
        for (Member member: group.groupMembers)
            removeGrpMembersArr.put(member.userId);

        reqObject.put("groupMembers", removeGrpMembersArr);
        return reqObject;
    }


    /**
     * Reports the connection state of the inherited socket factory.
     */
    @Override
    public boolean isSocketIOConnected() {
        return socketIOFactory.isSocketIOConnected();
    }

    /**
     * Tags telling an IGroupOprCallback which operation finished. In this class only
     * ADD_GROUP_MEMBER, ADD_REMOVE_GROUP_MEMBER, REMOVE_GROUP and REMOVE_GROUP_MEMBER are passed,
     * and resignFromGroup reports REMOVE_GROUP.
     */
    public static enum GroupOperations {
        ADD_GROUP,
        ADD_GROUP_MEMBER,
        ADD_REMOVE_GROUP_MEMBER,
        REMOVE_GROUP,
        REMOVE_GROUP_MEMBER,
        UPDATE_GROUP,
        LEAVE_BROADCAST
    }

    /**
     * Listener for getting response of group operations.
     */
    public interface IGroupOprCallback {
        void onRequestResponseSuccess(GroupOperations opr);
        void onRequestFailed(GroupOperations opr);
    }

    /**
     * Loads the stored group and sets the new name on that object before the request is fired. If
     * no group is stored, the null dereference is caught and printed, and the listener never runs.
     * Here an error takes precedence over a result, and onError receives null.
     */
    public void updateGroupName(String groupId, String updatedGrpName, final ChatManager.DataListener<JSONObject> listener) {
        try {
            Group prevGroup = Group.getGroupInfo(groupId);
            prevGroup.name = updatedGrpName;

            UpdateGroupNameClientEvent event = new UpdateGroupNameClientEvent(App.getInstance().getApplicationContext(), prevGroup);

            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {
                    if (error != null) {    // Failure
                        listener.onError(null);
                    }else if (object != null) {
                        listener.onSuccess((JSONObject)object);
                    }
                }
            });

            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "getUserGroupsV2" with the auth payload; the ack passes its first argument to
     * Utility.parseResponse, which drives the listener. An ack with no arguments would throw
     * inside call.
     */
    public void getUserGroups(final ChatManager.DataListener<JSONObject> listener) {
        try {
            fireEvent("getUserGroupsV2", buildAuthJsonObject(App.getInstance().getApplicationContext()), new Ack() {
                @Override
                public void call(Object... args) {
                    Utility.parseResponse(args[0], listener);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored since-date with the request built by constructJSONForGroup through
     * fireAsyncTask. Any exception, including one from a missing user or organization, is printed
     * and the listener is not called.
     */
    public void getGroupUpdates(final ChatManager.DataListener<JSONObject> listener) {
        try {
            SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
            String updateSinceDate = synomexPref.getGroupUpdatesSinceDate();
            JSONObject jsonObject = constructJSONForGroup(App.getInstance().getApplicationContext());
            jsonObject.put("sinceDate",updateSinceDate);
            fireAsyncTask("getGroupUpdatesV2", jsonObject, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*send parameter to server for groupUpdates.*/
    public JSONObject constructJSONForGroup(Context context)
            throws Exception {

        // Needs a current user and a current organization, or the null dereference throws. The
        // user id is sent under both "userId" and "userID", and existingObjects carries the ids of
        // every locally stored group.
        AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
        Organization organization = Organization.currentOrganization(context);
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("userId", currentUser.getUserId());
        jsonObject.put("organizationID", organization.getId());
        jsonObject.put("deviceType", "mobile");
        jsonObject.put("userID", currentUser.getUserId());
        jsonObject.put("existingObjects",Group.getAllGroupsIds(context));
        return jsonObject;
    }

    /**
     * A stored group lookup returning null is passed to the event unchanged. On error, onError
     * receives the response object cast to JSONObject, which may be null.
     */
    public void transferOwnerShip(String groupId, Member member, final ChatManager.DataListener<JSONObject> listener) {
        try {
            Group group = Group.getGroupInfo(groupId);
            TransferOwnerShipClientEvent event = new TransferOwnerShipClientEvent(App.getInstance().getApplicationContext(), group, member);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {;
                    if (error != null) {
                        listener.onError((JSONObject) object);
                    }else if (object != null){
                        listener.onSuccess((JSONObject)object);
                    }
                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no local group exists, it reports success at once without contacting the server. Both
     * success and failure use the REMOVE_GROUP tag, and an error takes precedence over a result.
     */
    public void resignFromGroup(String currentGroupId, final IGroupOprCallback listener){
        try {

            Group group = Group.getGroupInfo( currentGroupId);
            if (group  == null ){
                listener.onRequestResponseSuccess(GroupOperations.REMOVE_GROUP);
                return;
            }
            ResignFromGroupClientEvent event = new ResignFromGroupClientEvent(App.getInstance().getApplicationContext(), group);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {;
                    if (error != null) {
                        listener.onRequestFailed(GroupOperations.REMOVE_GROUP);
                    }else if (object != null)
                        listener.onRequestResponseSuccess(GroupOperations.REMOVE_GROUP);
                }
            });
            event.fire();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the current user at index 0 of the caller's member list, then emits one activity per
     * member. If a creator u1 has members [u2,u3], the list becomes [u1,u2,u3] with one created
     * activity and two added activities. A list that already held the current user gives that
     * entry a created activity too.
     */
    public JSONObject eventDataCreateGroup(Group group) throws JSONException {
        JSONObject reqObj = new JSONObject();
        reqObj.put("groupName", group.name);
        reqObj.put("groupDescription", "");
        reqObj.put("isPublic", group.isPublic);
        reqObj.put("adminUserID", group.adminUserId);
        reqObj.put("groupID", group.groupId);
        JSONArray emitActivityArr = new JSONArray();

        // current user creates the group (1), every other member is added (4)
        group.groupMembers.add(0, createCurrentUserMemberObj(group));
        for (Member member: group.groupMembers) {

            String messageId = Utility.getRandomUUID();
            int type = AuthenticatedUser.currentUser().isAuthenticatedUser(member.userId)?AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED:AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED;
            emitActivityArr.put(makeEmitActivityData(type, AuthenticatedUser.currentUser(), group, messageId, member));
        }

        // Computed after the insertion, so for a private group both emitUsers and groupMembers
        // include the creator.
        reqObj.put("emitUsers", makeEmitUsers(group));
        reqObj.put("groupMembers",makeGroupMembers(group));
        reqObj.put("emitActivity",emitActivityArr);
        reqObj.put("organizationID",AuthenticatedUser.currentUser().getOrgID());
        reqObj.put("userId",AuthenticatedUser.currentUser().getUserId());

        return reqObj;
    }

    /**
     * Same header fields as eventDataCreateGroup plus an action name and the sender's name, but no
     * emit activities; it still prepends the current user to the caller's list.
     */
    public JSONObject eventDataCreateGroupV3(Group group) throws JSONException {
        JSONObject reqObj = constructCommonParamJSObj(App.getInstance().getApplicationContext());
        reqObj.put("action", "createGroupV3");
        reqObj.put("groupName", group.name);
        reqObj.put("isPublic", group.isPublic);
        reqObj.put("adminUserID", group.adminUserId);
        reqObj.put("groupID", group.groupId);
        reqObj.put("senderName", AuthenticatedUser.currentUser().getName());
        group.groupMembers.add(0, createCurrentUserMemberObj(group));
        reqObj.put("groupMembers",makeGroupMembers(group));
        return reqObj;
    }


    /**making group members
     * if group is public then add all user members
     * if group is private then add group members */
    private JSONArray makeGroupMembers(Group group) {
        // A public group lists every non-guest user from User.getAllUsers and ignores
        // group.groupMembers; a private group lists its members in order.
        JSONArray members = new JSONArray();
        if (group.isPublic) {
            for (User user: User.getAllUsers()) {
                if (user.isGuestUser())
                    continue;
                members.put(user.userId);
            }
        } else {
            for (Member member: group.groupMembers) {
                members.put(member.userId);
            }
        }
        return members;
    }
    /**making emit users
     * if group is public then add all user members
     * if group is private then add group members */
    private JSONArray makeEmitUsers(Group group) {
        // Uses the same selection as makeGroupMembers, so a create request carries identical ids
        // in identical order under both keys.
        JSONArray emitUsers = new JSONArray();
        if (group.isPublic) {
            for (User user: User.getAllUsers()) {
                if (user.isGuestUser())
                    continue;
                emitUsers.put(user.userId);
            }
        } else {
            for (Member member: group.groupMembers) {
                emitUsers.put(member.userId);
            }
        }
        return emitUsers;
    }

    /**
     * Builds one object per member with its userId, name and the member's own groupId rather than
     * the group's.
     */
    private JSONArray makeGroupMembersJSONArray(Group group) throws JSONException {
        JSONArray groupMembersArray = new JSONArray();

        for (Member member: group.groupMembers) {
            JSONObject groupMemberObj = new JSONObject();
            groupMemberObj.put("userId", member.userId);
            groupMemberObj.put("name", member.name);
            groupMemberObj.put("groupID", member.groupId);
            groupMembersArray.put(groupMemberObj);
        }
        return groupMembersArray;
    }

    /**
     * Needs a signed-in user; the name and id are copied from the current user and the group id
     * from the group.
     */
    public Member createCurrentUserMemberObj(Group group) {
        Member member = new Member();
        member.userId = AuthenticatedUser.currentUser().getUserId();
        member.groupId = group.groupId;
        member.name = AuthenticatedUser.currentUser().getName();
        return member;
    }

    //make emit activities for user
    public JSONObject makeEmitActivityData(int type, AuthenticatedUser senderUser, Group group, String randomUUID,Member member) throws JSONException {

        //create emit activities
        JSONObject emitActivityObj = new JSONObject();

        // Each activity goes out as a "newChatMessages" server event with group target type,
        // activity content type and an empty message body.
        emitActivityObj.put("serverEvent", "newChatMessages");
        emitActivityObj.put("messageID", randomUUID);
        emitActivityObj.put("senderUserID", senderUser.getUserId());
        emitActivityObj.put("targetID", group.groupId);
        emitActivityObj.put("senderName", senderUser.getName());
        emitActivityObj.put("contentType", AppConstant.MessageType.TYPE_ACTIVTY);
        emitActivityObj.put("targetType", Message.CHAT_TYPE_GROUP);
        // The current time is formatted in UTC with millisecond precision and a trailing Z.
        emitActivityObj.put("createdDate", Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        emitActivityObj.put("organizationID", senderUser.getOrgID());
        emitActivityObj.put("sourceTransmissionMediumType", 0);
        emitActivityObj.put("message", "");

        //create activity metadata
        JSONObject activityMetadataObj = new JSONObject();
        activityMetadataObj.put("activityType", type);
        activityMetadataObj.put("senderUserID", senderUser.getUserId());

        // A null member leaves the affected-user fields out of the metadata.
        if (member != null) {
            activityMetadataObj.put("affectedUserID", member.userId);
            activityMetadataObj.put("affectedUserName", member.name);
        }

        // The flag is written only when true; private groups omit the key rather than sending
        // false.
        if(group.isPublic)    // add public tag in json
            activityMetadataObj.put("isPublic", group.isPublic);

        // A name change adds the group name and a photo change adds the thumb URL and image key;
        // other activity types add nothing more.
        if(type == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED)
            activityMetadataObj.put("groupName", group.name);
        else if (type == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED){
            activityMetadataObj.put("groupProfileThumb",group.updateGroupProfileThumb);
            activityMetadataObj.put("groupProfileImage",group.groupProfileKey);
        }

        emitActivityObj.put("activityMetaData", activityMetadataObj);
        return emitActivityObj;
    }

    /**
     * Asks the existing socket to connect again; it does nothing when the factory or socket is
     * null, and it never creates a new socket.
     */
    public void retryConnect(){
        if (socketIOFactory != null && socketIOFactory.socket != null)
            socketIOFactory.socket.connect();
    }
}
