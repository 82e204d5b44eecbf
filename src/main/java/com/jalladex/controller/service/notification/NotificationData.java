/*
 * Turns push-notification bundles and stored UserNotification objects into one record with final
 * fields: an integer type code, optional user, related and extra object ids, and a campus link. It
 * also converts between type codes, NotificationType names and display categories. The Bundle
 * constructor parses a JSON extra payload when there is one, and otherwise derives the code from
 * the notification tag through codeOf. The UserNotification constructor copies the server fields
 * while folding some codes onto others. The static category helpers match enum name strings
 * through containsAnyType, and getObjectId picks which stored id identifies the notification's
 * target based on the type code.
 */
package com.jalladex.controller.service.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class NotificationData {
    
    /**
     * Fixed-size list of the codes 301 and 1101.
     */
    public static final List<Integer> storeAnnouncementTypes = Arrays.asList(new Integer[] { 301, 1101 });
    
    /**
     * Fixed-size list of the codes 801 through 812. It is also appended in full to knownTypes.
     */
    public static final List<Integer> channelTypes = Arrays.asList(new Integer[] {
            801, 802, 803, 804, 805, 806, 807, 808, 809, 810, 811, 812 });
    
    public static final List<Integer> knownTypes;
    static {
        // The list is built here and then wrapped unmodifiable, so callers who try to add to or
        // remove from knownTypes get an UnsupportedOperationException.
        List<Integer> l = new ArrayList<>();
        
        l.add(-3);
        l.add( 1);
        l.add( 2);
        l.add( 3);
        l.add( 4);
        l.add( 5);
        l.add( 6);
        l.add( 7);
        l.add( 8);
        
        l.add(101);
        l.add(102);
        
        l.add(110);
        l.add(111);
        l.add(112);
        l.add(113);
        l.add(114);
        
        l.add(201);
        
        l.add(301);
        
        l.add(302);
        
        l.add(701);
        
        l.add(  9);
        l.add( 10);
        
        l.addAll(channelTypes);
        
        l.add(901);
        
        l.add(1101);
        
        knownTypes = Collections.unmodifiableList(l);
    }
    
    /**
     * Holds either a server code or one of the local markers -1, -2, -22, -23, -24, -4 or -5,
     * which the two constructors and codeOf produce.
     */
    public final int type;
    
    @Nullable public final Integer userId;
    
    @Nullable public final Integer relatedObjId;
    @Nullable public final Integer extraObjId;
    
    @Nullable public final CampusLink campusLink;
    
    
    public NotificationData(@NonNull Bundle bundle) {
        String extraData = NotificationHelper.getExtraData(bundle);
        // A local variable is used because a final field must be definitely assigned exactly once,
        // which an assignment inside try/catch cannot guarantee. The single assignment of
        // campusLink comes after all branches.
        CampusLink link = null;
        
        if (Utils.isStringNullOrEmpty(extraData)) { // if empty or missing, the extra payload doesn't contain additional fields; but it is possible to have a notification type in the notification tag
            type    = codeOf(NotificationHelper.getNotificationTag(bundle)); // will be -4 if unknown, or -5 if missing
            userId  = null;
            // Only the four reminder codes that codeOf yields for APP_REMINDER_* tags take a
            // related id, read from the bundle's notification id.
            if (type == -2 || type == -22 || type == -23 || type == -24) {
                relatedObjId = NotificationHelper.getNotificationId(bundle);
            }else {
                relatedObjId = null;
            }
            extraObjId = null;
        }else {
            JSONObject extraJSON = null;
            try {
                extraJSON = new JSONObject(extraData);
            }catch (Throwable t) {
                t.printStackTrace();
            }
            
            // If the payload is not valid JSON, the record gets type -5, every id is set to -1 and
            // campusLink stays null.
            if (extraJSON == null) {
                type         = -5;
                userId       = -1;
                relatedObjId = -1;
                extraObjId   = -1;
            }else {
                // A payload without "type" yields -1, which fromTypeCode maps to NEW_CHAT_MESSAGE.
                // The two object ids are read without a fallback value.
                type              = Utils.getJSONOptionalInteger(extraJSON, "type"      ,        -1);
                userId            = Utils.getJSONOptionalInteger(extraJSON, "user_id"   ,        -1);
                relatedObjId      = Utils.getJSONOptionalInteger(extraJSON, "related_obj_id");
                extraObjId        = Utils.getJSONOptionalInteger(extraJSON, "extra_obj_id");
                try {
                    // A failure while building the CampusLink is only logged, and link stays null.
                    link = ResourceFactory.createResourceFromJSON(CampusLink.class, extraJSON, "data_obj");
                }catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        
        campusLink = link;
    }
    
    
    
    public NotificationData(@NonNull UserNotification notification) {
        // Codes 9, 10 and 113 are folded onto 2, 6 and 111. For example, a stored notification
        // with code 10 becomes type 6, so getObjectId returns its extraObjId and getTypeName
        // returns NEW_SOCIAL_GROUP_COMMENT.
        if (notification.notification_type == 9) {
            type = 2;
        }else if (notification.notification_type == 10) {
            type = 6;    
        }else if (notification.notification_type == 113) {
            type = 111;
        }else {
            type = notification.notification_type;
        }
        
        if (notification.notification_type == 201) { // NotificationType.USER_FRIEND_REQUEST
            userId = notification.related_obj_id;
        }else {
            userId = null;
        }
        
        if (notification.notification_type == 1 || notification.notification_type == 2 || // NEW_CAMPUS_WALL_THREAD / NEW_CAMPUS_WALL_COMMENT
                notification.notification_type == 4 || notification.notification_type == 5 || // NEW_CAMPUS_WALL_COMMENT_LIKE / NEW_SOCIAL_GROUP_THREAD
                notification.notification_type == 6 || notification.notification_type == 8 || // NEW_SOCIAL_GROUP_COMMENT / NEW_SOCIAL_GROUP_COMMENT_LIKE
                notification.notification_type == 701
                ) {
            relatedObjId = null;
        }else {
            relatedObjId = notification.related_obj_id;
        }
        
        // The extra id and the campus link are copied for every type, unlike userId and
        // relatedObjId.
        extraObjId = notification.extra_obj_id;
        
        campusLink = notification.data_obj;
    }
    
    
    
    /**
     * Uses the same three groups as toCategoryName, but returns lowercase keys. A null or
     * unmatched input falls through to "msg" rather than to a separate "other" value.
     */
    public static String toCategory(String typeInput) {
        if (containsAnyType(typeInput,
                NotificationType.APP_REMINDER_EVENT,
                NotificationType.APP_REMINDER_TODO,
                NotificationType.APP_REMINDER_EXAM,
                NotificationType.APP_REMINDER_CAMPUS_EVENT,
                NotificationType.CAMPUS_EVENT_NOTIFICATION,
                NotificationType.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
                NotificationType.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
                NotificationType.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
                NotificationType.NEW_FINANCIAL_INFORMATION
                )) {
            return "reminder";
        }
        if (containsAnyType(typeInput,
                NotificationType.NEW_CHAT_MESSAGE,
                NotificationType.APP_ANNOUNCEMENT,
                NotificationType.STORE_ANNOUNCEMENT
                )) {
            return "msg";
        }
        if (containsAnyType(typeInput,
                NotificationType.NEW_CAMPUS_WALL_THREAD,
                NotificationType.NEW_CAMPUS_WALL_COMMENT,
                NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE,
                NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE,
                NotificationType.NEW_SOCIAL_GROUP_THREAD,
                NotificationType.NEW_SOCIAL_GROUP_COMMENT,
                NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE,
                NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE,
                NotificationType.USER_FRIEND_REQUEST,
                NotificationType.USER_FRIEND_REQUEST_ACCEPTED
                )) {
            return "social";
        }
        // The fallback shares "msg" with the message group, so callers cannot tell unmatched types
        // apart from messages here.
        return "msg";
    }
    
    public static @NonNull String toCategoryName(@Nullable String typeInput) {
        if (containsAnyType(typeInput,
                NotificationType.APP_REMINDER_EVENT,
                NotificationType.APP_REMINDER_TODO,
                NotificationType.APP_REMINDER_EXAM,
                NotificationType.APP_REMINDER_CAMPUS_EVENT,
                NotificationType.CAMPUS_EVENT_NOTIFICATION,
                NotificationType.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
                NotificationType.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
                NotificationType.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
                NotificationType.NEW_FINANCIAL_INFORMATION
                )) {
            return "REMINDER";
        }
        if (containsAnyType(typeInput,
                NotificationType.NEW_CHAT_MESSAGE,
                NotificationType.APP_ANNOUNCEMENT,
                NotificationType.STORE_ANNOUNCEMENT
                )) {
            return "MESSAGES";
        }
        if (containsAnyType(typeInput,
                NotificationType.NEW_CAMPUS_WALL_THREAD,
                NotificationType.NEW_CAMPUS_WALL_COMMENT,
                NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE,
                NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE,
                NotificationType.NEW_SOCIAL_GROUP_THREAD,
                NotificationType.NEW_SOCIAL_GROUP_COMMENT,
                NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE,
                NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE,
                NotificationType.USER_FRIEND_REQUEST,
                NotificationType.USER_FRIEND_REQUEST_ACCEPTED
                )) {
            return "SOCIAL";
        }
        // Reached for a null input, for any name outside the three groups and for any string that
        // is not an exact, case-sensitive enum name.
        return "OTHER";
    }

    public static @NonNull String getCategoryTitle(@NonNull Context context, String typeInput) {
        String categoryName = toCategoryName(typeInput);

        if ("REMINDER".equals(categoryName)) {
                return context.getString(R.string.reminder);
        }else if ("MESSAGES".equals(categoryName)) {
            return context.getString(R.string.messages);
        }else if ("SOCIAL".equals(categoryName)) {
            return context.getString(R.string.notification_type_social);
        }else {
            // An "OTHER" category gets the same messages title as the MESSAGES category.
            return context.getString(R.string.messages);
        }
    }
    
    /**
     * This mapping is not the inverse of codeOf for every code. For example,
     * codeOf("APP_REMINDER_TODO") returns -22, and fromTypeCode(-22) returns OTHER. Code 113 and
     * the codes 801 through 812 in knownTypes also map to OTHER.
     */
    public static @NonNull NotificationType fromTypeCode(int typeCode) {
        switch (typeCode) { 
            case -1: return NotificationType.NEW_CHAT_MESSAGE;
            case 0:  return NotificationType.APP_ANNOUNCEMENT;
            
            case 1:  return NotificationType.NEW_CAMPUS_WALL_THREAD;
            case 2:  return NotificationType.NEW_CAMPUS_WALL_COMMENT;
            case 3:  return NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE;
            case 4:  return NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE;
                
            case 5:  return NotificationType.NEW_SOCIAL_GROUP_THREAD;
            case 6:  return NotificationType.NEW_SOCIAL_GROUP_COMMENT;
            case 7:  return NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE;
            case 8:  return NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE;
                
            case 101: return NotificationType.CHANNEL_INVITATION;
            case 102: return NotificationType.CHANNEL_JOIN_REQUEST_ACCEPTED;
                
            case 110: return NotificationType.NEW_CHANNEL_TOP_LEVEL_POST;
            case 111: return NotificationType.NEW_CHANNEL_SUB_LEVEL_POST;
            case 112: return NotificationType.REACTION_TO_CHANNEL_TOP_LEVEL_POST;
            case 114: return NotificationType.REACTION_TO_CHANNEL_SUB_LEVEL_POST;
                
            case 201: return NotificationType.USER_FRIEND_REQUEST;
            case 202: return NotificationType.USER_SCHEDULE_REQUEST;
            case 211: return NotificationType.USER_FRIEND_REQUEST_ACCEPTED;
            case 301: return NotificationType.STORE_ANNOUNCEMENT;
            case 302: return NotificationType.USER_TARGETED_ANNOUNCEMENT;
                
            case 401: return NotificationType.CAMPUS_EVENT_NOTIFICATION;
            case 402: return NotificationType.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION;
            case 403: return NotificationType.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION;
                
            case 601: return NotificationType.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION;
            case 701: return NotificationType.NEW_FINANCIAL_INFORMATION;
                
            default:
        }
        return NotificationType.OTHER;
    }
    
    /**
     * Matches the exact enum name and returns the first hit. Each name maps to one code, so the
     * order of the checks does not change the result.
     */
    public static int codeOf(@Nullable String type) {
        if (NotificationType.APP_REMINDER_EVENT.name().equals(type)) return -2; // special path
        if (NotificationType.APP_REMINDER_TODO.name().equals(type)) return -22; // special path
        if (NotificationType.APP_REMINDER_EXAM.name().equals(type)) return -23; // special path
        if (NotificationType.APP_REMINDER_CAMPUS_EVENT.name().equals(type)) return -24; // special path
        
        if (NotificationType.NEW_CHAT_MESSAGE.name().equals(type)) return -1;
        
        if (NotificationType.APP_ANNOUNCEMENT.name().equals(type)) return 0;
        if (NotificationType.NEW_CAMPUS_WALL_THREAD.name().equals(type)) return 1;
        if (NotificationType.NEW_CAMPUS_WALL_COMMENT.name().equals(type)) return 2;
        if (NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(type)) return 3;
        if (NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(type)) return 4;
        if (NotificationType.NEW_SOCIAL_GROUP_THREAD.name().equals(type)) return 5;
        if (NotificationType.NEW_SOCIAL_GROUP_COMMENT.name().equals(type)) return 6;
        if (NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(type)) return 7;
        if (NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(type)) return 8;
        
        if (NotificationType.CHANNEL_INVITATION.name().equals(type)) return 101;
        if (NotificationType.CHANNEL_JOIN_REQUEST_ACCEPTED.name().equals(type)) return 102;
        
        if (NotificationType.NEW_CHANNEL_TOP_LEVEL_POST.name().equals(type)) return 110;
        if (NotificationType.NEW_CHANNEL_SUB_LEVEL_POST.name().equals(type)) return 111;
        if (NotificationType.REACTION_TO_CHANNEL_TOP_LEVEL_POST.name().equals(type)) return 112;
        if (NotificationType.REACTION_TO_CHANNEL_SUB_LEVEL_POST.name().equals(type)) return 114;
        
        if (NotificationType.USER_FRIEND_REQUEST.name().equals(type)) return 201;
        if (NotificationType.USER_SCHEDULE_REQUEST.name().equals(type)) return 202;
        if (NotificationType.USER_FRIEND_REQUEST_ACCEPTED.name().equals(type)) return 211;
        if (NotificationType.STORE_ANNOUNCEMENT.name().equals(type)) return 301;
        if (NotificationType.USER_TARGETED_ANNOUNCEMENT.name().equals(type)) return 302;
        
        if (NotificationType.CAMPUS_EVENT_NOTIFICATION.name().equals(type)) return 401;
        if (NotificationType.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION.name().equals(type)) return 402;
        if (NotificationType.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION.name().equals(type)) return 403;
        
        if (NotificationType.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION.name().equals(type)) return 601;
        if (NotificationType.NEW_FINANCIAL_INFORMATION.name().equals(type)) return 701;
        
        // The two markers let callers distinguish a missing tag (-5) from an unrecognized one
        // (-4).
        return type == null? -5 : -4;
    }
    
    /**
     * A null input, a null or empty types array, and null entries in the array never match. The
     * method returns true at the first exact name match.
     */
    private static boolean containsAnyType(@Nullable String typeInput, @Nullable NotificationType... types) {
        if (types == null || types.length == 0 || typeInput == null) return false;
        for (NotificationType type: types) {
            if (type != null && type.name().equals(typeInput)) {
                return true;
            }
        }
        return false;
    }
    
    public @Nullable Integer getObjectId() {
        // Comment-type and like notifications return the extra id, while types 3, 7 and 302 return
        // the related id.
        if (type == 2 || type == 4) {               return extraObjId;
        }else if (type == 6 || type == 8) {         return extraObjId;
        }else if (type == 3 || type == 7 || type == 302) {       return relatedObjId;
        }else if (type == 1101 && campusLink != null) {    return campusLink.hashCode();
        }else {                                     return userId;
        }
    }
    
    /**
     * Goes through fromTypeCode, so the local marker codes -2, -22, -23, -24, -4 and -5 all report
     * as "OTHER".
     */
    public @NonNull String getTypeName() {
        return fromTypeCode(type).name();
    }

    
}
