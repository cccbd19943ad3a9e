/*
 * Shows the signed-in user's buddy list alphabetically, with one-letter section headers, below two
 * fixed entries. onCreate sets up the views in init, then queryList starts an asynchronous
 * buddyList request whose callback passes the reply to handleQueryFriendResult. That method parses
 * the JSON; sortIndex then builds a sorted array that mixes first letters with full pinyin names,
 * and sortList turns that array into the rows in newContacts. ListViewAdapter draws header rows
 * and contact rows differently. Tapping a letter in the A–Z hint list jumps the contacts list by
 * binary search in allNames, and typing in the search box filters the adapter.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;
import com.quaralix.mobilemoko.activity.im.PhoneContactListActivity;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.model.TimeLine.User;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.util.StringHelper;
import com.quaralix.mobilemoko.view.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.util.TextUtils;

public class ContactListActivity extends ActivitySupport implements View.OnClickListener {
    /**
     * Letters shown in the side hint list; a tapped letter is lowercased and then looked up in
     * allNames.
     */
    private static String[] indexStr = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Output of sortIndex: the one-letter head characters plus every contact's full pinyin name,
     * in case-insensitive order; null until the buddy list arrives.
     */
    private String[] allNames;
    private EditText search_text;
    /**
     * Rows behind the adapter: two fixed entries, then header rows (only pinYinName set, no
     * userid) and copied contact rows, all rebuilt by sortList.
     */
    private List<User> newContacts = new ArrayList<>();
    private ListView hintListView;
    private AdapterView.OnItemClickListener hintListListener;
    private ListView contactsList;
    private AdapterView.OnItemClickListener contactsListener;
    /**
     * Row index restored with setSelectionFromTop when the list is built; set by contact taps and
     * letter jumps, 0 before either.
     */
    private int lastContactKnownPosition;
    /**
     * Null until handleQueryFriendResult runs, which is why the search watcher checks it before
     * filtering.
     */
    private ListViewAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though it has a search field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init view
        setContentView(R.layout.contact_list);
        init();
        // init must come first, because the reply handler uses contactsList and contactsListener,
        // which init sets.
        queryList();
    }


    private void queryList() {
        // 1. query user list from server
        try {
            AsynNetworkTask task = new AsynNetworkTask(
                    new AsynNetworkTask.AsyncTaskCallbackInterface() {
                        @Override
                        public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                            Log.d("moko", "handleMessage." + contentObj);
                            // Called whatever retCode arrives; handleQueryFriendResult decides
                            // whether there is data to show.
                            handleQueryFriendResult(retCode, contentObj);
                        }
                    }, this);
            // The request is made for the userid stored in preferences, or an empty string when
            // none is stored.
            task.setUser(preferences.getString("userid", ""));
            task.setOperationName(AsynNetworkTask.operName.buddyList);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleQueryFriendResult(int retCode, Object contentObj) {
        // 2. convert to user list to display
        List<TimeLine.User> contacts = new ArrayList<TimeLine.User>();
        // Any retCode other than 1, or a null content, leaves contacts empty, so the list still
        // shows the two fixed entries.
        if (retCode == 1 && contentObj != null) {
            Type type = new TypeToken<ArrayList<TimeLine.User>>() {
            }.getType();
            ArrayList<TimeLine.User> users = new Gson().fromJson(contentObj
                    .toString(), type);
            contacts.addAll(users);
        }
        // sortIndex also writes each contact's pinYinName, which sortList matches against, so it
        // has to run first.
        allNames = sortIndex(contacts);
        sortList(allNames, false, contacts);
        // 3.show the user list
        adapter = new ListViewAdapter(this,
                newContacts);
        contactsList.setAdapter(adapter);
        contactsList.setOnItemClickListener(contactsListener);
        contactsList.setSelectionFromTop(lastContactKnownPosition, 0);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_titls_left:
                finish();
                break;
            case R.id.tv_right_text:
                Intent intent = new Intent();
                intent.setClass(this, NewFriendAddActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Builds the sorted index used both to lay out rows and to binary-search letters. Each
     * distinct head character (first character of getPinYinHeadChar, or "" for an empty nickname)
     * is added once through the TreeSet, then every contact's full pinyin, and the array is sorted
     * case-insensitively so a letter lands just before the names that start with it. Example:
     * pinyin "wang" and "li" with heads "w" and "l" give ["l","li","w","wang"]. It also stores
     * each contact's pinyin on the contact.
     */
    public String[] sortIndex(List<User> Contacts) {
        TreeSet<String> set = new TreeSet<String>();
        for (User Contact : Contacts) {
            if (TextUtils.isEmpty(Contact.getNickname())) {
                set.add("");
            } else {
                set.add(StringHelper.getPinYinHeadChar(Contact.getNickname())
                        .substring(0, 1));
            }
        }

        // Sized so every slot is filled (distinct heads first, then one pinyin per contact);
        // Arrays.sort with this comparator would throw on a null slot.
        String[] names = new String[Contacts.size() + set.size()];
        int i = 0;
        for (String string : set) {
            names[i] = string;
            i++;
        }

        String[] pinYinNames = new String[Contacts.size()];

        for (int j = 0; j < Contacts.size(); j++) {
            if (!TextUtils.isEmpty(Contacts.get(j).getNickname())) {
                Contacts.get(j).setPinYinName(
                        StringHelper.getPingYin(Contacts.get(j).getNickname().toString()));
                pinYinNames[j] = StringHelper.getPingYin(Contacts.get(j)
                        .getNickname().toString());
            } else {
                // An empty nickname maps to "" both on the contact and in the array, so sortList
                // can still match such contacts through the "" entry.
                Contacts.get(j).setPinYinName("");
                pinYinNames[j] = "";
            }
        }

        // Pinyin names are placed after the head letters; the sort below interleaves them.
        System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);

        // Must use the same comparator as the binarySearch in fastSearchInAllNames, or letter
        // lookups would miss.
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);

        return names;
    }

    /**
     * Rebuilds newContacts from the sorted index. Fixed entries come first; each one-letter entry
     * becomes a header row, and each name entry adds every contact whose pinYinName equals it.
     * Continuing the sortIndex example, ["l","li","w","wang"] yields header L, li's contact,
     * header W, then wang's contact.
     */
    private void sortList(String[] allNames, boolean isSip, List<User> contacts) {
        if (newContacts == null) {
            newContacts = new ArrayList<>();
        }
        newContacts.clear();
        addTopContactsToContactList();
        TreeSet<String> addedNames = new TreeSet<String>();

        for (int i = 0; i < allNames.length; i++) {
            // Entries of length one are treated as headers, except one right after the same
            // letter, which is a one-letter name. An empty entry is not length one, so it goes
            // through the name matching.
            if (allNames[i].length() != 1 || (i > 0 && allNames[i].equals(allNames[i - 1]))) {
                // A pinyin shared by several contacts appears several times in allNames, but its
                // first occurrence already adds every matching contact, so later copies are
                // skipped.
                if (!addedNames.add(allNames[i])) continue;
                for (int j = 0; j < contacts.size(); j++) {
                    if (allNames[i].equals(contacts.get(j).getPinYinName())) {
                        User user = contacts.get(j);
                        // Rows are new objects holding only logo url, nickname, userid and area,
                        // taken from the parsed contact.
                        User userNew = new User();
                        userNew.setLogourl(user.getLogoUrl());
                        userNew.setNickname(user.getNickname());
                        userNew.setUserid(user.getUserid());
                        userNew.setArea(user.getArea());
                        newContacts.add(userNew);
                    }
                }
            } else {
                // A header row has no userid; the adapter's isEnabled and getView use exactly that
                // to tell headers from contacts.
                User user = new User();
                user.setPinYinName(allNames[i]);
                newContacts.add(user);
            }
        }
    }

    /**
     * The two fixed rows always sit at positions 0 and 1; the click listener recognizes their
     * userids "10000" and "10002", and fastSearchInAllNames adds 2 to skip them.
     */
    private void addTopContactsToContactList() {
        User p = new User();
        p.setUserid("10000");
        p.setResId(R.drawable.last_friend_red);
        p.setLogourl("drawable://" + R.drawable.last_friend_red);
        p.setNickname(getString(R.string.last_friends));
        newContacts.add(p);

        User p1 = new User();
        p1.setUserid("10002");
        p1.setResId(R.drawable.moko_logo_red);
        p1.setLogourl("drawable://" + R.drawable.moko_logo_red);
        p1.setNickname(getString(R.string.moko_office));
        newContacts.add(p1);
    }


    /**
     * Jumps the contacts list to a letter by binary search in allNames. Example: in
     * ["l","li","w","wang"], tapping W searches "w", finds index 2, and selects position 4, the W
     * header after the two fixed rows, header L and li. A letter with no contacts gives a negative
     * index and no scroll.
     */
    private void fastSearchInAllNames(String s, boolean canAddContactIfContain) {
        int localPosition = Arrays.binarySearch(allNames, s, String.CASE_INSENSITIVE_ORDER);

        Log.d("moko", "localPosition is " + localPosition);
        boolean found = (localPosition >= 0);

        if (found) {
            // Adding 2 skips the two fixed rows that precede the index-derived rows.
            localPosition = localPosition + 2;
            contactsList.setSelection(localPosition);
            lastContactKnownPosition = localPosition;
        }
    }

    private void addCheckSearchHandler(EditText field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count,
                                      int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the buddy list arrives is not filtered, because adapter is
                // still null then.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Sets up the title bar, whose right text opens NewFriendAddActivity and whose left button
     * finishes, plus the search watcher, the letter list and the contacts click listener. The
     * listener is only attached once the adapter exists, in handleQueryFriendResult.
     */
    private void init() {
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getMenuRightText().setVisibility(View.VISIBLE);
        title.getMenuRightText().setOnClickListener(this);
        title.getMenuLeft().setOnClickListener(this);
        title.getMenuRightText().setText("添加");
        title.setTitleValue("通讯录");
        search_text = (EditText) findViewById(R.id.search_text);
        addCheckSearchHandler(search_text);
        hintListView = (ListView) findViewById(R.id.hintListView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.hintlist_cell, R.id.hintTxt, indexStr);
        hintListView.setAdapter(adapter);
        hintListListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                String s = (String) adapter.getItemAtPosition(position);
                fastSearchInAllNames(s.toLowerCase(), true);
            }
        };
        hintListView.setDivider(null);
        hintListView.setOnItemClickListener(hintListListener);
        contactsList = (ListView) findViewById(R.id.contactsList);
        contactsListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                User contact = (User) adapter.getItemAtPosition(position);
                // Saved before leaving so the list can return to the same place when it is built
                // again.
                lastContactKnownPosition = contactsList.getFirstVisiblePosition();
                String userid = contact.getUserid();
                // Fixed rows are recognized by userid. Header rows never reach this point because
                // isEnabled disables them, which matters since their userid is null.
                if (userid.equals("10000")) {
                    startContacterMainActivity();
                } else if (userid.equals("10001")) {
                } else if (userid.equals("10002")) {
                    // 默认聊天的用户id
                    Intent intent = new Intent(ContactListActivity.this,
                            ChatActivity.class);
                    // The fixed office row opens a chat with a fixed account instead of a profile.
                    intent.putExtra("toUser", "2527711@moko");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ContactListActivity.this,
                            FriendInfoActivity.class);
                    // Sets the flag on the list's own row object before handing it to
                    // FriendInfoActivity.
                    contact.setIsbuddy(2);
                    intent.putExtra("user", contact);
                    startActivity(intent);
                }
            }
        };
    }

    private void startContacterMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneContactListActivity.class);
        startActivity(intent);
    }


    /**
     * Renders newContacts: rows without a userid are letter headers, all others are contacts with
     * a name and an avatar.
     */
    public static class ListViewAdapter extends
            com.quaralix.mobilemoko.adapter.ArrayAdapter<User> {
        private LayoutInflater mInflater;

        @SuppressWarnings("unchecked")
        public ListViewAdapter(Context context, List<User> objects) {
            super(context, R.layout.contact_cell, (List) objects);

            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public long getItemId(int position) {
            return position;
        }

        /**
         * Header rows are disabled, so they can't be clicked and never reach contactsListener.
         */
        public boolean isEnabled(int position) {
            User item = getItem(position);

            if (item.getUserid() == null || item.getUserid().equals(""))
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        protected void bindView(View v, Context context, int position) {

        }

        /**
         * convertView may come from either kind of row, so each branch resets separator
         * visibility, infoLayer visibility and padding.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            User item = getItem(position);
            String id = item.getUserid();
            User contact = (User) getItem(position);
            View view = null;

            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.contact_cell, parent, false);
            }
            TextView separator = (TextView) view.findViewById(R.id.separator);
            RelativeLayout infoLayer = (RelativeLayout) view
                    .findViewById(R.id.infoLayer);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
            if (id == null || id.equals("")) {
                separator.setVisibility(View.VISIBLE);
                // Header letter is shown in upper case, e.g. "w" is displayed as W.
                separator.setText(item.getPinYinName().toUpperCase());
                layout.setPadding(0, 0, 0, 0);
                infoLayer.setVisibility(View.GONE);

            } else {
                separator.setVisibility(View.GONE);
                infoLayer.setVisibility(View.VISIBLE);
                layout.setPadding(0, 10, 0, 10);
                TextView name = (TextView) view.findViewById(R.id.name);

                name.setText(contact.getNickname());
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                // The default avatar replaces any image a recycled view still holds before the
                // logo url is handed to ImageDisplayUtil.
                icon.setImageResource(R.drawable.default_avatar);

                Log.e("Contact", "url : " + contact.getLogourl() + " position : " + position);
                ImageDisplayUtil.display(icon,
                        contact.getLogourl(), ImageDisplayUtil.USER_OPTIONS);

            }

            return view;
        }
    }
}
