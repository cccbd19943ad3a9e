/*
 * Shows a paged list of pending messages fetched from "/message/new", with pull-to-refresh.
 * Pulling down resets to page 1 and replaces the list, while pulling up requests the next page and
 * appends it. Tapping an unread item posts to "/upreaded" and opens its details when that reply
 * arrives; read items open right away. All three request types return through netWorkSuccess,
 * which dispatches on urlTag. The msg, applyid, opponentid and type fields carry the tapped
 * message's data across those asynchronous round trips.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理消息
 */
public class PendingMessageActivity extends com.quaralix.mobilemoko.MainActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private MessageArrayAdapter mAdapter;
    /**
     * Static, so the page counter is shared by every instance of this activity; loadMessage resets
     * it to 1 on each refresh.
     */
    private static int page = 1;
    private static int per_page = 12;
    private final int RECRUIT = 1;
    private final int DATE = 2;
    private final int ORDER = 3;
    private final int TALENT = 4;

    /**
     * The last tapped message; showDetails reads it, possibly after the "/upreaded" reply arrives.
     */
    private JSONObject msg;
    private List<JSONObject> messages = new ArrayList<JSONObject>();
    /**
     * Set by showDetails; for objtype 3 these are read again when the "/getorderid" reply arrives.
     */
    private int applyid;
    private int opponentid;
    private int type;
    /**
     * True for refresh and false for load more; netWorkSuccess reads it to choose between
     * replacing and appending, so it always reflects the latest request.
     */
    private boolean flag = true;


    @Override
    public void initContentView() {
        setContentView(R.layout.activity_pendingmessage);

        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText("待处理消息");
        title.getMenuLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();

            }
        });

        mPullToRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.message_list);
        // 修改上次刷新时间
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The last-updated label is set once, at screen creation, to the current date and time.
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    // 下拉刷新
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        flag = true;
                        loadMessage(flag);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载更多
                        flag = false;
                        loadMessage(flag);

                    }
                });
        mAdapter = new MessageArrayAdapter(this,
                R.layout.activity_pendingmessage_item, messages);

        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {

                        try {
                            // Subtracts one from the click position to get the adapter index; a
                            // failed lookup or a missing JSON key is only logged.
                            msg = (JSONObject) mAdapter.getItem(position - 1);
                            // Any readed value other than 1 counts as unread, so details open only
                            // after the server confirms the state change.
                            if (msg.getInt("readed") != 1) {
                                updateMessageState(msg.getInt("id"));
                            } else {
                                showDetails();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // 获取消息列表
        loadMessage(flag);
    }

    private class MessageArrayAdapter extends ArrayAdapter<JSONObject> {

        private int resourceId;

        public MessageArrayAdapter(Context context, int textViewResourceId,
                                   List<JSONObject> objects) {

            super(context, textViewResourceId, objects);

            resourceId = textViewResourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject info = getItem(position);

            View view;
            ViewHolder viewHolder;

            // Inflates and caches child views only when no recycled view is supplied; recycled
            // views reuse the ViewHolder stored in their tag.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId,
                        null);

                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) view
                        .findViewById(R.id.iv_icon);
                viewHolder.iv_readornot = (ImageView) view
                        .findViewById(R.id.iv_readornot);
                viewHolder.tv_target = (TextView) view
                        .findViewById(R.id.tv_target);
                viewHolder.tv_type = (TextView) view
                        .findViewById(R.id.tv_type);
                viewHolder.tv_content = (TextView) view
                        .findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) view
                        .findViewById(R.id.tv_time);

                view.setTag(viewHolder);

            } else {

                view = convertView;

                viewHolder = (ViewHolder) view.getTag();

            }
            // Fields are filled in order; a missing key stops filling at that field and the
            // exception is only logged.
            try {
                ImageLoader.getInstance().displayImage(info.getString("logourl"),
                        viewHolder.iv_icon);
                // The unread marker shows only when readed is 0; INVISIBLE keeps its space so rows
                // stay aligned.
                viewHolder.iv_readornot
                        .setVisibility(info.getInt("readed") == 0 ? View.VISIBLE
                                : View.INVISIBLE);
                viewHolder.tv_target.setText(info.getString("nickname"));
                viewHolder.tv_type.setText(info.getString("title"));
                viewHolder.tv_content.setText(info.getString("content"));
                viewHolder.tv_time.setText(info.getString("pubdate"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;

        }

        class ViewHolder {

            ImageView iv_icon, iv_readornot;
            TextView tv_target, tv_type, tv_content, tv_time;

        }

    }

    @Override
    public void initWeight() {


    }

    @Override
    public void initData() {

    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        JSONArray messageList;
        // Stops the pull indicator on every reply, whichever request it answers.
        mPullToRefreshListView.onRefreshComplete();

        String[] result = message.result;
        // Only a first element of "999" is treated as failure; every other code goes on to the
        // urlTag dispatch.
        if (result[0].equals("999") && !result[0].equals("200")) {
            Utils.showToast(this, "信息获取失败！");

        } else {
            try {
                if (message.urlTag.equals("/message/new")) {

                    messageList = new JSONArray(result[1]);

                    // A non-empty page is appended on load more and replaces the list on refresh.
                    // An empty refresh clears the list. An empty load more steps page back, so
                    // after page 3 comes back empty, the next pull-up asks for page 3 again.
                    if (messageList.length() > 0) {
                        if (!flag) {
                            for (int i = 0; i < messageList.length(); i++) {
                                    messages.add((JSONObject) messageList.get(i));
                            }
                        } else {
                            // Empties the list, then parses result[1] a second time to refill it.
                            messages.removeAll(messages);
                            JSONArray messageList1 = new JSONArray(
                                    result[1]);
                            for (int i = 0; i < messageList1.length(); i++) {
                                    messages.add((JSONObject) messageList1.get(i));
                            }
                        }
                    } else if (flag) {
                        messages.clear();
                    } else {
                        page--;
                        Utils.showToast(this, "没有更多数据了！");
                    }

                    mAdapter.notifyDataSetChanged();
                } else if (message.urlTag.equals("/upreaded")) {
                    showDetails();

                }else if (message.urlTag.equals("/getorderid")) {
                    // The order id comes from the reply, while opponentid, type and applyid are
                    // the values showDetails saved for this objtype 3 message.
                    int objid = new JSONObject(result[1]).getInt("orderid");
                    JobOrderActivity.actionStart(PendingMessageActivity.this, opponentid,
                            objid, type, applyid, false);
                }
            } catch (Exception e) {
                Utils.showToast(this, "读取信息失败");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        mPullToRefreshListView.onRefreshComplete();

        Utils.showToast(this, message.error);

    }

    /**
     * A fromuserid of -1 routes by objtype: 1 opens work details, 4 switches to the main screen
     * (type 3009 also stores isMtb as 1), and any other value opens date details. For other
     * senders, objtype 1 sets type 1 with applyreserveid as applyid, and 2 sets type 0 with
     * applyid 0. Objtype 3 sets type 2 and fetches the order id first, and any other objtype
     * leaves type at -1 and opens nothing.
     */
    private void showDetails() throws JSONException {
        int objtype = msg.getInt("objtype");
        int fromuserid = msg.getInt("fromuserid");
        if (fromuserid == -1) {
            switch (objtype) {
                case 1:
                    startWorkDetailActivity();
                    break;
                case 4:
                    if (msg.getInt("type") == 3009) SPUtils.put(this, "isMtb", 1);
                    // 请求MainActivity
                    startMainActivity();
                    break;
                default:
                    startDateDetailActivity();
                    break;
            }
        } else {
            applyid = 0;
            opponentid = msg.getInt("fromuserid");
            type = -1;
            switch (objtype) {
                case 1:
                    type = 1;
                    applyid = msg.getInt("applyreserveid");
                    break;
                case 2:
                    type = 0;
                    break;
                case 3:
                    // 先获取订单id再请求JobOrderActivity
                    type = 2;
                    applyid = msg.getInt("applyreserveid");
                    int worktype = msg.getInt("worktype");
                    getOrderid(applyid, worktype);
                    break;
                default:
                    break;
            }
            // 请求JobOrderActivity
            if (type == 1 || type == 0) {
                int objid = msg.getInt("objid");
                JobOrderActivity.actionStart(PendingMessageActivity.this,
                        opponentid, objid, type, applyid, false);
            }
        }

    }

    //跳转MainActivity
    private void startMainActivity() {
        // Depends on MainActivity's static instance existing; it clicks that activity's "me" tab
        // view before bringing it forward.
        MainActivity main = MainActivity.getInstance();
        // 点击主界面的“我的”tab
        View tab = main.getWindow().getDecorView().findViewById(R.id.me);
        tab.performClick();
        Intent intent = new Intent(PendingMessageActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The parameter shadows the field. A refresh sends page 1, while load more pre-increments, so
     * the first pull-up after a refresh sends page 2; per_page is always 12.
     */
    private void loadMessage(boolean flag) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (flag) {
            page = 1;
            map.put("page", page);
        } else {
            map.put("page", ++page);
        }
        map.put("per_page", per_page);
        HttpUtils.doMethodAsyn(PendingMessageActivity.this, "GET", "/message/new",
                new JSONObject(map).toString());
    }

    private void updateMessageState(int id) {
        HashMap<String, Object> umap = new HashMap<>();
        // The message id is sent so the server can mark it read; the reply triggers showDetails
        // for the same msg.
        umap.put("id", id);
        HttpUtils.doMethodAsyn(PendingMessageActivity.this, "POST", "/upreaded",
                new JSONObject(umap).toString());
    }

    /**
     * 启动DateDetailActivity
     *
     * @throws JSONException
     */
    private void startDateDetailActivity() throws JSONException {
        Intent dintent = new Intent(PendingMessageActivity.this,
                DateDetailActivity.class);
        // The object id is passed as a string extra, as in startWorkDetailActivity.
        dintent.putExtra("id", "" + msg.getInt("objid"));
        startActivity(dintent);
    }

    /**
     * 启动WorkDetailActivity
     *
     * @throws JSONException
     */
    private void startWorkDetailActivity() throws JSONException {
        Intent rintent = new Intent(PendingMessageActivity.this,
                WorkDetailActivity.class);
        rintent.putExtra("id", "" + msg.getInt("objid"));
        startActivity(rintent);
    }

    private void getOrderid(int applyreserveid, int worktype) {
        HashMap<String, Object> rHashIn = new HashMap<>();
        // Both values come from the tapped message; the reply's orderid completes the launch in
        // netWorkSuccess.
        rHashIn.put("applyreserveid", applyreserveid);
        rHashIn.put("worktype", worktype);
        HttpUtils.doMethodAsyn(PendingMessageActivity.this, "GET",
                "/getorderid", new JSONObject(rHashIn).toString());
    }

    @Override
    public void onResume() {
        // Shows the refreshing state each time the activity resumes; the null checks skip this if
        // the list was never built.
        if (mPullToRefreshListView != null && mAdapter != null) {
            mPullToRefreshListView.setRefreshing(true);
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
