/*
 * Robolectric tests of the chat screens: the recent-chat list, one conversation with paging,
 * sending and polling, deleting messages and chats, and how pushes change what is shown or raise a
 * notification. Each test logs in as ASHA42, then reaches the screens through shared helpers:
 * recentChats opens the Chat menu row and waits for an exact row count, conversation builds on it
 * by clicking the first recent row and waiting for the first page of messages, and message reads a
 * row back as text. Server state is changed with post calls or by editing api data before the
 * login, and pushes arrive through PushTest.push, so each test sets up the server, drives the UI,
 * then asserts on views, toasts, dialogs or recorded requests.
 */
package com.pritatix;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.ChatFragment;
import com.pritatix.fragment.ChatRecentFragment;
import com.pritatix.pinchtozoom.GestureImageView;
import com.pritatix.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recent chats, the conversation and chat pushes.
 */
public class ChatTest extends AppTest {

    /**
     * Waits for an exact row count, not just any adapter, so a list still holding an earlier,
     * shorter load cannot satisfy the wait.
     */
    static ListView recentChats(TamilActivity main, int rows) {
        tapMenuRow(main, "Chat");
        ListView list = main.findViewById(R.id.listviewChatRecent);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Opens the conversation with John Smith (88) as Asha Rao (42): 10 of its 12 messages. */
    static ListView conversation(TamilActivity main) {
        // Expects exactly one recent chat, so row 0 is always user 88's conversation here.
        ListView recent = recentChats(main, 1);
        recent.performItemClick(row(recent, 0), 0, 0);
        // Both conditions must hold before the lookup below; otherwise findViewById could return
        // null and the next wait would fail on a null list.
        waitUntil(() -> top(main) instanceof ChatFragment && main.findViewById(R.id.listviewMessages) != null);
        ListView messages = main.findViewById(R.id.listviewMessages);
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 10);
        return messages;
    }

    /**
     * Tells the direction of a message by the receiver layout's visibility; sent rows get a "me: "
     * prefix so one string comparison checks both the text and who sent it.
     */
    static String message(ListView messages, int i) {
        View row = row(messages, i);
        return row.findViewById(R.id.linReceiver).getVisibility() == View.VISIBLE
                ? text(row, R.id.txtReceivedMsg) : "me: " + text(row, R.id.txtSentMsg);
    }

