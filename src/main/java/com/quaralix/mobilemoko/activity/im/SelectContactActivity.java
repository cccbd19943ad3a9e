/*
 * Shows the user's buddy list, fetched over the network, as rows sorted by pinyin with one-letter
 * header rows, and hands the tapped contact back to the caller as the activity result. onCreate
 * builds the views and listeners in init and then starts the request in queryList. The callback
 * parses the JSON into contacts, sortIndex builds one sorted array of first letters and pinyin
 * names, and sortList turns that array into the rows in newContacts that the adapter shows. The
 * letter strip on the side jumps by searching allNames and using the index it finds as a list
 * position, so it depends on sortList emitting one row per allNames entry.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.activity.ContactListActivity;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.StringHelper;
import com.quaralix.mobilemoko.view.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class SelectContactActivity extends ActivitySupport
		implements
			View.OnClickListener {

	/**
	 * Shows newContacts, the header and contact rows built by sortList, not the raw contacts list.
	 */
	private ContactListActivity.ListViewAdapter adapter;
	private AdapterView.OnItemClickListener hintListListener;
	private ListView hintListView;
	private ListView contactsList;
	private AdapterView.OnItemClickListener contactsListener;
	/**
	 * Raw users parsed from the buddy list; results are appended with addAll, so a second result
	 * would add to the first.
	 */
	private List<TimeLine.User> contacts = new ArrayList<TimeLine.User>();
	/**
	 * Sorted letters and pinyin names from sortIndex; stays null until a non-empty buddy list has
	 * been handled.
	 */
	private String[] allNames;
	/**
	 * Scroll position restored after the list loads; letter jumps and taps update it.
	 */
	private int lastContactKnownPosition;
	private List<TimeLine.User> newContacts = new ArrayList<TimeLine.User>();
	/**
	 * Extra key under which the chosen TimeLine.User is returned with RESULT_OK.
	 */
	public final static String EXTAR_USER = "user";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_contact_list);
		// init must run first, because the network callback uses contactsList and
		// contactsListener, which init creates.
		init();
		queryList();
	}

	/**
	 * Starts the buddyList operation for the stored user id, which is an empty string if none is
	 * saved; the result arrives in handleQueryFriendResult, and any exception while setting up is
	 * only printed, leaving the list empty.
	 */
	private void queryList() {
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage." + contentObj);
							handleQueryFriendResult(retCode, contentObj);

						}

					}, this);
			task.setUser(preferences.getString("userid", ""));
			task.setOperationName(AsynNetworkTask.operName.buddyList);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleQueryFriendResult(int retCode, Object contentObj) {
		// A return code of 1 with content means success; the content's string form must be a JSON
		// array of users.
		if (retCode == 1 && contentObj != null) {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<TimeLine.User>>() {
            }.getType();
            ArrayList<TimeLine.User>users=new Gson().fromJson(contentObj.toString(), type);
            contacts.addAll(users);
			// An empty buddy list leaves the adapter unset, so the list stays blank.
			if (contacts != null && contacts.size() > 0) {

				allNames = sortIndex(contacts);
				sortList(allNames, false);
				adapter = new ContactListActivity.ListViewAdapter(SelectContactActivity.this, newContacts);
				contactsList.setAdapter(adapter);
				contactsList.setOnItemClickListener(contactsListener);
				// Scrolls back to the last saved row, or to the top on first load.
				contactsList.setSelectionFromTop(
						lastContactKnownPosition, 0);
			} 
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titls_left:
				finish();
				break;
			default:
				break;
		}

	}

	
	/**
	 * Returns the distinct first letters and every contact's pinyin name in one case-insensitive
	 * sorted array, and stores each pinyin name on its contact for sortList to match. Example:
	 * pinyin names li, wang and lan with head letters l, w and l give the set {l, w}, then [l, w,
	 * li, wang, lan], sorted to [l, lan, li, w, wang].
	 */
	public String[] sortIndex(List<TimeLine.User> Contacts) {
		// 首字母
		TreeSet<String> set = new TreeSet<String>();

		for (TimeLine.User Contact : Contacts) {
			try {
				// 获取名字首字母
				String firstStr = StringHelper.getPinYinHeadChar(Contact
						.getNickname());
				// 把首字母放入set集合
				set.add(firstStr.substring(0, 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sized for every letter plus every contact; letters fill the front, names follow.
		String[] names = new String[Contacts.size() + set.size()];
		int index = 0;

		for (String string : set) {
			names[index] = string;
			index++;
		}

		String[] pinYinNames = new String[Contacts.size()];

		// 获取拼音名字
		for (int i = 0; i < Contacts.size(); i++) {
			Contacts.get(i).setPinYinName(
					StringHelper.getPingYin(Contacts.get(i).getNickname()
							.toString()));
			// 放进数组里，并排序
			pinYinNames[i] = StringHelper.getPingYin(Contacts.get(i)
					.getNickname().toString());
		}
		System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);
		// Case-insensitive order puts each single letter just before the longer names that start
		// with it, which is what turns letters into section headers.
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/**
	 * The first entry of length 1 for a letter becomes a header row that carries only the pinyin
	 * name. The first occurrence of every other entry adds a copy of each contact with the same
	 * pinyin name, with four fields copied over.
	 */
	private void sortList(String[] allNames, boolean isSip) {
		if (newContacts == null) {
			newContacts = new ArrayList<TimeLine.User>();
		}
		TimeLine.User user;
		newContacts.clear();
		for (int i = 0; i < allNames.length; i++) {
			// A repeated entry adds nothing, since its first occurrence already added every match.
			// A one-letter entry right after its header letter is a name, not a header.
			boolean repeat = i > 0 && allNames[i].equals(allNames[i - 1]);
			boolean header = allNames[i].length() == 1 && !repeat;
			// For ["a","a","a"] the first entry is a header, the second is a name because it
			// differs from index -1, and the third equals the entry two back, so it is skipped as
			// a duplicate name.
			if (allNames[i].length() == 1 && repeat) {
				repeat = i > 1 && allNames[i].equals(allNames[i - 2]);
			}
			if (repeat) {
				continue;
			}
			if (!header) {
				for (int j = 0; j < contacts.size(); j++) {
					// 遍历所有名字
					if (allNames[i].equals(contacts.get(j).getPinYinName())) {
						user = contacts.get(j);
						// The row is a new object; only logo, nickname, id and area are copied, so
						// the pinyin name is not set on it.
						TimeLine.User userNew = new TimeLine.User();
						userNew.setLogourl(user.getLogoUrl());
						userNew.setNickname(user.getNickname());
						userNew.setUserid(user.getUserid());
						userNew.setArea((user.getArea()));
						newContacts.add(userNew);
					}
				}
			} else {
				user = new TimeLine.User();
				user.setPinYinName(allNames[i]);
				newContacts.add(user);
			}

		}

	}

	/**
	 * A binary search is valid because allNames was sorted with the same comparator; a negative
	 * result means no entry matches, and then the list stays where it is.
	 */
	private void fastSearchInAllNames(String id, boolean canAddContactIfContain) {
		int localPosition = Arrays.binarySearch(allNames, id, String.CASE_INSENSITIVE_ORDER);
		Log.d("moko", "localPosition is " + localPosition);
		boolean contain = localPosition >= 0 ? true : false;
		if (contain) {
			// The array index is used directly as the list row, which relies on rows and allNames
			// entries lining up.
			contactsList.setSelection(localPosition);
			lastContactKnownPosition = localPosition;
		}
	}

	// A...Z index letters
	private static String[] indexStr = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private void init() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.setTitleValue("通讯录");
		hintListView = (ListView) findViewById(R.id.hintListView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.hintlist_cell, R.id.hintTxt, indexStr);
		hintListView.setAdapter(adapter);
		hintListListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				String s = (String) adapter.getItemAtPosition(position);
				// The letter is lower-cased, but the case-insensitive search still finds a header
				// of either case.
				fastSearchInAllNames(s.toLowerCase(), true);
			}
		};
		hintListView.setDivider(null);
		hintListView.setOnItemClickListener(hintListListener);

		contactsList = (ListView) findViewById(R.id.contactsList);
		contactsListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Header rows are items too, so tapping one returns a user that carries only its
				// pinyin name.
				TimeLine.User contact = (TimeLine.User) adapter.getItemAtPosition(position);
				// Saves the scroll position just before the activity finishes.
				lastContactKnownPosition = contactsList
						.getFirstVisiblePosition();
				Intent intent = new Intent();
				intent.putExtra(EXTAR_USER, contact);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
	}
}
