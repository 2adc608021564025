/*
 * Runs end-to-end Robolectric tests of favourites, super likes, the chat list and conversations.
 * Each test signs users up on the server and sets up their relations through its API (favourites,
 * swipes, matches), or writes chat records straight into Firebase. It then opens HomeActivity or
 * MessageListActivity and checks what the screen shows and what the server and database hold.
 * Screen state is read by laying out the window at a fixed size and collecting the visible
 * TextView texts, which helpers turn into card names, chat rows or message bubbles. Each UI step
 * idles the main looper, and server-side effects are polled with waitFor because replies arrive
 * later.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.MessageListPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.MessageListActivity;
import com.melviza.View.Activities.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Favourites, super likes, the chat list and a conversation, run as the user runs them. */
public class ChatJobsTest extends AppTestBase {

    /**
     * The field is static and grows with each user made in the run, so users get distinct
     * positions 0.01 degrees apart.
     */
    private static double lat = 40;

    private static JsonObject user(String name) throws Exception {
        lat += 0.01;
        // All users share gender "1", interest "2" and one birth date, so only name and position
        // differ between them.
        return signUp(name, "1", "2", "1995-05-05", lat, -100);
    }

    private static void swipe(JsonObject from, JsonObject to, String swipe) throws Exception {
        call(from, "api/auth/approachability", Map.of("user_id", id(to), "swipe", swipe));
    }

    private static void match(JsonObject a, JsonObject b) throws Exception {
        // A match here is a "0" swipe in each direction; the super-like test swipes "1" instead.
        swipe(a, b, "0");
        swipe(b, a, "0");
    }

