/*
 * Turns each change the user makes to wall content, and each read of it, into an onModelUpdated
 * signal to the app components' listeners. Every method here does only that: the class holds no
 * posts or comments, and the object passed in is not kept. Pages showing wall content must reload
 * or patch their own copies when they get the signal. Campus wall threads, channel posts and
 * social group threads each have created, updated, deleted and liked hooks, and their comments
 * have the same hooks plus one for reads.
 */
package app.core.model;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;

import app.core.components.AppComponents;

/**
 * The posts, comments and likes of the walls (campus wall, social groups, channels) as the user
 * changes or reads them: each change tells the listeners that the content they show was updated,
 * so pages showing a post or a list of posts refresh it.
 */
public class SocialContentModel {

    /**
     * The only state: the components whose onModelUpdated reaches the listeners.
     */
    @NonNull
    private final AppComponents components;

    SocialContentModel(@NonNull AppComponents components) {
        this.components = components;
    }

    /**
     * The created thread is not merged anywhere; a listener that needs it must fetch it again.
     */
    public void onCampusWallThreadCreated(CampusWallThread thread) {
        components.onModelUpdated();
    }

    public void onCampusWallThreadUpdated(CampusWallThread thread) {
        components.onModelUpdated();
    }

    public void onCampusWallThreadDeleted(int threadId) {
        components.onModelUpdated();
    }

    public void onCampusWallThreadLiked(int threadId) {
        components.onModelUpdated();
    }

    public void onCampusWallCommentCreated(CampusWallComment comment) {
        components.onModelUpdated();
    }

    public void onCampusWallCommentUpdated(CampusWallComment comment) {
        components.onModelUpdated();
    }

    public void onCampusWallCommentDeleted(int threadId, int commentId) {
        components.onModelUpdated();
    }

    /**
     * Reads are reported with the same signal as edits, so a listener cannot tell the two apart.
     */
    public void onCampusWallCommentsRead(int threadId) {
        components.onModelUpdated();
    }

    public void onChannelPostCreated(ChannelPost post) {
        components.onModelUpdated();
    }

    public void onChannelPostUpdated(ChannelPost post) {
        components.onModelUpdated();
    }

    public void onChannelPostDeleted(int postId) {
        components.onModelUpdated();
    }

    public void onChannelPostLiked(int postId) {
        components.onModelUpdated();
    }

    public void onChannelCommentCreated(ChannelComment comment) {
        components.onModelUpdated();
    }

    public void onChannelCommentUpdated(ChannelComment comment) {
        components.onModelUpdated();
    }

    public void onChannelCommentDeleted(int channelId, int commentId) {
        components.onModelUpdated();
    }

    /**
     * Takes the parent comment id, while the campus wall and social group reads take a thread id.
     */
    public void onChannelCommentsRead(int parentCommentId) {
        components.onModelUpdated();
    }

    public void onSocialGroupThreadCreated(SocialGroupThread thread) {
        components.onModelUpdated();
    }

    public void onSocialGroupThreadUpdated(SocialGroupThread thread) {
        components.onModelUpdated();
    }

    public void onSocialGroupThreadDeleted(int threadId) {
        components.onModelUpdated();
    }

    public void onSocialGroupThreadLiked(int threadId) {
        components.onModelUpdated();
    }

    public void onSocialGroupCommentCreated(SocialGroupComment comment) {
        components.onModelUpdated();
    }

    public void onSocialGroupCommentUpdated(SocialGroupComment comment) {
        components.onModelUpdated();
    }

    /**
     * A listener learns only that something changed, not which group or comment.
     */
    public void onSocialGroupCommentDeleted(int socialGroupId, int commentId) {
        components.onModelUpdated();
    }

    public void onSocialGroupCommentsRead(int threadId) {
        components.onModelUpdated();
    }

    /**
     * Sub-comments have only a creation hook; this class sends no signal when they are edited or
     * deleted.
     */
    public void onSocialGroupSubCommentCreated(SocialGroupSubComment subComment) {
        components.onModelUpdated();
    }
}
