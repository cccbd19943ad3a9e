/*
 * Shows the phone's contacts under pinyin initial headers and marks which numbers belong to app
 * users. onCreate reads every phone row from the contacts provider, and queryList then sends all
 * the numbers to the server. handleQueryFriendResult merges the reply's user ids and buddy states
 * into the contacts, and only then builds the list. sortIndex makes allNames, a sorted array of
 * initial letters and full pinyin names, and sortList turns it into newContacts, the rows the
 * adapter shows. Typing, or tapping a letter in the side index, scrolls the list by binary search
 * in allNames; tapping a contact invites it, adds it or does nothing, depending on its buddy
 * state.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.model.Contact;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.StringHelper;
import com.quaralix.mobilemoko.view.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * 手机通讯录界面
 */
public class PhoneContactListActivity extends ActivitySupport implements
		View.OnClickListener {

	private ListViewAdapter adapter;

	/**
	 * Holds one entry per phone-number row, in the provider's sort-key order; the buddy fields
	 * come from the server reply.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Display rows rebuilt by sortList: header rows plus copies of contacts, in allNames order.
	 * The adapter shows this list.
	 */
	private List<Contact> newContacts = new ArrayList<Contact>();

	private EditText search_text;

	/**
	 * Stays null until the server reply is handled, so searches made before then do nothing.
	 */
	private String[] allNames;
	/**
	 * Last list position found by a search; it is restored when a new adapter is set and starts at
	 * 0.
	 */
	private int lastContactKnownPosition;

	private ListView hintListView;
	private AdapterView.OnItemClickListener hintListListener;
	private AdapterView.OnItemClickListener contactsListener;
	private AdapterView.OnItemClickListener favoritesListener;
	/**
	 * Letters shown in the side index; tapping one searches allNames for that letter.
	 */
	private static String[] indexStr = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private ListView contactsList;

	private LayoutInflater mInflater;

	/**
	 * Projection for the phone query: contact id, display name and number for each phone row.
	 */
	private static final String[] CONTACTOR_ION = new String[] {
			"contact_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_phone_contact);

		mInflater = getLayoutInflater();

		init();

		Cursor phones = null;

		ContentResolver cr = getContentResolver();

		ArrayList<Mobile> list = new ArrayList<Mobile>();

		try {
			// Rows are phone numbers, not people, so a person with two numbers becomes two
			// contacts with the same id and name.
			phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					CONTACTOR_ION, null, null,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			if (phones != null) {

				int peopleIdIndex = phones.getColumnIndex("contact_id");
				int displayNameIndex = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int phoneNumberIndex = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				while (phones.moveToNext()) {

					String phoneNumber = phones.getString(phoneNumberIndex);
					String phoneName = phones.getString(displayNameIndex);
					String peopleId = phones.getString(peopleIdIndex);

					Contact contact = new Contact(peopleId, phoneName);
					contact.setNubmer(phoneNumber);
					contacts.add(contact);

					// One Mobile is added per contact, in the same order; together they form the
					// body of the server request.
					Mobile mobile = new Mobile();
					mobile.setMobile(contact.getNubmer());
					list.add(mobile);
				}
			}
		} catch (Exception e) {
			// A failure partway through keeps the rows read so far, and the finally block still
			// closes the cursor.
			e.printStackTrace();
		} finally {
			if (phones != null) {
				phones.close();
			}
		}

		// The contact list is drawn only from the reply to this request.
		queryList(list);
	}

	private void queryList(ArrayList<Mobile> list){
		// With no numbers, no request is sent and the contact list is never drawn.
		if(list.size()==0)
			return;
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
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The whole number list goes in one request, under the buddyMobile operation.
			param.put("phoneBookList", list);
			task.setParam(param);
			task.setOperationName(AsynNetworkTask.operName.buddyMobile);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void handleQueryFriendResult(int retCode, Object contentObj){
		if(contacts == null){
			contacts = new ArrayList<Contact>();
		}
		// With retCode 1 and a body, the body is parsed as a list of users. Any other reply leaves
		// the contacts with the state they already had, and they are still listed below.
		if(retCode == 1 && contentObj != null){
			try {
				Gson mGson = new Gson();
				Type type = new TypeToken<ArrayList<TimeLine.User>>(){}.getType();
				ArrayList<TimeLine.User> users = mGson.fromJson(contentObj.toString(),type);
				for(int i = 0 ;i <contacts.size();i++){
					Contact contact = contacts.get(i);
					// Each contact is reset to state 0, then takes the id and state of any user
					// whose phone equals its number. If several users match, the last one wins.
					// Contacts with no match stay at 0, the invite state.
					contact.setIsbuddy(0);
					for(TimeLine.User user : users){
						if(contact.getNubmer().equals(user.getPhone())){
							contact.setUserid(user.getUserid());
							contact.setIsbuddy(user.getIsBuddy());
						}
					}
				}
				
			} catch (Exception e) {
				// A parse or matching exception is printed, and the list is still built from the
				// contacts.
				e.printStackTrace();
			}
			
		}
		Log.d("moko", "contacts'size is "+contacts.size());
		if(contacts!=null&&contacts.size()>0){
			allNames = sortIndex(contacts);
			sortList(allNames, false);
			adapter = new ListViewAdapter(this, newContacts);
			contactsList.setAdapter(adapter);
			contactsList.setOnItemClickListener(contactsListener);
			// Scrolls back to the last position a search found.
			contactsList.setSelectionFromTop(lastContactKnownPosition, 0);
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
	 * 创建索引数据
	 */
	public String[] sortIndex(List<Contact> Contacts) {

		// 创建一个临时的 TreeSet 以过滤重复的首字母。get the index and sort the list
		TreeSet<String> sections = new TreeSet<String>();
		for (Contact mContact : Contacts) {
			sections.add(StringHelper.getPinYinHeadChar(mContact.getName())
					.substring(0, 1));// 获取联系人汉语拼音的首字母并将其添加到临时容器中
		}
		String[] allNames = new String[Contacts.size() + sections.size()];// 索引字母与拼音名共用一个数组
		int i = 0;
		for (String s : sections) {// 将索引字母添加到数组中
			allNames[i] = s;
			++i;
		}
		// 设置每个对象的拼音名字
		String[] addNames = new String[Contacts.size()];
		for (int j = 0; j < Contacts.size(); j++) {
			Contacts.get(j).setPinYinName(
					StringHelper.getPingYin(Contacts.get(j).getName()
							.toString())); // 转换成全拼
			// The same conversion feeds both the contact's pinyin name and the array, so sortList
			// can match array entries back to contacts by equality.
			addNames[j] = StringHelper
					.getPingYin(Contacts.get(j).getName().toString());
		}

		System.arraycopy(addNames, 0, allNames, sections.size(), addNames.length);
		// Example: pinyin names "lili" and "wang" with sections {"l","w"} sort to
		// {"l","lili","w","wang"}. Each letter comes before the longer names it starts, because a
		// prefix sorts first.
		Arrays.sort(allNames, String.CASE_INSENSITIVE_ORDER);
		return allNames;// 返回联系人字符串数组
	}

	/**
	 * 创建带有索引的列表
	 */
	private void sortList(String[] array, boolean isSip) {

		if (newContacts == null) {
			newContacts = new ArrayList<Contact>();
		}
		// The list is cleared first, so each server reply rebuilds the rows rather than adding to
		// them.
		newContacts.clear();
		// Example: {"l","lili","lili","w"} gives the rows: header l, both contacts named lili
		// (both added at index 1, index 2 skipped), then header w.
		for (int a = 0; a < array.length; a++ )
		{
			// A name repeated in the array was fully handled at its first occurrence. A one-letter
			// entry right after its header letter is a name, not a header.
			int first = Arrays.asList(array).indexOf(array[a]);
			// indexOf scans from the start for every entry, so the work grows with the square of
			// the array length.
			if (first != a && (array[a].length() != 1 || first != a - 1))
				continue;
			// The first length-1 entry becomes a header row, built from the letter alone with no
			// ID. Other entries pull in every contact with that pinyin name.
			if (array[a].length() != 1 || first != a)
			{
				for (int i = 0; i < contacts.size(); i++)
				{
					if(array[a].equals(contacts.get(i).getPinYinName()))
					{
						Contact old = contacts.get(i);
						// Copies are made, so the adapter's rows are separate objects from the
						// entries in contacts; isSip comes from the caller, and
						// handleQueryFriendResult passes false.
						Contact p = new Contact(old.getID(),contacts.get(i).getName(),contacts.get(i).getPinYinName(),isSip);
						p.setNubmer(old.getNubmer());
						p.setIsbuddy(old.getIsbuddy());
						p.setUserid(old.getUserid());
						newContacts.add(p);
					}
				}
			}else{
				newContacts.add(new Contact(array[a]));
			}
		}
	}

	/**
	 * 在索引数据中二分查找并定位列表位置
	 */
	private void fastSearchInAllNames(String key, boolean canAddContactIfContain) {
		if (allNames == null) {
			return;
		}
		// Matching ignores case, like the comparator that sorted allNames, but the key must equal
		// a whole entry. "l" finds the header "l", while "li" finds nothing unless some name's
		// pinyin is exactly "li". A negative result leaves the list where it is.
		int localPosition = Arrays.binarySearch(allNames, key, String.CASE_INSENSITIVE_ORDER); // 二分法查询
		Log.d("moko", "localPosition is "+localPosition);
		if (localPosition >= 0) {
			// The index in allNames is used directly as the list position.
			contactsList.setSelection(localPosition);
			lastContactKnownPosition = localPosition;
		} 
	}

	/**
	 * 监听字符串变化
	 */
	private void addCheckSearchHandler(final EditText field) {
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The text is read from the field rather than from s; an empty field triggers no
				// search.
				String key = field.getText().toString();
				if (!key.equals("")) {
					// we have the text
					fastSearchInAllNames(key.toLowerCase(), false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void init() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.setTitleValue("手机通讯录");
		
		search_text = (EditText) findViewById(R.id.editText1);
		// This watcher filters the adapter after each edit. addCheckSearchHandler adds a second
		// watcher that scrolls, so every edit does both.
		search_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable editable) {
				// search for this string
				if (adapter != null) {
					adapter.getFilter().filter(editable);
				}
			}
		});
		this.addCheckSearchHandler(this.search_text);
		this.hintListView = ((ListView) findViewById(R.id.hintListView));

		ArrayAdapter<String> deliveryAdapter = new ArrayAdapter<String>(this,
				R.layout.hintlist_cell, R.id.hintTxt, indexStr);
		this.hintListView.setAdapter(deliveryAdapter);
		this.hintListListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String hint = (String) parent.getItemAtPosition(position);
				// Side-index taps run the same exact-match search, lower-cased.
				fastSearchInAllNames(hint.toLowerCase(), true);
			}
		};

		this.hintListView.setDivider(null);
		this.hintListView.setOnItemClickListener(hintListListener);
		this.contactsList = ((ListView) findViewById(R.id.contactsList));
		this.contactsListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact cont = (Contact) parent
						.getItemAtPosition(position);

				// State 0 opens an SMS invitation to the number, 1 sends a friend request to the
				// matched user id, and 2 does nothing. Header rows never reach here because the
				// adapter disables them.
				switch(cont.getIsbuddy())
				{
				case 0:
					Uri smsToUri = Uri.parse("smsto:" + cont.getNubmer());
					Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
					mIntent.putExtra("sms_body", "我在玩美空通告，你也来玩吧，下载链接http://download.example/mobile/applink.jsp");
					startActivity(mIntent);
					break;
				case 1:
					addFirend(cont.getUserid());
					break;
				case 2:
					break;
				}
			}

		};
	}
	/**
	 * Sends the buddy operation with the stored user id as sender and the given id as target. The
	 * reply only shows a toast and does not change the row's state.
	 */
	private void addFirend(String userid){
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handleAddFriendResult(retCode, contentObj);
						}
					}, this);
			task.setUser(preferences.getString("userid", ""));
			task.setUserwebkey(userid);
			task.setOperationName(AsynNetworkTask.operName.buddy);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void handleAddFriendResult(int retCode, Object contentObj){
		String str = "";
		if(retCode == 1){
			str = "添加成功,等待验证";
		}else{
			str = "添加失败";
		}
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	/**
	 * Adapter over newContacts that draws two kinds of row: rows with no ID are headers showing a
	 * separator letter, and the others show a name and a coloured status.
	 */
	class ListViewAdapter extends com.quaralix.mobilemoko.adapter.ArrayAdapter<Contact> {
		public ListViewAdapter(Context context, List<Contact> categories) {
			super(context, R.layout.contact_cell, categories);
			Resources resources = context.getResources();
			colorRed = resources.getColor(R.color.text_purple);
			colorHit = resources.getColor(R.color.text_hit);
		}
		private int colorHit;
		private int colorRed;
		@Override
		public boolean isEnabled(int position) {
			Contact currentCategory = (Contact) getItem(position);
			// Rows with a null or empty ID are headers, so they cannot be clicked.
			if (currentCategory.getID() == null
					|| currentCategory.getID().equals("")) {
				
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public int getCount() {
			if (getObjects() != null) {
				return super.getCount();
			}
			return 0;
		}

		@Override
		protected void bindView(View v, Context context, int position) {
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			Contact currentCategory = null;
			String ID = ((Contact) getItem(i)).getID();
			do {
				currentCategory = (Contact) getItem(i);
			} while (currentCategory == null);
			Contact contacts = (Contact) getItem(i);
			// Views are recycled, so each branch below sets both visibilities and the padding
			// again.
			if (view == null)
				view = mInflater.inflate(R.layout.phone_contact_cell, viewgroup,
						false);
			TextView separator = (TextView) view.findViewById(R.id.separator);
			RelativeLayout infoLayer = (RelativeLayout) view
					.findViewById(R.id.infoLayer);
			LinearLayout mlayout = (LinearLayout) view
					.findViewById(R.id.layout);
			if (ID == null || ID.equals("")) {
				separator.setVisibility(View.VISIBLE);
				// The header text is the row's pinyin name in upper case.
				separator
						.setText(((Contact) getItem(i)).getPinYinName().toUpperCase());
				mlayout.setPadding(0, 0, 0, 0);
				infoLayer.setVisibility(View.GONE);
			} else {
				separator.setVisibility(View.GONE);
				infoLayer.setVisibility(View.VISIBLE);
				mlayout.setPadding(0, 10, 0, 10);
				TextView textview_name = (TextView) view.findViewById(R.id.name);
				textview_name.setText(contacts.getName());
				TextView status = (TextView) view
						.findViewById(R.id.status);
				String str = "";
				int color = colorRed;
				// States 0 and 1 use the purple colour and state 2 the hit colour; any other value
				// leaves the status text empty.
				switch(contacts.getIsbuddy()){
				case 0:
					str = "邀请";
					break;
				case 1:
					str = "添加";
					break;
				case 2:
					str = "已添加";
					color = colorHit;
				}
				status.setTextColor(color);
				status.setText(str);
			}
			
			return view;
		}
	}
	/**
	 * Holds one phone number, as one entry of the phoneBookList request parameter.
	 */
	public static class Mobile{
		private String mobile;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}
}
