package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;


import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.ChatSubController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatHost;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.studentlifemobileapi.resource.User;
import app.core.model.listener.ModelListener;
import app.core.session.SchoolSession;
import com.jalladex.view.chatlist.InboxPage;
import com.jalladex.view.chatlist.UserSelectPage;
import com.jalladex.view.community.CommunityPage;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.postcategory.CampusWallPostPage;
import com.jalladex.view.postcategory.ChannelPostEditPage;
import com.jalladex.view.postcategory.ClassWallPostPage;
import com.oohlalamobiledsu.R;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.chat.ChatServer;

/** Jobs 33-38 (community and social) of generation J, run from the activity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends JApp {

	/** job 33: the Feed tab shows the campus wall; Like counts on the newest post; a new post with a picture from the photo library comes first, its picture in its row */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a phone: an upload that is no picture shows none
	public void campusWallLikeAndPost() throws Exception {
		openFeed();
		waitForTexts("The cafe has free coffee this morning!", "Anyone selling a used BIO101 textbook?", "1 like");
		assertTrue(tap(inRowOf("The cafe has free coffee this morning!", R.id.component_wallpost_like_button)));
		waitFor(() -> texts(top()).split("1 like", -1).length == 3);
		assertEquals(1, webService.requestCount("PUT", "campus_thread"));

		// the wall kept its place after the like: the user scrolls back up to New post
		waitFor(() -> tap(activity.getString(R.string.new_post)));
		waitFor(() -> topPage() instanceof CampusWallPostPage);
		type("Lost my keys near the library");
		waitFor(() -> click(R.id.component_pictures_upload_view__picture_button_add_picture_button));
		waitFor(() -> tapInDialog("Photo library"));
		// the gallery app hands back the photo she picks
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/images/picture.png"));
		shadowOf(activity).receiveResult(this.<ShadowActivity.IntentForResult>waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent,
				Activity.RESULT_OK, new Intent().setData(picked));
		// the picture shows in its slot; she posts once its upload spinner has gone
		waitFor(() -> find(R.id.component_pictures_upload_view__picture_button_image) != null && find(R.id.component_pictures_upload_view__picture_button_progressbar) == null);
		waitFor(() -> click(R.id.header_validate_button));
		String texts = waitForTexts("Lost my keys near the library", "The cafe has free coffee this morning!");
		assertTrue(texts.indexOf("Lost my keys") < texts.indexOf("The cafe has free coffee"));
		assertEquals(1, webService.requestCount("POST", "campus_thread"));
		// her picture shows in her post's row
		waitFor(() -> {
			WebImageView picture = (WebImageView) inRowOf("Lost my keys near the library", R.id.component_wallpost_message_image);
			return picture.isShown() && picture.getImageView().getDrawable() != null;
		});
	}

	/** job 33: New post's back button, and Back, take carol back to the wall with nothing posted and no "Exit the app?" */
	@Test
	public void newPostLeftWithoutPosting() throws Exception {
		openFeed("carol@campus.test", "carol123");
		waitFor(() -> tap(activity.getString(R.string.new_post)));
		waitFor(() -> topPage() instanceof CampusWallPostPage);
		type("Lost my keys near the library");
		waitFor(() -> click(R.id.header_back_button));
		String wall = waitForTexts("The cafe has free coffee this morning!", "Anyone selling a used BIO101 textbook?");
		assertFalse(wall, wall.contains("Lost my keys"));
		waitFor(() -> tap(activity.getString(R.string.new_post)));
		waitFor(() -> topPage() instanceof CampusWallPostPage);
		activity.onBackPressed();
		waitFor(() -> topPage() instanceof CommunityPage);
		assertEquals(null, dialogTexts());
		assertEquals(0, webService.requestCount("POST", "campus_thread"));
	}

	/** job 33: tapping a post's text opens its comments; a comment sent there shows under the post */
	@Test
	public void commentShowsUnderItsPost() throws Exception {
		openFeed();
		waitFor(() -> tap("Anyone selling a used BIO101 textbook?"));
		waitFor(() -> topPage() instanceof CampusWallCommentsPage);
		waitForTexts("I have one, message me.");
		type("Is it the 5th edition?");
		waitFor(() -> click(R.id.component_write_new_comment_footer_send_text_button));
		waitForTexts("Anyone selling a used BIO101 textbook?", "I have one, message me.", "Is it the 5th edition?");
	}

	/** job 37: tapping a post's author opens their profile; Add friend leaves it pending and the server holds the request, not shown to carol as one she received */
	@Test
	public void addFriendFromTheWall() throws Exception {
		openFeed("carol@campus.test", "carol123");
		waitForTexts("The cafe has free coffee this morning!");
		assertTrue(tap(inRowOf("The cafe has free coffee this morning!", R.id.component_wallpost_user_profile_picture_and_text_container)));
		waitFor(() -> tap(activity.getString(R.string.add_friend)));
		waitForTexts(activity.getString(R.string.friend_request_sent));
		assertEquals(1, webService.requestCount("POST", "friend_request"));
		// the requests carol sent are not hers to answer: her notification centre (the profile, over the tab bar, closed) lists none
		activity.onBackPressed();
		waitFor(() -> click(R.id.main_view_tab_notifications));
		String centre = waitForTexts("New menu");
		assertFalse(centre, centre.contains(activity.getString(R.string.sent_you_a_friend_request)));
	}

	/** job 36: Messages lists the conversations; two messages to Bob written with no network on a conversation she leaves (Back) before her chat connects reach his device once; opened again, it shows them once, in order, Sent under the newer; Bob's device sees Alice typing, gets "hi", reads it: Alice's page shows Read */
	@Test
	public void chatWithBob() throws Exception {
		ChatServer chatServer = new ChatServer(webService);
		chatServer.start();
		BlockingQueue<Object> toBob = new LinkedBlockingQueue<>();
		ChatSubController bob = bobDevice(toBob);
		try {
			assertEquals(Boolean.TRUE, toBob.poll(20, TimeUnit.SECONDS));
			// her phone has no network: her chat connects only once it is back
			NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			openFeed();
			openDrawer();
			waitFor(() -> tap("Messages"));
			waitForTexts("bob", "Bring your notes please", "carol", "Hi! Which lab section are you in?");
			tap("bob");
			waitForTexts("Are you coming to the study group?", "Bring your notes please");
			String[] offline = {"Can you save me a seat by the window?", "I'll be there at noon"};
			for (String text : offline) {
				type(find(R.id.page_component_chat_input_textview), text);
				waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
				waitForTexts(text + "\n");
			}
			activity.onBackPressed();
			waitFor(() -> topPage() instanceof CommunityPage);
			shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
			// once her chat connects Bob's device gets both (sent in one second, most likely)
			List<String> received = Arrays.asList(((RegularChatMessage) waitFor(toBob::poll)).body, ((RegularChatMessage) waitFor(toBob::poll)).body);
			assertTrue(received.toString(), received.containsAll(Arrays.asList(offline)));
			waitFor(() -> tap("bob"));
			String conversation = waitForTexts("Bring your notes please\n", "\n" + offline[0] + "\n" + offline[1] + "\n" + activity.getString(R.string.sent_at_time, ""));
			assertTrue(conversation, conversation.indexOf("Bring your notes please") < conversation.indexOf(offline[0]));
			for (String text : offline) {
				assertEquals(conversation, conversation.indexOf(text), conversation.lastIndexOf(text));
			}
			// he got each once: what comes next is her typing
			type("hi");
			assertTrue(toBob.poll(20, TimeUnit.SECONDS) instanceof UserComposing);
			click(R.id.page_component_chat_send_text_button);
			RegularChatMessage hi = (RegularChatMessage) waitFor(() -> toBob.stream().filter(m -> m instanceof RegularChatMessage).findFirst().orElse(null));
			assertEquals("hi", hi.body);
			assertFalse(waitForTexts("hi").contains(activity.getString(R.string.chat_message_status_read)));
			// the conversation reads down to the message just sent, in sight at its end
			String chat = texts(top());
			assertTrue(chat, chat.contains("Bring your notes please") && chat.indexOf("Bring your notes please") < chat.indexOf("\nhi\n"));
			bob.actionNotifyMessageRead(hi.id, controller().getUserController().getCurrentUser());
			waitForTexts("hi", activity.getString(R.string.chat_message_status_read));
		} finally {
			bob.kill(false);
			chatServer.stop();
		}
	}

	/** Bob signed in on another device: his chat connection, what it receives goes to the queue */
	private static ChatSubController bobDevice(BlockingQueue<Object> received) throws Exception {
		User bob = new User(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getJSONArray("user").getJSONObject(1));
		Runnable[] onChange = new Runnable[1];
		ChatSubController chat = new ChatSubController(new ChatHost() {
			@Override public boolean isNetworkAvailable() { return true; }
			@Override public byte getConnectionState() { return 2; }
			@Override public User getCurrentUser() { return bob; }
			@Override public String getXmppHost() { return "localhost:5222"; }
			@Override public void addChangeListener(@NonNull Runnable listener) { onChange[0] = listener; }
			@Override public void removeChangeListener(@NonNull Runnable listener) { }
		});
		chat.addChatEventListener(new ChatEventAdapter() {
			@Override public void connectionStateChanged(boolean connected) { received.add(connected); }
			@Override public void userComposingMessageReceived(UserComposing message) { received.add(message); }
			@Override public void regularChatMessageReceived(RegularChatMessage message) { received.add(message); }
		});
		onChange[0].run();
		return chat;
	}

	/** job 36: on a slow network, Bob's profile › Message: words typed before Bob has come in can be sent as he does; his conversation's answer, computed before the message, comes after it: the message stays under his messages, with its own Sent Today under it; opened again so, a message his device reads meanwhile keeps Read under it */
	@Test
	public void messageFromProfileWhileLoading() throws Exception {
		openFeed();
		CompletableFuture<Boolean> herChat = new CompletableFuture<>();
		controller().getLoginController().addMessageListener(new app.core.controller.chat.ChatEventAdapter() {
			@Override public void onConnectionChanged(boolean connected) { if (connected) herChat.complete(true); }
		});
		ChatServer chatServer = new ChatServer(webService);
		chatServer.start();
		BlockingQueue<Object> toBob = new LinkedBlockingQueue<>();
		ChatSubController bob = bobDevice(toBob);
		try {
			assertEquals(Boolean.TRUE, toBob.poll(20, TimeUnit.SECONDS));
			// her chat is connected: what she sends goes out at once
			assertEquals(Boolean.TRUE, herChat.get(20, TimeUnit.SECONDS));
			assertTrue(waitFor(() -> tap(inRowOf("The cafe has free coffee this morning!", R.id.component_wallpost_user_profile_picture_and_text_container))));
			waitForTexts(activity.getString(R.string.message));
			CompletableFuture<Void> bobIn = new CompletableFuture<>();
			CompletableFuture<Void> shown = new CompletableFuture<>();
			holdAnswers("/user/2", bobIn, 20);
			// his conversation's answer is computed before her message is sent, and comes after it
			holdComputedAnswers(network(), "GET", "chat_message", shown, 20);
			waitFor(() -> tap(activity.getString(R.string.message)));
			String text = "Are you still selling the coffee cards?";
			type(waitFor(() -> find(R.id.page_component_chat_input_textview)), text);
			bobIn.complete(null);
			waitForTexts("bob\n");
			waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
			// his device got it: Sent shows under it
			waitForTexts(text + "\n" + activity.getString(R.string.sent_at_time, ""));
			shown.complete(null);
			String loaded = waitForTexts("Bring your notes please\n", text + "\n");
			assertTrue(loaded, loaded.indexOf("Bring your notes please") < loaded.indexOf(text));
			waitForTexts(text + "\n" + activity.getString(R.string.sent_at_time, activity.getString(R.string.today_at_x, "")));
			// opened again, its answer held once more: another message, which his device reads meanwhile, shows Read under it, and still once loaded
			activity.onBackPressed();
			CompletableFuture<Void> shownAgain = new CompletableFuture<>();
			holdComputedAnswers(network(), "GET", "chat_message", shownAgain, 20);
			waitFor(() -> tap(activity.getString(R.string.message)));
			String again = "I'd take two";
			type(waitFor(() -> find(R.id.page_component_chat_input_textview)), again);
			waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
			waitForTexts(again + "\n" + activity.getString(R.string.sent_at_time, ""));
			RegularChatMessage got = (RegularChatMessage) waitFor(() -> toBob.stream().filter(m -> m instanceof RegularChatMessage && again.equals(((RegularChatMessage) m).body)).findFirst().orElse(null));
			bob.actionNotifyMessageRead(got.id, controller().getUserController().getCurrentUser());
			String read = again + "\n" + activity.getString(R.string.chat_message_status_read);
			waitForTexts(read);
			shownAgain.complete(null);
			waitForTexts(text + "\n" + read);
		} finally {
			bob.kill(false);
			chatServer.stop();
		}
	}

	/** job 36: Community, tapped as the school comes in after sign-in (its community not known yet), opens the inbox; its new-message button opens the user search */
	@Test
	public void feedOpensInboxBeforeTheCommunityIsKnown() throws Exception {
		startBeforeSignIn("alice@campus.test", true);
		// the school's personas come over the network once Community shows; the school, set then, drops the configuration
		// until it is loaded again: she taps Community that moment, before the tab bar is drawn again
		CompletableFuture<Void> shown = new CompletableFuture<>();
		CompletableFuture<Void> schoolIn = new CompletableFuture<>();
		CompletableFuture<Void> tapped = new CompletableFuture<>();
		holdAnswers("school_persona", shown, 20);
		SchoolSession session = controller().getAppComponents().getSchoolSession();
		controller().getAppComponents().addModelListener(new ModelListener() {
			@Override
			public void onContentChanged() {
				if (session.getSchool() != null && session.getConfiguration() == null) {
					schoolIn.complete(null);
					tapped.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
				}
			}
		});
		click(R.id.subpage_welcome_home_login_button);
		signIn("alice@campus.test", "alice123");
		waitFor(() -> find(R.id.main_view_tab_feed));
		shown.complete(null);
		schoolIn.get(20, TimeUnit.SECONDS);
		assertTrue(click(R.id.main_view_tab_feed));
		tapped.complete(null);
		waitForTexts(activity.getString(R.string.inbox), "bob", "Bring your notes please");
		assertTrue(topPage() instanceof InboxPage);
		waitFor(() -> click(R.id.page_inbox_fab_menu_overlay));
		waitFor(() -> topPage() instanceof UserSelectPage);
	}

	/** job 36: Messages › new message lists her friends; a name typed there finds that user instead */
	@Test
	public void newMessageFindsTheTypedName() throws Exception {
		openFeed();
		openDrawer();
		waitFor(() -> tap("Messages"));
		waitFor(() -> click(R.id.page_community_inbox_fab_menu_overlay));
		waitFor(() -> topPage() instanceof UserSelectPage);
		waitForTexts("bob");
		type("car");
		waitFor(() -> texts(top()).contains("carol") && !texts(top()).contains("bob"));
	}

	/** job 34: a club joined from its store page shows in the drawer; a post on its wall comes first; once left it leaves the drawer */
	@Test
	public void joinPostAndLeaveClub() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> tap("Clubs"));
		waitFor(() -> tap("Hiking Club"));
		waitFor(() -> tap(activity.getString(R.string.join_club)));
		// the club's page and the clubs, over the tab bar, closed
		activity.onBackPressed();
		activity.onBackPressed();
		waitFor(() -> click(R.id.main_view_tab_feed));
		openDrawer();
		waitFor(() -> tap("Hiking Club"));
		waitForTexts("Mont Royal hike on Sunday");
		waitFor(() -> click(R.id.page_wall_social_group_post_header_new_message_button));
		waitFor(() -> topPage() instanceof ClassWallPostPage);
		type("Who has a spare headlamp?");
		waitFor(() -> click(R.id.header_validate_button));
		String wall = waitForTexts("Who has a spare headlamp?", "Mont Royal hike on Sunday");
		assertTrue(wall.indexOf("Who has a spare headlamp?") < wall.indexOf("Mont Royal hike on Sunday"));
		// a comment sent on the post's page is listed under it
		waitFor(() -> tap("Who has a spare headlamp?"));
		waitFor(() -> topPage() instanceof SocialGroupCommentsPage);
		type("I have two");
		waitFor(() -> click(R.id.component_write_new_comment_footer_send_text_button));
		waitFor(() -> this.<TextView>find(R.id.component_write_new_comment_footer_textview).length() == 0);
		waitForTexts("Who has a spare headlamp?", "I have two");
		activity.onBackPressed();
		waitFor(() -> click(R.id.header_title_textview));
		waitFor(() -> click(R.id.subpage_store_header_button_settings));
		waitFor(() -> click(R.id.component_group_settings_ui_leave_button));
		waitForTexts(activity.getString(R.string.join_club));
		activity.onBackPressed();
		waitFor(() -> topPage() instanceof CommunityPage);
		openDrawer();
		waitFor(() -> {
			String drawer = texts(find(R.id.page_community_channels_drawer_listview));
			return drawer.contains("Biology Club") && !drawer.contains("Hiking Club");
		});
	}

	/** job 35: Find a channel lists the school's channels; Join on one needing approval sends a request; an open one's wall searches its posts */
	@Test
	public void findAndJoinChannel() throws Exception {
		openFeed("carol@campus.test", "carol123");
		openDrawer();
		waitFor(() -> tap("Find a channel"));
		waitForTexts("Photography Club", "Chess Society");
		tap("Chess Society");
		waitForTexts("Weekly games and tournaments");
		waitFor(() -> tap(activity.getString(R.string.action_request_to_join)));
		waitForTexts(activity.getString(R.string.action_cancel_request));
		assertEquals(1, webService.requestCount("POST", "channel_membership_request"));
		// an open channel: Join channel shows its wall; FIND lists the posts with what is typed, Cancel all of them again
		waitFor(() -> click(R.id.header_back_button));
		waitFor(() -> tap("Photography Club"));
		waitFor(() -> tap(activity.getString(R.string.action_join_channel)));
		waitForTexts("Sunrise over the library", "Photo walk on Saturday");
		waitFor(() -> click(R.id.header_search_button));
		type("Sunrise");
		waitFor(() -> texts(top()).contains("Sunrise over the library") && !texts(top()).contains("Photo walk on Saturday"));
		waitFor(() -> tap(activity.getString(R.string.cancel)));
		waitForTexts("Sunrise over the library", "Photo walk on Saturday");
	}

	/** job 35: a member's channel is in her drawer from sign-in on; its posts show the dates they were posted and their authors; Like counts on a post, on the server too; the newest first; her own post and her comment under it show their text, the comment its writer, the post counts the comment */
	@Test
	public void memberChannelInDrawerWithPostDates() throws Exception {
		openFeed();
		openDrawer();
		waitFor(() -> tap("Photography Club"));
		String posts = waitForTexts("Sunrise over the library", "Photo walk on Saturday");
		assertFalse(posts, posts.contains("1970"));
		assertEquals("Bob Chen", ((TextView) inRowOf("Sunrise over the library", R.id.component_wallpost_user_name_text)).getText().toString());
		assertTrue(tap(inRowOf("Sunrise over the library", R.id.component_wallpost_like_button)));
		waitForTexts("Sunrise over the library\n1 like");
		// Bob sees her like
		waitFor(() -> otherDevice("bob@campus.test", "bob123", "GET", "channel_post/1", null).contains("\"likes\":1"));
		waitFor(() -> click(R.id.page_wall_social_group_post_header_new_message_button));
		waitFor(() -> topPage() instanceof ChannelPostEditPage);
		type("Golden hour at the lake");
		waitFor(() -> click(R.id.header_validate_button));
		// the newest post first
		String wall = waitForTexts("Golden hour at the lake", "Best shots of the week", "Sunrise over the library");
		assertTrue(wall, wall.indexOf("Best shots of the week") < wall.indexOf("Sunrise over the library"));
		// on a slow network the comments' first answer (none yet) comes only once her comment is listed: it stays listed
		CompletableFuture<Void> listed = new CompletableFuture<>();
		CompletableFuture<Void> firstAnswer = new CompletableFuture<>();
		network().interceptors().add(chain -> {
			com.squareup.okhttp.Response answer = chain.proceed(chain.request());
			if (chain.request().urlString().contains("channel_comment/1-") && firstAnswer.complete(null)) {
				listed.completeOnTimeout(null, 20, TimeUnit.SECONDS).join();
			}
			return answer;
		});
		waitFor(() -> tap("Golden hour at the lake"));
		waitFor(() -> topPage() instanceof ChannelPostCommentsPage);
		type("Lovely light");
		waitFor(() -> click(R.id.component_write_new_comment_footer_send_text_button));
		waitFor(() -> this.<TextView>find(R.id.component_write_new_comment_footer_textview).length() == 0);
		waitForTexts("Golden hour at the lake", "Lovely light");
		listed.complete(null);
		Thread.sleep(500);
		idle();
		assertTrue(texts(top()), texts(top()).contains("Lovely light"));
		// her comment names her, with her picture
		assertEquals("Alice Martin", ((TextView) inRowOf("Lovely light", R.id.component_wallpost_user_name_text)).getText().toString());
		waitFor(() -> ((BitmapDrawable) ((WebRoundImageView) inRowOf("Lovely light", R.id.component_wallpost_user_profile_image)).getImageView().getDrawable()).getBitmap() != null);
		activity.onBackPressed();
		waitForTexts("Golden hour at the lake\n1 comment");
	}

	/** mistake: an empty post is refused with a message and nothing is sent */
	@Test
	public void emptyPostIsRefused() throws Exception {
		openFeed();
		waitFor(() -> click(R.id.page_wall_social_group_post_header_new_message_button));
		waitFor(() -> topPage() instanceof CampusWallPostPage);
		waitFor(() -> click(R.id.header_validate_button));
		assertEquals(activity.getString(R.string.message_text_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(topPage() instanceof CampusWallPostPage);
		assertEquals(0, webService.requestCount("POST", "campus_thread"));
	}

	/** opens the community page's drawer with its button; it slides in as the screen is drawn */
	private void openDrawer() throws Exception {
		waitFor(() -> click(R.id.header_drawer_button));
		waitFor(() -> find(R.id.page_community_channels_drawer_listview) != null);
	}

	/** the view with that id in the list row showing that text */
	private View inRowOf(String text, int id) {
		for (View view = withText(top(), text); view != null; view = (View) view.getParent()) {
			if (view.findViewById(id) != null) {
				return view.findViewById(id);
			}
		}
		return null;
	}


	private void openFeed() throws Exception {
		openFeed("alice@campus.test", "alice123");
	}

	private void openFeed(String email, String password) throws Exception {
		startSignedIn(email, password, true);
		// the campus guide's tiles show once the school and its configuration are in: Community then opens the community page
		waitForTexts("NCU", "Clubs");
		waitFor(() -> click(R.id.main_view_tab_feed));
	}
}
