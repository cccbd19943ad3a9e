/*
 * Shows one user's timeline: a header with cover image, avatar and nickname above a
 * pull-to-refresh list of posts loaded ten per page. The user shown comes from the "userid" extra,
 * falling back to the logged-in user's id kept in preferences, and isMy marks the case where the
 * two match. Two AsynNetworkTask requests run at start, one for the header profile and one for the
 * first page. Each pull starts another page request, and genWorkListView appends its results and
 * advances page. Tapping a post opens WorkCoilDetailActivity with request code 2001.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ArrayAdapter;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.DateUtil;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTimelineActivity extends ActivitySupport implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView face, bg_pic;
    private ListView works_list;
    private String userid = "";
    /**
     * Next page to request, starting at 1; it advances after any non-null page arrives, even an
     * empty one.
     */
    private int page = 1;

    /**
     * True when the shown user is the logged-in one; the title then stays fixed instead of taking
     * the loaded nickname.
     */
    private boolean isMy;
    protected SharedPreferences preferences;

    private TextView mTitle;
    private PullToRefreshListView mPullToRefreshListView;
    private ListViewAdapter listViewAdapter;
    /**
     * Replaced by the list of the first loaded page, which then backs the adapter.
     */
    private List<TimeLine> timeLineList = new LinkedList<TimeLine>();
    private LinearLayout btn_back;
    private TextView nickname;

    /**
     * Logged-in user's id, sent as the requesting user on every task.
     */
    private String myUserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("eim_login_set",MODE_PRIVATE);
        setContentView(R.layout.work_coil_time_line);
        userid = getIntent().getStringExtra("userid");
        myUserid = preferences.getString("userid", "");
        // An absent or empty extra means the logged-in user's own circle.
        if (TextUtils.isEmpty(userid)) {//工作圈
            userid = myUserid;
        }
        init();
        // init must run before this, since it assigns mTitle.
        if (userid.equals(myUserid)) {//我的工作圈
            isMy = true;
            mTitle.setText("我的工作圈");
        }
        queryTimeLineCover();
        // true shows the task's dialog on this first load; pull refreshes pass false.
        queryWorkCoil(true);
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.title);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The profile header views live in this inflated layout rather than the activity layout,
        // so they are found through headerView.
        View headerView = getLayoutInflater().inflate(R.layout.work_coil_time_line_title, null);
        face = (ImageView) headerView.findViewById(R.id.face);
        face.setOnClickListener(this);
        bg_pic = (ImageView) headerView.findViewById(R.id.bg_pic);

        nickname = (TextView) headerView.findViewById(R.id.nickname);
        // The stored nickname shows until the cover request replaces it.
        String nicknameStr = preferences.getString("nickname", "");
        nickname.setText(nicknameStr);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.works_list);
        works_list = mPullToRefreshListView.getRefreshableView();
        // Added as non-selectable, so tapping the header does not reach onItemClick.
        works_list.addHeaderView(headerView, null, false);
        works_list.setOnItemClickListener(this);
        //设置下拉监听结果
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull fetches the next page and appends it rather than reloading from page 1.
                queryWorkCoil(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
        }
    }

    private void back() {
        finish();
    }


    /**
     * A null list changes nothing. The first non-null page becomes timeLineList and gets a new
     * adapter; later pages are appended to that list and the adapter is notified, which relies on
     * the adapter reading from that same list object.
     */
    private void genWorkListView(List<TimeLine> _timeLineList) {
        if(_timeLineList != null){
            page++;
            if (listViewAdapter == null) {
                timeLineList = _timeLineList;
                listViewAdapter = new ListViewAdapter(this, timeLineList);
                works_list.setAdapter(listViewAdapter);
            } else {
                timeLineList.addAll(_timeLineList);
                listViewAdapter.notifyDataSetChanged();
            }
        }
        Log.d("moko","timeLineList.size  is "+timeLineList.size());

    }

    private void queryTimeLineCover() {
        try {

            // Fetches the header profile of userid as seen by myUserid; the result goes to
            // handleTimeLineCoverResult.
            AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {

                @Override
                public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                    Log.d("moko","handleMessage.");
                    handleTimeLineCoverResult(retCode, contentObj);
                }
            }, MyTimelineActivity.this);

            task.setUser(myUserid);
            task.setAuthorid(userid);
            task.setOperationName(AsynNetworkTask.operName.timeLineCover);
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * retCode 1 with content counts as success. "cover", "logourl" and "nickname" are read in that
     * order; a missing key throws JSONException and skips the keys after it. Empty URLs leave the
     * default images, a nickname of the text "null" is ignored, and content that is not a
     * JSONObject is ignored silently.
     */
    private void handleTimeLineCoverResult(int retCode, Object contentObj) {
        Log.d("moko","retCode is "+retCode);
        if (retCode == 1 && contentObj != null) {
            try {
                Log.d("moko","contentObj is "+contentObj.toString());

                if(contentObj instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) contentObj;
                    Log.i("moko","jsonObject is"+jsonObject.toString());
                    String coverUrl = jsonObject.getString("cover");
                    if(coverUrl!=null && !coverUrl.equals("")){
                        ImageDisplayUtil.display(bg_pic,coverUrl, ImageDisplayUtil.NONE_OPTIONS);
                    }

                    String logoUrl = jsonObject.getString("logourl");
                    if(logoUrl!=null && !logoUrl.equals("")){
                        ImageDisplayUtil.display(face,logoUrl, ImageDisplayUtil.USER_OPTIONS);
                    }
                    String nick = jsonObject.getString("nickname");
                    if(nick != null && !nick.equals("null")){
                        nickname.setText(nick);
                        // Someone else's circle is titled with their nickname.
                        if(!isMy){
                            mTitle.setText(nick);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MyTimelineActivity.this, "查询失败!", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Requests the current page with ten items per page; show controls the task's dialog.
     */
    private void queryWorkCoil(boolean show) {
        try {
            Log.d("moko","page is "+page);
            AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {

                @Override
                public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                    handleQueryWorkCoilResult(retCode, contentObj);
                }
            }, MyTimelineActivity.this);

            task.setUser(myUserid);
            task.setAuthorid(userid);
            task.setShowDialog(show);
            task.setPage(String.valueOf(page));
            task.setPer_page("10");
            task.setOperationName(AsynNetworkTask.operName.timeline);
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleQueryWorkCoilResult(int retCode, Object contentObj) {
        // Stopped first so the pull indicator ends on success and failure alike.
        mPullToRefreshListView.onRefreshComplete();
        Log.d("moko","retCode is "+retCode);
        if (retCode == 1 && contentObj != null) {
            try {
                List<TimeLine> timeLineLists = new ArrayList<TimeLine>();
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<TimeLine>>() {
                }.getType();
                // The content is parsed as a JSON array of TimeLine; a parse failure is only
                // logged and page stays unchanged.
                timeLineLists = gson.fromJson(contentObj.toString(), type);
                genWorkListView(timeLineLists);
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            Toast.makeText(MyTimelineActivity.this, "查询工作圈失败!", Toast.LENGTH_SHORT).show();

        }
    }


    private void startWorkCoilDetailActivity(TimeLine timeLine) {
        final Intent intent = new Intent(MyTimelineActivity.this, WorkCoilDetailActivity.class);
        intent.putExtra("timeLine", timeLine);
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's header-aware adapter, so position counts the
        // header row.
        TimeLine timeLine = (TimeLine) parent.getItemAtPosition(position);
        startWorkCoilDetailActivity(timeLine);
    }


    /**
     * Builds timeline rows with a day and month column shown only on the first row of each
     * calendar day, plus the first photo and a count when the post has photos.
     */
    private static class ListViewAdapter extends ArrayAdapter<TimeLine> {

        /**
         * Caches a row's subviews on its tag so bindView avoids findViewById.
         */
        public static class ViewHolder {
            TextView month;
            TextView day;
            TextView content;
            ImageView pic;
            TextView number;
            View layoutTime;
            View line;
        }

        public ListViewAdapter(Context context, List<TimeLine> objects) {
            super(context, R.layout.my_workcoil_item, objects);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            // The holder is set as the tag here and read back in bindView.
            View newView = super.newView(context, position, parent);
            final ViewHolder holder = new ViewHolder();
            newView.setTag(holder);
            holder.day = (TextView) newView.findViewById(R.id.text_day);
            holder.month = (TextView) newView.findViewById(R.id.text_month);
            holder.content = (TextView) newView.findViewById(R.id.text_content);
            holder.number = (TextView) newView.findViewById(R.id.text_number);
            holder.pic = (ImageView) newView.findViewById(R.id.img_pic);
            holder.layoutTime = newView.findViewById(R.id.layout_time);
            holder.line = newView.findViewById(R.id.view_line);

            return newView;
        }


        @Override
        protected void bindView(View v, Context context, int position) {
            ViewHolder holder = (ViewHolder) v.getTag();
            TimeLine timeLine = getItem(position);
            holder.content.setText(timeLine.getText());
            // The date parts stay -1 when pubtime cannot be parsed.
            boolean showTime = false;
            Calendar calendar = DateUtil.str2Calendar(timeLine.pubtime);
            int month = -1;
            int year = -1;
            int day = -1;
            if (calendar != null) {
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            // The date column shows on row 0 and wherever the day differs from the previous row;
            // for pubtimes on days 3, 3 and 7 of one month, rows 0 and 2 show it. If either date
            // fails to parse, a later row shows none.
            if (position == 0) {
                showTime = true;
            }else{
                TimeLine prev = getItem(position - 1);
                Calendar prevCalendar = DateUtil.str2Calendar(prev.pubtime);
                if (prevCalendar != null && calendar != null) {
                    int prevMonth = prevCalendar.get(Calendar.MONTH);
                    int prevYear = prevCalendar.get(Calendar.YEAR);
                    int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
                    if (prevMonth != month || prevDay != day || prevYear != year) {
                        showTime = true;
                    }
                }
            }
            if (showTime) {
                holder.layoutTime.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                // Calendar.MONTH is zero-based, or -1 when unparsed, before DateUtil.mothToString
                // converts it; the day is padded so 5 becomes "05", and -1 gives empty text.
                holder.month.setText(DateUtil.mothToString(month));
                holder.day.setText(day != -1 ? String.format("%02d", day) : "");
            } else {
                // INVISIBLE keeps the column's width so content lines up with dated rows; only the
                // divider line is removed.
                holder.layoutTime.setVisibility(View.INVISIBLE);
                holder.line.setVisibility(View.GONE);
            }
            List<TimeLine.Photos> photos = timeLine.getPhotos();
            if (photos != null && photos.size() > 0) {
                TimeLine.Photos photo = photos.get(0);
                // The placeholder goes in first so a reused row does not keep the previous item's
                // picture while the new one loads.
                holder.pic.setImageResource(R.drawable.defualt_img);
                ImageDisplayUtil.display(holder.pic, photo.url);
                holder.pic.setVisibility(View.VISIBLE);
                // The label shows the photo count, for example 共3张 for three photos.
                holder.number.setText("共" + photos.size() + "张");
                holder.number.setVisibility(View.VISIBLE);
            } else{
                holder.pic.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
            }
        }

    }
}