    /**
     * The IOException is wrapped because this runs inside waitFor lambdas, which cannot throw
     * checked exceptions.
     */
    private static List<String> names(JsonObject user, String path, Map<String, Object> params) {
        List<String> out = new ArrayList<>();
        JsonObject reply;
        try {
            reply = call(user, path, params);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // A reply with status false gives an empty list instead of failing, so a poll for "no
        // entries left" also succeeds when the server reports nothing.
        if (reply.get("status").getAsBoolean()) {
            for (JsonElement e : reply.getAsJsonArray("data")) out.add(e.getAsJsonObject().get("name").getAsString());
        }
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user in and opens HomeActivity on the given tab. */
    private static HomeActivity home(JsonObject user, int tab) {
        signIn(user);
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        // setup() takes the activity through resume; the tab click then loads that tab, and idle
        // runs the posted main-looper work.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        idle();
        return home;
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each started screen can be checked only
        // once.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The visible texts under the view, laid out first so that recycler rows exist. */
    private static List<String> texts(Activity a, int id) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out the whole window at 1080 by 4000 pixels makes RecyclerView bind
        // its rows before they are read; the tall height leaves room for many rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(a.findViewById(id), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped together with all its children, and empty TextViews add
        // nothing, so the list holds the visible texts in depth-first view order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The names on the cards of a users grid ("Ann, 31" gives "Ann"). */
    private static List<String> cards(Activity a) {
        List<String> out = new ArrayList<>();
        // "Ann, 31" matches and becomes "Ann"; texts without a trailing ", number", such as an
        // empty-list message, are dropped.
        for (String t : texts(a, R.id.superlikeRecycler)) if (t.matches(".*, \\d+")) out.add(t.replaceAll(", \\d+$", ""));
        return out;
    }

    /** The chat list's texts less the "n mins ago" times. */
    private static List<String> chats(Activity a) {
        List<String> out = texts(a, R.id.chatsRecyclerView);
        // A chat row such as "Bob", "hi from bob", "5 mins ago" leaves "Bob", "hi from bob", so
        // the assertions do not depend on clock timing.
        out.removeIf(t -> t.endsWith(" ago"));
        return out;
    }

    private static View row(Activity a, int list, int position) {
        // This is called only for its layout side effect; a row that is still not bound gives a
        // null holder and fails here.
        texts(a, list);
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The messages on screen, "> " for mine and "< " for received ones. */
    private static List<String> bubbles(MessageListActivity chat) {
        RecyclerView list = chat.findViewById(R.id.messageListRecycler);
        texts(chat, R.id.messageListRecycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            // A row counts as mine when my_msgLyt is visible, and its text then comes from
            // my_message; otherwise it comes from other_message, giving for example "< Hello Bob".
            boolean mine = v.findViewById(R.id.my_msgLyt).getVisibility() == View.VISIBLE;
            out.add((mine ? "> " : "< ") + ((TextView) v.findViewById(mine ? R.id.my_message : R.id.other_message)).getText());
        }
        return out;
    }

    private static void send(MessageListActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msgEdt)).setText(text);
        click(chat.findViewById(R.id.sendBtn));
    }

    private static Object fb(String path) {
        // A one-element array lets the anonymous listener hand back a value; it stays null if the
        // path holds no data or the listener has not fired by the time idle returns.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private static String chatEntry(JsonObject owner, JsonObject other, String field) {
        // The path is My_Chats/owner id/chat id/field, and the cast requires that the field holds
        // a string.
        return (String) fb("My_Chats/" + id(owner) + "/" + Utility.getChatId(id(owner), id(other)) + "/" + field);
    }

    private static boolean pushed(JsonObject to, String text) {
        // A push counts only if it went to the device_token from the recipient's signup reply and
        // its data.text equals the message.
        return server.pushes().stream().anyMatch(p -> p.get("to").getAsString().equals(to.getAsJsonObject("data").get("device_token").getAsString())
                && p.getAsJsonObject("data").get("text").getAsString().equals(text));
    }

    // ------------------------------------------------------------------ favourites

    @Test
    public void favouritesListOpenRemoveAndEmpty() throws Exception {
        JsonObject me = user("Fav Owner"), ann = user("Ann"), bea = user("Bea");
        call(me, "api/auth/add_to_favorites", Map.of("fav_user_id", id(ann), "action", 0));
        call(me, "api/auth/add_to_favorites", Map.of("fav_user_id", id(bea), "action", 0));
        HomeActivity home = home(me, R.id.favouritesTab);
        // Ann is added before Bea and Bea is listed first, so this checks newest-first order.
        waitFor(() -> cards(home).equals(List.of("Bea", "Ann")));

        // Row 1 is Ann, and her profile must open with her id given as a string extra.
        click(row(home, R.id.superlikeRecycler, 1).findViewById(R.id.card_img));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + id(ann), profile.getStringExtra("id"));

        // Row 0 is Bea; the server is polled until only Ann is left, and only then is the grid
        // checked.
        click(row(home, R.id.superlikeRecycler, 0).findViewById(R.id.favourite_icon));
        waitFor(() -> names(me, "api/auth/favorites", null).equals(List.of("Ann")));
        assertEquals(List.of("Ann"), cards(home));
        click(row(home, R.id.superlikeRecycler, 0).findViewById(R.id.favourite_icon));
        waitFor(() -> names(me, "api/auth/favorites", null).isEmpty());
        idle();
        assertEquals(List.of("No favourites yet"), texts(home, R.id.container));

        // After a removal every card left, recycled rows too, shows the favourite heart.
        for (String name : List.of("Ada", "Bo", "Cy", "Di", "Ed", "Flo", "Gus", "Hal", "Ivy", "Jen"))
            call(me, "api/auth/add_to_favorites", Map.of("fav_user_id", id(user(name)), "action", 0));
        // With ten new favourites plus Ann there are eleven; removing the first card leaves ten,
        // so the wait expects size 9?
        HomeActivity ten = home(me, R.id.favouritesTab);
        waitFor(() -> cards(ten).contains("Jen"));
        click(row(ten, R.id.superlikeRecycler, 0).findViewById(R.id.favourite_icon));
        waitFor(() -> names(me, "api/auth/favorites", null).size() == 9);
        for (int i = 0; i < 9; i++) {
            ImageView heart = row(ten, R.id.superlikeRecycler, i).findViewById(R.id.favourite_icon);
            assertEquals(R.drawable.heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void favouritesEmptyWhenNoneOrSignedOut() throws Exception {
        JsonObject me = user("Fav None");
        HomeActivity home = home(me, R.id.favouritesTab);
        waitFor(() -> home.findViewById(R.id.lytNoUsers).getVisibility() == View.VISIBLE);
        assertEquals(List.of("No favourites yet"), texts(home, R.id.container));

        // A token the server no longer knows (401) shows the same empty view.
        me.addProperty("access_token", "expired");
        // With the changed token the server rejects the calls, and the tab must still end on the
        // lytNoUsers view.
        HomeActivity expired = home(me, R.id.favouritesTab);
        waitFor(() -> expired.findViewById(R.id.lytNoUsers).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ super likes

    @Test
    public void superLikesTogglesAcceptAndReject() throws Exception {
        JsonObject me = user("Pomp Owner"), ann = user("Ann"), bea = user("Bea"), cid = user("Cid");
        swipe(ann, me, "1");
        swipe(bea, me, "1");
        // Ann and Bea swipe "1" at me and become incoming, while my "1" swipe at Cid is outgoing.
        swipe(me, cid, "1");
        HomeActivity home = home(me, R.id.superLikesTab);
        assertEquals(View.VISIBLE, home.incomingLyt.getVisibility());
        waitFor(() -> cards(home).equals(List.of("Bea", "Ann")));
        // Incoming cards show tickImg, and the outgoing card at 478 hides it.
        assertEquals(View.VISIBLE, row(home, R.id.superlikeRecycler, 0).findViewById(R.id.tickImg).getVisibility());

        click(home.outgoingLyt);
        waitFor(() -> cards(home).equals(List.of("Cid")));
        assertEquals(View.GONE, row(home, R.id.superlikeRecycler, 0).findViewById(R.id.tickImg).getVisibility());
        click(home.incomingLyt);
        waitFor(() -> cards(home).size() == 2);

        // Accepting Ann (second card) makes a match and shows the popup; its button opens the chat.
        click(row(home, R.id.superlikeRecycler, 1).findViewById(R.id.tickImg));
        // The popup is checked straight after the tap, and the server's match list is only polled
        // afterwards.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("You and Ann like each other.", ((TextView) popup.findViewById(R.id.userName)).getText().toString());
        waitFor(() -> names(me, "api/auth/match_user", null).equals(List.of("Ann")));
        click(popup.findViewById(R.id.sendMessageBtn));
        assertFalse(popup.isShowing());
        Intent chat = shadowOf(home).getNextStartedActivity();
        // The chat intent carries Ann as UserDetailData under "chat_detail_by_pomp".
        assertEquals(id(ann), (int) ((UserDetailData) chat.getSerializableExtra("chat_detail_by_pomp")).getId());

        // Rejecting Bea, tapped twice as the card goes, shows no popup and leaves the empty view.
        View cross = row(home, R.id.superlikeRecycler, 0).findViewById(R.id.crossImg);
        // The first tap is not followed by idle, so both taps reach the card before the first
        // removal runs; no popup may show and Bea must be rejected once.
        cross.performClick();
        click(cross);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> names(me, "api/auth/pomp_user", Map.of("action", "1")).isEmpty());
        assertEquals(List.of("No incoming pomps."), texts(home, R.id.container));
        // Rejecting Bea leaves the earlier match with Ann in place.
        assertEquals(List.of("Ann"), names(me, "api/auth/match_user", null));
    }

    // ------------------------------------------------------------------ chat list

    /** Puts a chat with the partner under the owner's My_Chats, as the partner's app writes it. */
    private static void chat(JsonObject owner, JsonObject partner, String last, int minutesAgo, String unread) {
        // Times use "dd/MM/yy hh:mm:ss a" in the US locale, counted back from now; 30 gives half
        // an hour ago, which the list shows as an "ago" text.
        String time = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US).format(System.currentTimeMillis() - minutesAgo * 60000L);
        String chatId = Utility.getChatId(id(owner), id(partner));
        // The name field is written as "stored name", and the assertions below expect server names
        // in its place.
        FirebaseDatabase.getInstance().getReference("My_Chats").child("" + id(owner)).child(chatId).setValue(new ChatListPojo(
                "" + id(partner), "stored name", "", last, unread, "token", "false", "no", time, chatId, "40", "-100", "22", "1"));
    }

    @Test
    public void chatListFriendsChatsSearchAndTaps() throws Exception {
        JsonObject me = user("Chat Owner"), ann = user("Ann"), bob = user("Bob"), cid = user("Cid"), gone = user("Gone");
        match(me, ann);
        match(me, bob);
        match(me, cid);
        // Gone is never matched, so this chat belongs to a partner who is not a friend.
        chat(me, gone, "old one", 300, "0");
        chat(me, ann, "hi from ann", 30, "2");
        chat(me, bob, "hi from bob", 5, "0");
        HomeActivity home = home(me, R.id.chatsTab);
        waitFor(() -> texts(home, R.id.chatsRecyclerView).size() > 0);
        // Friends are listed in the reverse of the order they were matched.
        assertEquals(List.of("Cid", "Bob", "Ann"), texts(home, R.id.usersRecyclerView));
        // Chats are sorted newest first: Bob at 5 minutes, Ann at 30 with unread count "2", and
        // Gone at 300 under "X Melviza User"; an unread count of "0" shows no text.
        assertEquals(List.of("Bob", "hi from bob", "Ann", "hi from ann", "2", "X Melviza User", "old one"), chats(home));
        // The view made again (detach, attach) loads the friends once more and lists each once.
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment chatsTab = fm.findFragmentById(R.id.container);
        // Detaching and reattaching rebuilds the fragment's view; after the loading dialog closes,
        // each friend must appear once and not twice.
        fm.beginTransaction().detach(chatsTab).commitNow();
        fm.beginTransaction().attach(chatsTab).commitNow();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertEquals(List.of("Cid", "Bob", "Ann"), texts(home, R.id.usersRecyclerView));

        ((EditText) home.findViewById(R.id.searchEdt)).setText("an");
        assertEquals(List.of("Ann"), texts(home, R.id.usersRecyclerView));
        assertEquals("Ann", texts(home, R.id.chatsRecyclerView).get(0));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.chatsRecyclerView)).getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.searchEdt)).setText("");
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.chatsRecyclerView)).getAdapter().getItemCount());

        // Row 1 of the friends list is Bob.
        click(row(home, R.id.usersRecyclerView, 1));
        ActivityController<MessageListActivity> chatScreen = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        MessageListActivity withBob = chatScreen.get();
        assertEquals("Bob", ((TextView) withBob.findViewById(R.id.userName)).getText().toString());
        click(row(home, R.id.chatsRecyclerView, 1));
        Intent annChat = shadowOf(home).getNextStartedActivity();
        assertEquals("" + id(ann), ((ChatListPojo) annChat.getSerializableExtra("chat_detail_by_chat")).getUserId());
        assertNull(annChat.getStringExtra("user_deleted"));
        // Given to the chat screen already open, the new intent switches it to Ann.
        chatScreen.newIntent(annChat);
        assertEquals("Ann", ((TextView) withBob.findViewById(R.id.userName)).getText().toString());

        // The partner who is no longer a friend opens as a deleted user: no block, no sending.
        click(row(home, R.id.chatsRecyclerView, 2));
        MessageListActivity withGone = open(home, MessageListActivity.class);
        assertEquals(View.GONE, withGone.findViewById(R.id.blockBtn).getVisibility());
        send(withGone, "anyone?");
        assertEquals("This user account is no longer active.", ShadowToast.getTextOfLatestToast());
        // A refused message leaves no Messages node for that chat.
        assertNull(fb("Messages/" + Utility.getChatId(id(me), id(gone))));

        // A user with no friends can still type in the search: the lists stay empty.
        HomeActivity alone = home(gone, R.id.chatsTab);
        // Gone has no matches, so the friends load ends with this toast, and searching afterwards
        // must not fail.
        waitFor(() -> "No friends found.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) alone.findViewById(R.id.searchEdt)).setText("k");
        assertEquals(0, ((RecyclerView) alone.findViewById(R.id.chatsRecyclerView)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ conversation

    /** Opens the conversation with the friend from the chat list: the friends row, or else the chats. */
    private static MessageListActivity converse(HomeActivity home, String name, boolean fromChats) {
        int list = fromChats ? R.id.chatsRecyclerView : R.id.usersRecyclerView;
        waitFor(() -> texts(home, list).contains(name));
        // In the chats list the text index is divided by 3 on the assumption that each earlier row
        // gives three texts; a name at index 0 always gives row 0.
        click(row(home, list, texts(home, list).indexOf(name) / (fromChats ? 3 : 1)));
        return open(home, MessageListActivity.class);
    }

    @Test
    public void conversationReachesBothUsers() throws Exception {
        JsonObject ann = user("Ann"), bob = user("Bob");
        match(ann, bob);
        MessageListActivity annChat = converse(home(ann, R.id.chatsTab), "Bob", false);
        // A whitespace-only message is not sent, so only "Hello Bob" appears and the field is
        // cleared afterwards.
        send(annChat, "   ");
        send(annChat, "Hello Bob");
        assertEquals(List.of("> Hello Bob"), bubbles(annChat));
        assertEquals("", ((EditText) annChat.findViewById(R.id.msgEdt)).getText().toString());
        waitFor(() -> pushed(bob, "Hello Bob"));
        click(annChat.findViewById(R.id.backBtn));

        HomeActivity bobHome = home(bob, R.id.chatsTab);
        // Four texts are the name, the last message, unread count "1" and the time, which chats
        // drops.
        waitFor(() -> texts(bobHome, R.id.chatsRecyclerView).size() == 4);
        assertEquals(List.of("Ann", "Hello Bob", "1"), chats(bobHome));
        MessageListActivity bobChat = converse(bobHome, "Ann", true);
        assertEquals(List.of("< Hello Bob"), bubbles(bobChat));
        // Opening the conversation resets Bob's unread count in his own chat entry.
        assertEquals("0", chatEntry(bob, ann, "unreadCount"));
        send(bobChat, "Hi Ann");
        assertEquals(List.of("< Hello Bob", "> Hi Ann"), bubbles(bobChat));
        waitFor(() -> pushed(ann, "Hi Ann"));
        click(bobChat.findViewById(R.id.backBtn));

        HomeActivity annHome = home(ann, R.id.chatsTab);
        waitFor(() -> texts(annHome, R.id.chatsRecyclerView).size() == 4);
        assertEquals(List.of("Bob", "Hi Ann", "1"), chats(annHome));
        MessageListActivity again = converse(annHome, "Bob", true);
        assertEquals(List.of("> Hello Bob", "< Hi Ann"), bubbles(again));
        assertEquals("Hi Ann", chatEntry(ann, bob, "lastMessage"));
        // The reply updates lastMessage in both users' chat entries.
        assertEquals("Hi Ann", chatEntry(bob, ann, "lastMessage"));

        // A message from a month ago (the same day of the month) is headed by its date.
        Calendar old = Calendar.getInstance();
        // One month back keeps the same day of the month, so the date header tells the two apart
        // by month alone.
        old.add(Calendar.MONTH, -1);
        DatabaseReference message = FirebaseDatabase.getInstance().getReference("Messages").child(Utility.getChatId(id(ann), id(bob))).push();
        message.setValue(new MessageListPojo(message.getKey(), "" + id(bob), "last month",
                new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US).format(old.getTime())));
        idle();
        // The old message is pushed after the two existing ones and lands at position 2, with its
        // header in "dd-MMMM-yyyy" in the default locale.
        TextView header = row(again, R.id.messageListRecycler, 2).findViewById(R.id.txt_date);
        assertTrue(header.isShown());
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(old.getTime()), header.getText().toString());

        // Tapping the partner's picture opens their profile with their id as the "id" extra.
        click(again.findViewById(R.id.userImg));
        Intent profile = shadowOf(again).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + id(bob), profile.getStringExtra("id"));
    }

    @Test
    public void conversationDeleteBlockAndUnblock() throws Exception {
        JsonObject ann = user("Ann"), bob = user("Bob"), cid = user("Cid");
        match(ann, bob);
        match(ann, cid);
        HomeActivity annHome = home(ann, R.id.chatsTab);
        waitFor(() -> texts(annHome, R.id.usersRecyclerView).equals(List.of("Cid", "Bob")));
        ((EditText) annHome.findViewById(R.id.searchEdt)).setText("bo");
        MessageListActivity annChat = converse(annHome, "Bob", false);
        send(annChat, "one");
        send(annChat, "two");

        // Long-press deletes my message for me only; my chat entry falls back to the one before.
        row(annChat, R.id.messageListRecycler, 1).findViewById(R.id.my_msgLyt).performLongClick();
        yes();
        assertEquals(List.of("> one"), bubbles(annChat));
        assertEquals("one", chatEntry(ann, bob, "lastMessage"));

        // Blocking is confirmed by the server's block list, the chat entry's blocked flag and the
        // button text, and sending is then refused with a toast.
        click(annChat.findViewById(R.id.blockBtn));
        yes();
        waitFor(() -> names(ann, "api/auth/block_user_listing", null).equals(List.of("Bob")));
        assertEquals("true", chatEntry(ann, bob, "blocked"));
        assertEquals("Unblock", ((TextView) annChat.findViewById(R.id.blockBtn)).getText().toString());
        send(annChat, "three");
        assertEquals("You can't send messages to this user.", ShadowToast.getTextOfLatestToast());
        ((EditText) annHome.findViewById(R.id.searchEdt)).setText("");
        // With the search cleared, blocked Bob is gone from the friends list.
        assertEquals(List.of("Cid"), texts(annHome, R.id.usersRecyclerView));

        // Bob still has both messages and cannot answer while blocked.
        MessageListActivity bobChat = converse(home(bob, R.id.chatsTab), "Ann", true);
        assertEquals(List.of("< one", "< two"), bubbles(bobChat));
        send(bobChat, "hey");
        assertEquals("You can't send messages to this user.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("< one", "< two"), bubbles(bobChat));
        click(bobChat.findViewById(R.id.backBtn));

        // Ann is stored as the signed-in user again because Bob's home replaced her; otherwise the
        // unblock would run as Bob.
        signIn(ann);
        click(annChat.findViewById(R.id.blockBtn));
        yes();
        waitFor(() -> names(ann, "api/auth/block_user_listing", null).isEmpty());
        assertEquals("false", chatEntry(ann, bob, "blocked"));
        assertEquals("Block", ((TextView) annChat.findViewById(R.id.blockBtn)).getText().toString());
        // After the unblock, Bob returns to the friends list ahead of Cid.
        assertEquals(List.of("Bob", "Cid"), texts(annHome, R.id.usersRecyclerView));
        send(annChat, "three");
        // "two" was deleted earlier, so only "one" and the new "three" appear.
        assertEquals(List.of("> one", "> three"), bubbles(annChat));
    }
}
