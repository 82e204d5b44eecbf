package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.students.MyFriendsSubPage;
import com.dravizo.view.page.wall.CommunityPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.wall.createmessage.SelectFeedChannelSubPage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.chat.ChatServer;

/** Jobs 28-31: campus wall, group walls, friends, chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends DApp {

	/** job 28, on a phone with a dense screen (xxhdpi): a post written on the Feed tab in a channel tops the campus wall */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "+xxhdpi")
	public void postOnCampusWallTopsTheFeed() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tap(tab(R.id.main_view_tab_feed));
		CommunityPage community = waitForTopPage(CommunityPage.class);
		waitForText(community.getView(), "Anyone selling a used BIO101 textbook?");
		tap(community.getView().findViewById(R.id.page_wall_social_group_post_header_new_message_button));
		SelectFeedChannelSubPage channels = waitForTopPage(SelectFeedChannelSubPage.class);
		clickRow(channels.getView(), "Buy & Sell");
		CreateCWTSubPage create = waitForTopPage(CreateCWTSubPage.class);
		type(((EditText) create.getView().findViewById(R.id.subpage_create_message_edittext)), "Selling a lab coat, size M");
		tap(create.getView().findViewById(R.id.header_validate_button));
		waitForTopPage(CommunityPage.class);
		waitForText(community.getView(), "Selling a lab coat, size M");
		View list = community.getView().findViewById(R.id.page_wall_threads_list);
		android.widget.ListView threads = ((com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer) list).getListView();
		Object first = threads.getAdapter().getItem(threads.getHeaderViewsCount());
		assertEquals("Selling a lab coat, size M", ((com.dravizo.studentlifemobileapi.resource.CampusWallThread) first).message);
		// its Like (the word beside its picture): the post reads 1 like
		tap(community.getView().findViewById(R.id.component_wallpost_like_button));
		waitFor(() -> "1 like".equals(((TextView) community.getView().findViewById(R.id.component_wallpost_like_count_button_text)).getText().toString()));
		// its Comment: a comment written in the footer under the post shows there
		tap(community.getView().findViewById(R.id.component_wallpost_comment_button));
		FeedCommentsSubPage comments = waitForTopPage(FeedCommentsSubPage.class);
		View post = waitFor(() -> findText(comments.getView(), "Selling a lab coat, size M"));
		EditText field = comments.getView().findViewById(R.id.component_write_new_comment_footer_textview);
		int[] postAt = new int[2], fieldAt = new int[2];
		post.getLocationOnScreen(postAt);
		field.getLocationOnScreen(fieldAt);
		assertTrue("the footer lies under the post", fieldAt[1] > postAt[1]);
		type(field, "Still available?");
		waitFor(() -> tap("Send"));
		waitFor(() -> field.length() == 0 && findText(comments.getView(), "Still available?") != null);
	}

	/** job 28 on a slow network: carol's comment on Bob's post, sent while the comments load, shows once, whether the load's answer lands before her comment is posted or after */
	@Test
	public void commentSentWhileCommentsLoadShowsOnce() throws Exception {
		startSignedIn("carol@campus.test", "carol123");
		tap(tab(R.id.main_view_tab_feed));
		CommunityPage community = waitForTopPage(CommunityPage.class);
		waitForText(community.getView(), "The cafe has free coffee this morning!");
		commentsSentWhileCommentsLoadShowOnce("campus_comment", FeedCommentsSubPage.class, () -> tap(waitForTopPage(CommunityPage.class).getView().findViewById(R.id.component_wallpost_comment_button)),
				"The cafe has free coffee this morning!", "Is there a line?", "Still warm?");
	}

	/** her two comments on the post, sent while the comments (path) load, each show once: the load reaches the server only after the first, and its answer (listing it) lands before the first's answer; opened again, the load's answer, computed before the second, lands only once that one is posted */
	private void commentsSentWhileCommentsLoadShowOnce(String path, Class<? extends AbstractPage> page, Callable<Boolean> open, String post, String first, String second) throws Exception {
		CompletableFuture<Void> stored = new CompletableFuture<>(), listed = new CompletableFuture<>(), posted = new CompletableFuture<>();
		holdAnswers(path + "/1-", stored, 20);
		holdComputedAnswers("POST", path, listed, 20);
		waitFor(open);
		waitForTopPage(page);
		type(this.<EditText>waitFor(() -> find(R.id.component_write_new_comment_footer_textview)), first);
		waitFor(() -> tap("Send"));
		waitFor(() -> webService.requestCount("POST", path) == 1);
		stored.complete(null);
		waitForTexts(post, first);
		listed.complete(null);
		shownOnceWhenPosted(first);
		activity.onBackPressed();
		int loads = webService.requestCount("GET", path);
		holdComputedAnswers("GET", path + "/1-", posted, 20);
		waitFor(open);
		waitFor(() -> webService.requestCount("GET", path) == loads + 1);
		type(this.<EditText>waitFor(() -> find(R.id.component_write_new_comment_footer_textview)), second);
		waitFor(() -> tap("Send"));
		waitFor(() -> this.<EditText>find(R.id.component_write_new_comment_footer_textview).length() == 0);
		posted.complete(null);
		shownOnceWhenPosted(second);
	}

	/** once her comment is posted (the field empty) and the answers that were on their way have landed, the comments show it once */
	private void shownOnceWhenPosted(String comment) throws Exception {
		waitFor(() -> this.<EditText>find(R.id.component_write_new_comment_footer_textview).length() == 0);
		Thread.sleep(500);
		waitFor(() -> texts(top()).contains(comment) && texts(top()).indexOf(comment) == texts(top()).lastIndexOf(comment));
	}

	/** job 29: Profile, My groups (no club yet), Browse groups: a club joined (Join club no longer offered), a post on its wall tops a member's post; the members are served it */
	@Test
	public void joinClubAndPostOnItsWall() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My groups"));
		waitFor(() -> tap("Browse groups"));
		clickRow(waitForTopPage(StoreListSubPage.class).getView(), "Hiking Club");
		waitForTopPage(StoreHomeSubPage.class);
		waitFor(() -> tap("Join club"));
		// a member is offered no Join club
		waitFor(() -> containing(top(), "Join club") == null);
		waitForTexts("Mont Royal hike on Sunday");
		waitFor(() -> click(R.id.page_wall_social_group_post_header_new_message_button));
		waitForTopPage(CreateSGTSubPage.class);
		type("Who has a spare headlamp?");
		click(R.id.header_validate_button);
		waitForTopPage(StoreHomeSubPage.class);
		String wall = waitForTexts("Who has a spare headlamp?", "Mont Royal hike on Sunday");
		assertTrue(wall, wall.indexOf("Who has a spare headlamp?") < wall.indexOf("Mont Royal hike on Sunday"));
		assertTrue(otherDevice("bob@campus.test", "bob123", "GET", "group_thread/?group_id=4", null).contains("Who has a spare headlamp?"));
	}

	/** job 29 on a slow network: alice's comment on Bob's post in Campus Coffee, sent while the thread's comments load, shows once and stays, whether the load's answer lands before her comment is posted or after */
	@Test
	public void groupCommentSentWhileCommentsLoadShowsOnce() throws Exception {
		otherDevice("bob@campus.test", "bob123", "POST", "group_thread/", "{\"group_id\": 3, \"message\": \"Oat milk lattes today\"}");
		startSignedIn("alice@campus.test", "alice123");
		openTile("store_list", "{\"category_ids\": [1, 2]}");
		clickRow(waitForTopPage(StoreListSubPage.class).getView(), "Campus Coffee");
		waitFor(() -> tap("Join club"));
		waitForTexts("Oat milk lattes today");
		commentsSentWhileCommentsLoadShowOnce("group_comment", SocialGroupThreadCommentsSubPage.class, () -> click(R.id.component_wallpost_comment_button),
				"Oat milk lattes today", "Save me a cup at nine", "Is it dairy free?");
	}

	/** job 30: Profile, My friends, search: a request sent to Devon shows as sent; Carol's request accepted -> she is among the friends */
	@Test
	public void friendRequestsSentAndAccepted() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My friends"));
		waitForTexts("bob");
		waitFor(() -> click(R.id.header_search_button));
		type("devon");
		clickRow(waitFor(() -> find(R.id.subpage_search_overlay_results_listview)), "devon");
		waitFor(() -> tap("Add friend"));
		waitForTexts("Friend request sent");
		this.activity.onBackPressed();
		type("carol");
		clickRow(waitFor(() -> find(R.id.subpage_search_overlay_results_listview)), "carol");
		// Accept asks for a confirmation once the profile has loaded
		waitFor(() -> click(R.id.component_other_profile_footer_receive_friendship_request_accept_button) && dialogTexts() != null);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");
		waitForTexts("Friends");
		this.activity.onBackPressed();
		this.activity.onBackPressed();
		waitFor(() -> topPage() instanceof MyFriendsSubPage);
		waitForTexts("bob", "carol");
	}

	/** job 31: a new conversation (Devon's profile, found from My friends, "Message"), "hi" sent before her chat connects (no network) -> delivered, and it arrives live at his device (another chat connection); his reply shows, with no status under the messages; the inbox (Feed tab, MAIL) lists it; a message to Bob sent with no network from a conversation she left before her chat connected reaches him once and shows with Sent when she opens it again; two lines sent to Carol before her conversation's answer comes show Sent Today under the newer; opened again so, a line her phone reads meanwhile keeps Read under it */
	@Test
	public void chatMessageArrivesLiveAtFriend() throws Exception {
		ChatServer chatServer = new ChatServer(webService);
		chatServer.start();
		XMPPTCPConnection devon = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost").setHost("localhost").setPort(5222).setCompressionEnabled(false).build());
		XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost").setHost("localhost").setPort(5222).setCompressionEnabled(false).build());
		XMPPTCPConnection carol = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost").setHost("localhost").setPort(5222).setCompressionEnabled(false).build());
		try {
			BlockingQueue<String> toDevon = new LinkedBlockingQueue<>();
			devon.connect().login("devon", "devon-chat");
			devon.addAsyncStanzaListener(message -> toDevon.add(String.valueOf(((Message) message).getBody())), new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE));
			BlockingQueue<String> toBob = new LinkedBlockingQueue<>();
			bob.connect().login("bob", "bob-chat");
			bob.addAsyncStanzaListener(message -> toBob.add(String.valueOf(((Message) message).getBody())), new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE));
			// her phone has no network until "hi" is sent: her chat connects only then
			NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			startSignedIn("alice@campus.test", "alice123");
			waitFor(() -> click(R.id.main_view_tab_profile));
			waitFor(() -> tap("My friends"));
			// she writes to Bob while his conversation is still loading (it comes only once her message shows), then leaves that conversation (Back twice) before her chat connects
			CompletableFuture<Void> shown = new CompletableFuture<>();
			holdAnswers("chat_message", shown, 20);
			clickRow(waitFor(() -> find(R.id.subpage_my_friends_listview)), "bob");
			waitFor(() -> tap("Message"));
			waitForTexts("bob\n" + activity.getString(R.string.no_messages));
			type(find(R.id.page_component_chat_input_textview), "Meet at the north entrance");
			waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
			waitForTexts("Meet at the north entrance\n");
			shown.complete(null);
			// the loaded conversation shows it under his messages
			String loaded = waitForTexts("Bring your notes please\n", "Meet at the north entrance\n");
			assertTrue(loaded, loaded.indexOf("Bring your notes please") < loaded.indexOf("Meet at the north entrance"));
			this.activity.onBackPressed();
			this.activity.onBackPressed();
			waitFor(() -> topPage() instanceof MyFriendsSubPage);
			waitFor(() -> click(R.id.header_search_button));
			type("devon");
			clickRow(waitFor(() -> find(R.id.subpage_search_overlay_results_listview)), "devon");
			waitFor(() -> tap("Message"));
			// the page's field (and No messages) shows under the title Chat before the conversation has loaded; what is typed before that does not enable the button
			waitForTexts("devon\n" + activity.getString(R.string.no_messages));
			EditText field = find(R.id.page_component_chat_input_textview);
			assertEquals(activity.getString(R.string.message), String.valueOf(field.getHint()));
			type(field, "hi");
			waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
			// it stays on the page once her chat connects and the page reloads the conversation
			waitForTexts("hi\n");
			shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
			// the chat server's delivery receipt shows as "Sent <time>" under it
			waitFor(() -> texts(top()).contains("hi\n" + activity.getString(R.string.sent_at_time, "")));
			String received = null;
			for (long end = System.currentTimeMillis() + 20000; received == null && System.currentTimeMillis() < end; idle()) {
				received = toDevon.poll(50, TimeUnit.MILLISECONDS);
			}
			assertEquals("hi", received);
			received = null;
			for (long end = System.currentTimeMillis() + 20000; received == null && System.currentTimeMillis() < end; idle()) {
				received = toBob.poll(50, TimeUnit.MILLISECONDS);
			}
			assertEquals("Meet at the north entrance", received);
			// his reply shows with no status under it, nor under her "hi" (shown once) above it
			Message reply = new Message("alice@localhost", Message.Type.chat);
			reply.setBody("hey");
			devon.sendStanza(reply);
			String page = waitForTexts("hi\n", "hey\n");
			assertEquals(page, page.indexOf("\nhi\n"), page.lastIndexOf("\nhi\n"));
			assertFalse(texts(top()), texts(top()).contains(activity.getString(R.string.sent_at_time, "")));
			// the Feed tab's MAIL (the conversation, his profile, the search and My friends, over the tab bar, closed) opens the inbox, which lists the conversation
			for (int i = 0; i < 4; i++) {
				this.activity.onBackPressed();
			}
			waitFor(() -> tap(tab(R.id.main_view_tab_feed)));
			waitFor(() -> click(R.id.header_messages_button));
			waitForTexts("devon\nhey\n");
			// Bob's conversation, opened again from the inbox, shows it once, with Sent; he got it once
			clickRow(top(), "Meet at the north entrance");
			String conversation = waitForTexts("Bring your notes please\n", "Meet at the north entrance\n" + activity.getString(R.string.sent_at_time, ""));
			assertEquals(conversation, conversation.indexOf("Meet at the north entrance"), conversation.lastIndexOf("Meet at the north entrance"));
			assertEquals(null, toBob.poll());
			// her lines to Carol show one under the other, with no time between them, when she writes them (to "See you there then") within one minute: as a minute ends, she starts in the next
			waitFor(() -> System.currentTimeMillis() / 1000 % 60 < 45);
			// Carol's conversation answers slowly: its answer (Carol's seeded message the newest), computed before her two lines, comes after them; the line under the newer tells its own state and time
			CompletableFuture<Void> sent = new CompletableFuture<>();
			CompletableFuture<Void> firstAnswer = new CompletableFuture<>();
			ReflectionHelpers.<com.squareup.okhttp.OkHttpClient>getField(ReflectionHelpers.getField(this.service.getWsAPIBridge(), "wsCaller"), "okHttpClient").interceptors().add(chain -> {
				com.squareup.okhttp.Response answer = chain.proceed(chain.request());
				if (chain.request().urlString().contains("chat_message") && chain.request().urlString().endsWith("&user_id=3") && firstAnswer.complete(null)) {
					sent.completeOnTimeout(null, 20, TimeUnit.SECONDS).join();
				}
				return answer;
			});
			this.activity.onBackPressed();
			waitForTexts("carol\nHi! Which lab section are you in?\n");
			clickRow(top(), "Hi! Which lab section are you in?");
			waitForTexts("carol\n" + activity.getString(R.string.no_messages));
			for (String line : new String[] {"Which one are you in?", "I'm in section B"}) {
				type(find(R.id.page_component_chat_input_textview), line);
				waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
				waitForTexts(line + "\n");
			}
			sent.complete(null);
			waitForTexts("Hi! Which lab section are you in?\n", "\nWhich one are you in?\nI'm in section B\n" + activity.getString(R.string.sent_at_time, activity.getString(R.string.today_at_x, "")));
			// opened again, its answer held once more: a line that reaches Carol's phone (Sent) and that it reads meanwhile shows Read under it, and still once the answer comes
			CompletableFuture<Void> sentAgain = new CompletableFuture<>();
			holdComputedAnswers("GET", "&user_id=3", sentAgain, 20);
			this.activity.onBackPressed();
			clickRow(waitForTopPage(CommunityPage.class).getView(), "carol");
			carol.connect().login("carol", "carol-chat");
			type(waitFor(() -> find(R.id.page_component_chat_input_textview)), "See you there then");
			waitFor(() -> find(R.id.page_component_chat_send_text_button).isEnabled() && click(R.id.page_component_chat_send_text_button));
			waitForTexts("See you there then\n" + activity.getString(R.string.sent_at_time, ""));
			carol.sendStanza(new Stanza() {
				@Override public String toXML() { return "<message to=\"alice@localhost\" type=\"chat\"><read unique_id=\"\">" + System.currentTimeMillis() / 1000 + "</read></message>"; }
			});
			waitForTexts("\nSee you there then\n" + activity.getString(R.string.chat_message_status_read));
			sentAgain.complete(null);
			waitForTexts("\nI'm in section B\nSee you there then\n" + activity.getString(R.string.chat_message_status_read));
		}
		finally {
			carol.disconnect();
			bob.disconnect();
			devon.disconnect();
			chatServer.stop();
		}
	}
}
