/*
 * Shows the user's work entries as a grid of five status filters with count badges above a
 * pull-to-refresh list. Each onResume requests the counts; the first non-empty counts response
 * builds the grid and list and clicks tv_allwork, which loads page 1 of status 0. Grid taps set
 * status to position + 1 and reload page 1, pull-down reloads page 1, and pull-up asks for the
 * next page; both pulls also request the counts again. Every response comes back through
 * netWorkSuccess, which dispatches on urlTag. The page, status, works, sums and meumList fields
 * are shared between requests, responses and the two adapters.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.NoScrollGridView;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorksActivity extends MainActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private NoScrollGridView gv_workItem;
    /**
     * page is 1-based; status 0 selects all works and 1 to 5 match grid positions 0 to 4.
     */
    private int page = 1, perpage = 16, status = 0;

    private WorkInfoAdapter workInfoAdapter;

    /**
     * The same list instance backs WorkInfoAdapter, so clearing or adding to it and then calling
     * notifyDataSetChanged updates the list.
     */
    List<JSONObject> works;
    private PullToRefreshListView lv_sortwork;
    private TextView lastTV;
    private TextView tv_allwork;
    //各个状态的数目
    private String[] sums = new String[5];
    /**
     * One map per grid cell, holding the ItemImage, ItemText and ItemSum values that MyMenuAdapter
     * reads directly.
     */
    private ArrayList<HashMap<String, Object>> meumList;

    @Override
    public void initContentView() {
        init();
    }

    private void init() {
        setContentView(R.layout.activity_myworks);

        TitleBar tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.getTitleView().setText("我的工作");
        // The listener finishes the activity on any touch event and returns false.
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyWorksActivity.this.finish();
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initWeight() {

    }

    @Override
    public void onResume() {
        // On the first resume the list and adapter are still null, so only the counts are
        // requested; on later resumes the list is also put into its refreshing state.
        if(lv_sortwork!=null && workInfoAdapter!=null) {
            lv_sortwork.setRefreshing(true);
            workInfoAdapter.notifyDataSetChanged();
        }
        getMyWorkSum();
        super.onResume();
    }
    
    /**
     * The first successful counts response runs initTitle, which builds the grid and list adapter
     * and requests the all-status list; later ones update the grid's counts.
     */
    private void getMyWorkSum() {
        HashMap<String, Object> mHash = new HashMap<String, Object>();
        mHash.put("page", page);
        mHash.put("perpage", perpage);
        HttpUtils.doMethodAsyn(this, "GET", "/myapply/number", new JSONObject(mHash).toString());
    }

    private void initTitle() {
        // my_works must have at most five entries, since menuImg and sums both hold five; the last
        // two cells share an icon.
        String[] sa_items = getResources().getStringArray(R.array.my_works);
        int[] menuImg = new int[]{R.drawable.daimianshi, R.drawable.daihezuo, R.drawable.gongzuozhong,
                R.drawable.daidianping, R.drawable.daidianping};
        meumList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < sa_items.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", menuImg[i]);
            map.put("ItemText", sa_items[i]);
            // Counts are stored as strings, and MyMenuAdapter parses them with Integer.parseInt,
            // so each one must be an integer string.
            map.put("ItemSum", sums[i]);
            meumList.add(map);
        }
        MyMenuAdapter menuAdapter = new MyMenuAdapter();
        gv_workItem = (NoScrollGridView) findViewById(R.id.gv_workItem);
        gv_workItem.setAdapter(menuAdapter);
        gv_workItem.setOnItemClickListener(this);

        tv_allwork = (TextView) findViewById(R.id.tv_allwork);
        tv_allwork.setOnClickListener(this);
        // initListView must run after tv_allwork is looked up, because it clicks that view.
        initListView();
    }

    private void initListView() {
        lv_sortwork = (PullToRefreshListView) findViewById(R.id.lv_sortwork);
        works = new ArrayList<JSONObject>();
        workInfoAdapter = new WorkInfoAdapter(this, R.layout.activity_myworks_item, works);
        lv_sortwork.setAdapter(workInfoAdapter);
        lv_sortwork.setOnRefreshListener(this);
        lv_sortwork.setOnItemClickListener(this);
        // The click goes through onClick, which resets page to 1 and loads the all-status list.
        tv_allwork.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_allwork:
                page = 1;
                status = 0;
                getMyWorkByStatus(status);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and the work list share this listener and are told apart by parent.
        if (parent == gv_workItem) {
            TextView _tv = (TextView) view.findViewById(R.id.ItemText);
            // Only one grid label stays selected: the previous one is deselected. Tapping the same
            // cell again just reloads it.
            if (lastTV != _tv) {
                if (lastTV != null)
                    lastTV.setSelected(false);
                _tv.setSelected(true);
                lastTV = _tv;
            }
            page = 1;
            // Grid position 2, for example, requests /myapply/list/3.
            status = position + 1;
            getMyWorkByStatus(status);
        } else {
            // List positions are one more than the index into works, so the first work is at
            // position 1.
            JSONObject work = works.get(position - 1);
            try {
                startJobOrderActivity(work);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A nonzero orderid opens type 2 with that id. When orderid is 0, objectid is used instead,
     * with type 1 if worktype is 1 and type 0 otherwise.
     */
    private void startJobOrderActivity(JSONObject work) throws JSONException {
        //跳转到订单界面
        int opponentid = work.getInt("fromuser");
        int objid = work.getInt("orderid");
        int type = 2;
        if (objid == 0) {
            objid = work.getInt("objectid");
            if (work.getInt("worktype") == 1) {
                type = 1;//报名
            } else {
                type = 0;//预约和直接录用的工作状态
            }
        }
        JobOrderActivity.actionStart(MyWorksActivity.this, opponentid, objid, type, 0, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getMyWorkSum();
        requestDataNew();
    }

    private void requestDataNew() {
        page = 1;
        getMyWorkByStatus(status);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getMyWorkSum();
        requestDataMore();
    }

    /**
     * If the new page comes back empty, netWorkSuccess decrements page again. For example, if page
     * 3 is empty, page returns to 2 and the next pull-up asks for page 3 again.
     */
    private void requestDataMore() {
        page++;
        getMyWorkByStatus(status);
    }

    private void getMyWorkByStatus(int status) {
        HashMap<String, Object> mHash = new HashMap<String, Object>();
        mHash.put("page", page);
        mHash.put("perpage", perpage);
        // The status parameter hides the field, but the URL it builds is matched against the field
        // status in netWorkSuccess. A list response for a status the user has since left is
        // therefore ignored.
        HttpUtils.doMethodAsyn(this, "GET", "/myapply/list/" + status, new JSONObject(mHash).toString());
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        // A result code of 999 shows the error text that HttpParam maps result[1] to; any other
        // code is parsed as data.
        if (result[0].equals("999") && !result[0].equals("200")) {
            Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
        } else {
            try {
                if (message.urlTag.equals("/myapply/number")) {
                    // An empty or "[]" counts body changes nothing, so the grid and list stay
                    // unbuilt until a non-empty response arrives.
                    if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
                        JSONObject obj = new JSONObject(result[1]);
                        // Keys "1" to "5" fill sums[0] to sums[4], in the same order as the grid
                        // cells and their status numbers.
                        sums[0] = obj.getString("1");
                        sums[1] = obj.getString("2");
                        sums[2] = obj.getString("3");
                        sums[3] = obj.getString("4");
                        sums[4] = obj.getString("5");
                        // The grid and list are built on the first counts only; later counts
                        // update the grid and keep the status the user picked.
                        if (gv_workItem == null) {
                            initTitle();
                        } else {
                            for (int i = 0; i < sums.length; i++)
                                meumList.get(i).put("ItemSum", sums[i]);
                            ((BaseAdapter) gv_workItem.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
                if (message.urlTag.equals("/myapply/list/" + status)) {
                    JSONArray jsonArr = new JSONArray(result[1]);
                    if (page == 1) {
                        // A page-1 response replaces the list; later pages append to it.
                        works.removeAll(works);
                    }
                    if (jsonArr.length() > 0)
                        for (int i = 0; i < jsonArr.length(); i++)
                            works.add((JSONObject) jsonArr.get(i));
                    else {
                        // An empty page-1 result leaves the list cleared and still shows the
                        // toast.
                        if (page != 1) {
                            page--;
                        }
                        Utils.showToast(this, "没有更多数据了！");
                    }
                    workInfoAdapter.notifyDataSetChanged();
                    lv_sortwork.onRefreshComplete();
                }

            } catch (Exception e) {
                // lv_sortwork is null until the list is built, so a parse failure before then only
                // shows the toast.
                if (lv_sortwork != null) {
                    lv_sortwork.onRefreshComplete();
                }
                Utils.showToast(this, message.error);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        // Network errors only end the refresh indicator; no toast is shown and page keeps its
        // value.
        if (lv_sortwork != null) {
            lv_sortwork.onRefreshComplete();
        }
    }

    /**
     * Rows are read from works by position rather than through getItem; works is also the list
     * handed to the superclass.
     */
    private class WorkInfoAdapter extends ArrayAdapter<JSONObject> {
        private int resourceId;
        private Context context;

        public WorkInfoAdapter(Context context, int textViewResourceId, List<JSONObject> lists) {
            super(context, textViewResourceId, lists);
            resourceId = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            JSONObject info = works.get(position);
            ViewHolder viewHolder = null;
            View view = null;
            // A new row is inflated only when there is no view to reuse; reused rows get their
            // TextViews from the ViewHolder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, resourceId, null);
                viewHolder.mywork_status = (TextView) view.findViewById(R.id.mywork_status);
                viewHolder.mywork_time = (TextView) view.findViewById(R.id.mywork_time);
                viewHolder.mywork_title = (TextView) view.findViewById(R.id.mywork_title);
                viewHolder.mywork_oppose = (TextView) view.findViewById(R.id.mywork_oppose);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                // Codes 1 to 7 map to labels; any other code shows an empty label.
                int status = info.getInt("status");
                String statusStr = "";
                switch (status) {
                    case 1:
                        statusStr = "新预约";
                        break;
                    case 2:
                        statusStr = "已报名";
                        break;
                    case 3:
                        statusStr = "已录用";
                        break;
                    case 4:
                        statusStr = "待收款";
                        break;
                    case 5:
                        statusStr = "待评价";
                        break;
                    case 6:
                        statusStr = "已完工";
                        break;
                    case 7:
                        statusStr = "未录用";
                        break;
                }
                viewHolder.mywork_status.setText(statusStr);
                // A JSON null is returned by getString as the text "null", which is shown as an
                // empty string.
                viewHolder.mywork_time.setText("null".equals(info.getString("time")) ? "" : info.getString("time"));
                viewHolder.mywork_title.setText(info.getString("topic"));
                // The listener is set again on every bind, so a reused row opens the appeal for
                // its current item's objectid.
                viewHolder.mywork_oppose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject object = works.get(position);
                        try {
                            int workid = object.getInt("objectid");
                            startAppealActivity(workid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        class ViewHolder {
            TextView mywork_status;
            TextView mywork_time;
            TextView mywork_title;
            TextView mywork_oppose;
        }

    }

    private void startAppealActivity(int workid) {
        Intent intent = new Intent(this, WorkAppealActivity.class);
        intent.putExtra("workid", workid);
        startActivity(intent);
    }

    /**
     * The grid's adapter reads meumList directly, so changes to the maps show after
     * notifyDataSetChanged.
     */
    class MyMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return meumList.size();
        }

        @Override
        public Object getItem(int position) {
            return meumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> info = meumList.get(position);
            View view = null;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                view = LayoutInflater.from(MyWorksActivity.this).inflate(R.layout.view_meunitem, null);
                viewHolder = new ViewHolder();
                viewHolder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
                viewHolder.ItemText = (TextView) view.findViewById(R.id.ItemText);
                viewHolder.status_number = (TextView) view.findViewById(R.id.status_number);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.ItemImage.setImageResource((Integer) info.get("ItemImage"));
            viewHolder.ItemText.setText((String) info.get("ItemText"));
            // For example, an ItemSum of "3" shows a badge reading 3, while "0" hides the badge.
            int count = Integer.parseInt((String) info.get("ItemSum"));
            if (count > 0) {
                viewHolder.status_number.setVisibility(View.VISIBLE);
                viewHolder.status_number.setText("" + count);
            } else {
                viewHolder.status_number.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            ImageView ItemImage;
            TextView ItemText;
            TextView status_number;
        }

    }
}
