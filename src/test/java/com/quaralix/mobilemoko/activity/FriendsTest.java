/*
 * Exercises friend handling against the test server with two fresh users per test: me, marked
 * signed in through the preferences, and peer, the other side. Screens are built with Robolectric,
 * and lists are polled with waitForItem until the wanted row loads. Rows are clicked through
 * click, and the profile screen is checked by polling its add button until its label shows either
 * adding or messaging. The phone-book test replaces the contacts provider with a fixed cursor, so
 * the list mixes the peer's registered number with one unknown to the server.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.activity.im.FriedListActivity;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;
import com.quaralix.mobilemoko.activity.im.PhoneContactListActivity;
import com.quaralix.mobilemoko.model.Contact;
import com.quaralix.mobilemoko.model.TimeLine;

import org.jivesoftware.smack.XMPPException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Friends: search and add, the friend list, the app's users and the phone book, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Filled by setUp from two newUser calls: me is the signed-in side and peer the one searched
	 * for, listed or asked back.
	 */
	private String meMobile;
	private String me;
	private String peerMobile;
	private String peer;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		String[] user = newUser();
		meMobile = user[0];
		me = user[1];
		user = newUser();
		peerMobile = user[0];
		peer = user[1];
		// Me is signed in only by writing userid and is_online through Accounts.prefs; peer gets
		// no such entry.
		Accounts.prefs().edit().putString("userid", me).putBoolean("is_online", true).commit();
	}

	/**
	 * A new user {mobile, id}. Test runs at the same time share the chat server and may hand out
	 * the same ids: a taken chat name is tried again with the next id.
	 */
	static String[] newUser() throws Exception {
		// Registration is retried only on XMPPException, up to 21 attempts with i from 0 to 20;
		// the last failure is rethrown, and any other exception passes straight out.
		for (int i = 0;; i++) {
			String mobile = Accounts.newMobile();
			try {
				return new String[] { mobile, Accounts.register(mobile) };
			} catch (XMPPException taken) {
				if (i == 20) {
					throw taken;
				}
			}
		}
	}

	/** Waits for the list to show an item that toString()s or has the user id key; its position. */
	private static int waitForItem(final ListView list, final String key) throws Exception {
		// One-slot array because the anonymous condition cannot assign a local; -1 means no match
		// yet.
		final int[] at = { -1 };
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The scan does not stop at a match, so the last matching row's position wins. A
				// TimeLine.User matches by user id and a Contact by its number; other row types
				// never match.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof TimeLine.User && key.equals(((TimeLine.User) item).getUserid())
							|| item instanceof Contact && key.equals(((Contact) item).getNubmer())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		}, 10000));
		return at[0];
	}

	private static void click(ListView list, int at) {
		// Passes a freshly built row view for the position rather than null, with position and id
		// both set to at.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	/**
	 * Opens the profile with the given Intent, then polls until the add button reads label, since
	 * the label can change after the screen is created; fails after 10 seconds.
	 */
	private static FriendInfoActivity shownProfile(Intent intent, final String label) throws Exception {
		FriendInfoActivity info = Accounts.open(FriendInfoActivity.class, intent);
		final Button add = (Button) info.findViewById(R.id.btn_add);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return label.equals(add.getText().toString());
			}
		}, 10000));
		return info;
	}

	@Test
	public void searchedUserIsAddedAndListedOnceBothAsked() throws Exception {
		final NewFriendAddActivity add = Robolectric.buildActivity(NewFriendAddActivity.class).setup().get();
		EditText key = (EditText) add.findViewById(R.id.editText1);
		// A number that should match no user, so the first search ends in the not-found toast.
		key.setText("13000000000");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Accounts.toasted("未查询到"));
		key.setText(peerMobile);
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The matching search opens the profile asynchronously, so the test polls for the
				// started Intent instead of reading it at once.
				return shadowOf(add).peekNextStartedActivity() != null;
			}
		}, 10000));
		FriendInfoActivity info = shownProfile(shadowOf(add).getNextStartedActivity(), "添加好友");
		assertEquals(peer, ((TextView) info.findViewById(R.id.mokoName)).getText().toString());
		info.findViewById(R.id.btn_add).performClick();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Only the appearance of a dialog after the add click is checked, not its text.
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		}, 10000));

		// the friend list holds only friends: the peer has not asked back yet
		ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.contactsList);
		// Waiting for the row keyed 10002 proves the list has loaded before peer's absence is
		// checked; without it indexOf could run on an empty list and pass wrongly.
		waitForItem(list, "10002");
		assertEquals(-1, indexOf(list, peer));

		// Peer asks back with a POST /buddy naming me as userwebkey; only after both sides have
		// asked is peer expected in the friend list.
		assertEquals("200", Accounts.send("POST", "/buddy", "{\"userwebkey\":\"" + me + "\"}", peer)[0]);
		// A new screen is built so the friend list loads again after peer's request.
		contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		list = (ListView) contacts.findViewById(R.id.contactsList);
		click(list, waitForItem(list, peer));
		FriendInfoActivity friend = shownProfile(shadowOf(contacts).getNextStartedActivity(), "发送消息");
		friend.findViewById(R.id.btn_add).performClick();
		Intent chat = shadowOf(friend).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat target is peer's id with the @moko suffix.
		assertEquals(peer + "@moko", chat.getStringExtra("toUser"));
	}

	/**
	 * Unlike waitForItem, this checks once without waiting and matches only TimeLine.User rows,
	 * returning the first match or -1.
	 */
	private static int indexOf(ListView list, String userid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TimeLine.User && userid.equals(((TimeLine.User) item).getUserid())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void appUsersAreFilteredAndOpenTheirProfile() throws Exception {
		NewFriendAddActivity add = Robolectric.buildActivity(NewFriendAddActivity.class).setup().get();
		add.findViewById(R.id.btn_add_meikong).performClick();
		FriedListActivity users = Accounts.open(FriedListActivity.class, shadowOf(add).getNextStartedActivity());
		ListView list = (ListView) users.findViewById(R.id.listView1);
		waitForItem(list, peer);
		((EditText) users.findViewById(R.id.editText1)).setText("用户" + peer);
		// Idling the main looper runs the filter's posted work, so the adapter count reflects the
		// filter before the assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Exactly one row, peer's, must remain, so position 0 is the one clicked.
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		FriendInfoActivity info = shownProfile(shadowOf(users).getNextStartedActivity(), "添加好友");
		assertEquals(peer, ((TextView) info.findViewById(R.id.mokoName)).getText().toString());
	}

	@Test
	public void phoneBookShowsUsersToAddAndOthersToInvite() throws Exception {
		final String stranger = "13000000000";
		// The provider ignores the query and returns two rows of id, name and number;
		// MatrixCursor.addRow throws unless the screen's projection has exactly three columns.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Accounts.QueryOnly() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor phones = new MatrixCursor(projection);
				phones.addRow(new Object[] { "1", "Amy", peerMobile });
				phones.addRow(new Object[] { "2", "Bob", stranger });
				return phones;
			}
		});
		NewFriendAddActivity add = Robolectric.buildActivity(NewFriendAddActivity.class).setup().get();
		add.findViewById(R.id.btn_add_contact).performClick();
		PhoneContactListActivity book = Accounts.open(PhoneContactListActivity.class, shadowOf(add).getNextStartedActivity());
		ListView list = (ListView) book.findViewById(R.id.contactsList);
		int amy = waitForItem(list, peerMobile);
		int bob = waitForItem(list, stranger);
		// The status label separates a registered number, offered for adding, from an unknown one,
		// offered an invitation.
		assertEquals("添加", status(list, amy));
		assertEquals("邀请", status(list, bob));

		click(list, bob);
		Intent sms = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Tapping the unknown number starts an SMS compose Intent addressed to it.
		assertEquals("smsto:" + stranger, sms.getData().toString());
		click(list, amy);
		// Tapping the registered number sends a friend request directly, reported by a toast
		// rather than a started activity.
		assertTrue(Accounts.toasted("添加成功,等待验证"));
	}

	private static String status(ListView list, int at) {
		// A row view is built for the position only to read its status text.
		View row = list.getAdapter().getView(at, null, list);
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}
}