    @Test
    public void recentChatsShowTheUnreadCountAndThePicture() throws Exception {
        // The server data gives this user exactly one recent chat, with 4 unread messages.
        TamilActivity main = loginAs("ASHA42");
        ListView recent = recentChats(main, 1);
        View john = row(recent, 0);
        assertEquals("John Smith", text(john, R.id.txtDelegateName));
        assertEquals("Gamma Corp, United Kingdom", text(john, R.id.txtDelegateDtls));
        assertEquals("4", text(john, R.id.txtUnreadMsgCount));

        // Tapping the country picture opens a dialog with a pinch-to-zoom image, and its close
        // button must dismiss it.
        tap(john.findViewById(R.id.imgcountry));
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.findViewById(R.id.image) instanceof GestureImageView);
        tap(picture.findViewById(R.id.btnClose));
        assertTrue(!picture.isShowing());
    }

    @Test
    public void moreThan99UnreadShowAs99Plus() throws Exception {
        // One hundred messages from user 77 to user 42, sent through the chat endpoint before
        // login, give this user a second recent chat with an unread count above 99.
        for (int i = 0; i < 100; i++)
            post("chat", "chatSessionId", "0", "sender", "77", "receiver", "42", "lastAddedDate", "", "content", "Hello " + i, "TimeZone", "");
        // Two rows now: the existing chat with 88 plus the new one with 77.
        ListView recent = recentChats(loginAs("ASHA42"), 2);
        assertEquals("Ravi Kumar", text(row(recent, 0), R.id.txtDelegateName));
        // A count of 100 exceeds the 99 cap, so the row shows "99+" instead of the number.
        assertEquals("99+", text(row(recent, 0), R.id.txtUnreadMsgCount));
    }

    @Test
    public void theConversationPagesSendsAndShowsThePartnersNewMessageOnThePoll() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView messages = conversation(main);
        // Only 10 of 12 messages are loaded, so the top row offers Load More.
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.btnLoadMore).getVisibility());
        tap(row(messages, 0).findViewById(R.id.btnLoadMore));
        // The older page adds the remaining 2 messages, giving 12, with the oldest message now at
        // index 0.
        waitUntil(() -> messages.getAdapter().getCount() == 12);
        assertEquals("Hello Asha, this is John from Gamma Corp.", message(messages, 0));
        // With all 12 loaded, the button is hidden.
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.btnLoadMore).getVisibility());

        // An empty message is refused with a toast and adds no row.
        tap(main.findViewById(R.id.txtSend));
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) main.findViewById(R.id.edtMsg)).setText("See you in Hall B");
        tap(main.findViewById(R.id.txtSend));
        // The sent message is appended after the 12 existing ones, at index 12.
        waitUntil(() -> messages.getAdapter().getCount() == 13);
        assertEquals("me: See you in Hall B", message(messages, 12));

        // The partner's message is added on the server only, with no push, so the conversation's
        // own poll must fetch it for the count to reach 14.
        post("chat", "chatSessionId", "0", "sender", "88", "receiver", "42", "lastAddedDate", "", "content", "On my way", "TimeZone", "");
        waitUntil(() -> messages.getAdapter().getCount() == 14);
        assertEquals("On my way", message(messages, 13));
    }

    @Test
    public void aConversationOpenedWithTheIdAloneShowsEachMessageOnceWhenTwoPushesAndASendOverlap() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        // Opens the conversation from the partner id alone, without going through a recent-chat
        // row.
        main.addFragment(Constants.FRAGMENT_CHAT, new ChatFragment(R.drawable.ic_back_green, 88L, false), true, true);
        waitUntil(() -> top(main) instanceof ChatFragment && main.findViewById(R.id.listviewMessages) != null);
        ListView messages = main.findViewById(R.id.listviewMessages);
        // Polling is stopped right after the first page, so only the two pushes and the send below
        // fetch new messages.
        waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 10);
        ((ChatFragment) top(main)).stopTimerForChatAPI();

        // John sends twice; both pushes, and then the send, ask with the same lastAddedDate.
        post("chat", "chatSessionId", "0", "sender", "88", "receiver", "42", "lastAddedDate", "", "content", "Are you there?", "TimeZone", "");
        post("chat", "chatSessionId", "0", "sender", "88", "receiver", "42", "lastAddedDate", "", "content", "I am in Hall B", "TimeZone", "");
        // base_count rises 5 then 6, one push for each of the two messages posted above.
        PushTest.push("SenderId", "88", "chatSessionId", "1", "message", "Are you there?", "base_count", "5");
        PushTest.push("SenderId", "88", "chatSessionId", "1", "message", "I am in Hall B", "base_count", "6");
        // The condition is already true, so this call does nothing but what waitUntil does between
        // checks, letting the pushes' fetches start before the send.
        waitUntil(() -> true);
        ((EditText) main.findViewById(R.id.edtMsg)).setText("Coming");
        tap(main.findViewById(R.id.txtSend));
        // The calls are answered in turn, the send last.
        waitUntil(() -> message(messages, messages.getAdapter().getCount() - 1).equals("me: Coming"));
        // 10 loaded + 2 pushed + 1 sent = 13: three overlapping fetches with the same
        // lastAddedDate still add each new message exactly once.
        assertEquals(13, messages.getAdapter().getCount());
        assertEquals("Are you there?", message(messages, 10));
        assertEquals("I am in Hall B", message(messages, 11));
    }

    @Test
    public void aSlowCountryPictureIsFetchedWithoutHoldingTheScreenAndShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7x3 PNG; its width of 7 later tells the served picture apart from any placeholder
        // drawable.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // The image loader's request (it escapes the '$') is refused; the direct fetch is answered
        // when the test lets it, or after 40 s.
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 makes the server bind a free port, read back later for the picture URL.
        HttpServer flags = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flags.createContext("/", exchange -> {
            // A path with '%' is the escaped request and gets a 404 with no body; any other path
            // is counted and then blocked on the latch.
            if (exchange.getRequestURI().getRawPath().contains("%")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                asked.incrementAndGet();
                try {
                    // Holds the reply for at most 40 s, long enough for the test to measure
                    // whether the screen waited for it.
                    answer.await(40, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The declared length equals the PNG's byte count, so the body written next
                // matches it exactly.
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        flags.start();
        try {
            // Points user 88's CountryImage at the local server with a '$' in its path before
            // login, so the conversation header fetches from here.
            JSONArray users = api.data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getLong("UserID") == 88)
                    users.getJSONObject(i).put("CountryImage", "http://127.0.0.1:" + flags.getAddress().getPort() + "/flags/uk$1.png");
            }
            TamilActivity main = loginAs("ASHA42");
            // Times from opening the conversation until the picture request arrives; the reply is
            // still held at that point.
            long start = System.currentTimeMillis();
            conversation(main);
            waitUntil(() -> asked.get() == 1);
            long held = System.currentTimeMillis() - start;
            answer.countDown();
            // The conversation had to finish loading while the picture request was blocked; a
            // screen that waited for the picture would take up to the 40 s hold and fail the 20 s
            // limit.
            assertTrue("the screen waited " + held + " ms", held < 20000);
            ImageView flag = top(main).getView().findViewById(R.id.imgDelegates);
            // Only the served PNG gives a bitmap 7 pixels wide, so this proves the released reply
            // was decoded and shown.
            waitUntil(() -> flag.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth() == 7);
        } finally {
            // Releases the handler in every outcome so a failed assertion does not leave it
            // blocked; a second countDown on a latch already at zero has no effect.
            answer.countDown();
            flags.stop(0);
        }
    }

    @Test
    public void aDeleteAsksFirstAndRemovesOnlyTheSelectedMessages() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView messages = conversation(main);
        // Row 8 sits just above the row being deleted and must survive unchanged.
        String kept = message(messages, 8);
        // A long press on row 9 selects that message and shows the delete icon.
        messages.getOnItemLongClickListener().onItemLongClick(messages, row(messages, 9), 9, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgDelete).getVisibility());
        tap(main.findViewById(R.id.imgDelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msgDelete), text(confirm, R.id.txt_msg));
        tap(confirm.findViewById(R.id.btn_yes));
        // Only the selected message goes: 10 rows become 9.
        waitUntil(() -> messages.getAdapter().getCount() == 9);
        assertEquals(kept, message(messages, 8));
        // John still has the message.
        assertEquals(12, post("chat_paging", "chatSessionId", "1", "sender", "88", "receiver", "42", "chatContentId", "13")
                .getJSONObject("result").getJSONArray("chatList").length() + 2);
    }

    @Test
    public void deletingARecentChatAsksFirstAndThenShowsTheEmptyText() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView recent = recentChats(main, 1);
        // The long press selects the row, and the title then shows the selection count, 1.
        recent.getOnItemLongClickListener().onItemLongClick(recent, row(recent, 0), 0, 0);
        assertEquals("1", text(main, R.id.tv_txtTitle));
        // The notification icon acts as delete while a row is selected; the confirmation must be
        // accepted before anything is removed.
        tap(main.findViewById(R.id.iv_imgNotification));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        // With the only chat deleted, the empty text replaces the list.
        waitUntil(() -> main.findViewById(R.id.txtNoRecords).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.msgNoChatData), text(main, R.id.txtNoRecords));
    }

    @Test
    public void aPushFromTheOpenPartnerRefreshesTheConversationAndAnotherDoesNot() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView messages = conversation(main);
        ((ChatFragment) top(main)).stopTimerForChatAPI();
        post("chat", "chatSessionId", "0", "sender", "88", "receiver", "42", "lastAddedDate", "", "content", "Are you there?", "TimeZone", "");
        // The request count after the setup; a push from a user other than the open partner must
        // not raise it.
        int chats = api.requests.size();

        PushTest.push("SenderId", "77", "chatSessionId", "2", "message", "Hi", "base_count", "1");
        // An always-true condition, so this only gives any work the push started a chance to run
        // before the count is compared.
        waitUntil(() -> true);
        assertEquals(chats, api.requests.size());

        PushTest.push("SenderId", "88", "chatSessionId", "1", "message", "Are you there?", "base_count", "5");
        // A push from the open partner (88) triggers a fetch that adds the posted message as row
        // 11.
        waitUntil(() -> messages.getAdapter().getCount() == 11);
        assertEquals("Are you there?", message(messages, 10));
    }

    @Test
    public void aPushUpdatesTheRecentChatsCountOrIsNotifiedAndOpensThem() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView recent = recentChats(main, 1);
        // While the recent list is open, the push's base_count becomes the row's unread count
        // directly.
        PushTest.push("SenderId", "88", "chatSessionId", "1", "message", "Hi", "base_count", "7");
        waitUntil(() -> "7".equals(text(row(recent, 0), R.id.txtUnreadMsgCount)));
        // A later message from someone not in the list brings the list again.
        post("chat", "chatSessionId", "0", "sender", "77", "receiver", "42", "lastAddedDate", "", "content", "Hello Asha", "TimeZone", "");
        PushTest.push("SenderId", "77", "chatSessionId", "2", "message", "Hello Asha", "base_count", "1");
        // The push from 77, who had no row, makes the list load again and show two rows.
        waitUntil(() -> recent.getAdapter().getCount() == 2);

        // With the screen paused, the next push is expected to raise a notification instead of
        // updating the list.
        mainScreen.pause();
        PushTest.push("SenderId", "88", "chatSessionId", "1", "message", "Are you there?", "base_count", "8");
        List<Notification> shown = PushTest.notifications();
        assertEquals("Are you there?", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent carries a saved Intent; launching the activity with it
        // must open the recent chats.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        TamilActivity opened = Robolectric.buildActivity(TamilActivity.class, tap).setup().get();
        waitUntil(() -> top(opened) instanceof ChatRecentFragment);
    }
}
