/*
 * A Fragment home screen showing a pull-to-refresh list of work items below a header that holds
 * four category images and an auto-rotating ad pager. On creation it reads the device and user ids
 * from the login preferences, builds the header and list, and requests the banner. Messages
 * reaching uiHandler are routed by msg.what to netWorkSuccess or netWorkError. A successful banner
 * response fills the pager and then calls HttpParam2.getMainWorkList; a response tagged
 * "/main/hotjob" replaces the list adapter's items. A Timer ticks every two seconds and posts to
 * mHandler, which advances the pager on the main thread unless the user is touching it.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.HeadPageAdapter;
import com.quaralix.mobilemoko.adapter.WorkListItemAdapter;
import com.quaralix.mobilemoko.bean.MianPageAds;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpParam2;
import com.quaralix.mobilemoko.utils.HttpUtils2;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.OFHud;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

public class HomeActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Root view returned to the host; init takes its inner ListView as lv_work, and both network
     * callbacks call onRefreshComplete on it to end the pull animation.
     */
    private PullToRefreshListView view;
    private LayoutInflater mInflater;
    private ListView lv_work;
    private Button et_searchView;
    private WorkListItemAdapter itemAdapter;
    /**
     * Index of the ad page to show next. onPageSelected sets it on swipes, mHandler increments it
     * on each timer tick, and setCurrentItem wraps it to 0 once it equals the page count.
     */
    private int pageIndex = 0;   // 广告

    protected SharedPreferences preferences;  // 登陆信息存储
    public Handler uiHandler;
    /**
     * Created lazily by showHud, hidden whenever uiHandler gets a message, and set back to null
     * when the user cancels it.
     */
    private OFHud hud;
    public String userid;
    public String udid;
    public EimApplication application;
    public View headViews;
    public ImageLoader imageLoader = ImageLoader
            .getInstance();
    private ViewPager adsPager;
    private HeadPageAdapter pageAdapter;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * True between startTask and stopTask, so the scroll-state listener neither starts a second
     * timer nor stops one that is not running.
     */
    private boolean isTaskRun;
    /**
     * Set on DOWN and MOVE and cleared on UP by the pager's touch listener; while it is true,
     * timer ticks post nothing.
     */
    private boolean isTouched = false;
    private DisplayImageOptions options;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // The list is built in code from the container's context rather than inflated, so this
        // needs a non-null container.
        view = new PullToRefreshListView(container.getContext());
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull re-requests only the banner; the work list reloads because the banner
                // response chains into its request.
                requestData();
            }
        });

        context = getActivity();
        preferences = context.getSharedPreferences("eim_login_set",
                Context.MODE_PRIVATE);
        // Both ids fall back to an empty string when no login has been stored.
        udid = preferences.getString("deviceId", "");
        userid = preferences.getString("userid", "");

        // Sets up the shared ImageLoader with default settings before any banner image is
        // displayed through it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));


        // Hides the hud before looking at the result, so any message clears it. msg.obj must be a
        // NetWorkMessage, and codes other than 0 and -1 do nothing more.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (hud != null) {
                    hud.hide();
                }
                NetWorkMessage message = (NetWorkMessage) msg.obj;
                if (msg.what == 0) {
                    netWorkSuccess(message);
                } else if (msg.what == -1) {
                    netWorkError(message);
                }
            }
        };
        // Runs last because init issues the banner request and builds the header from context,
        // which is assigned above.
        init();
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each header image stores its own category code under "imageTypeKey" and opens
        // WorksActivity with type 99. commit() writes synchronously, so the code is saved before
        // the new screen starts.
        switch (v.getId()) {
            case R.id.iv_img1:
                Intent intt = new Intent();
                intt.setClass(context, WorksActivity.class);
                //存储Type
                preferences.edit().putString("imageTypeKey", "1").commit();
                intt.putExtra("type",99);
                startActivity(intt);
                break;
            case R.id.iv_img2:
                Intent intt2 = new Intent();
                intt2.setClass(context, WorksActivity.class);
                //存储Type
                preferences.edit().putString("imageTypeKey", "22").commit();
                intt2.putExtra("type",99);
                startActivity(intt2);
                break;
            case R.id.iv_img3:
                Intent intt3 = new Intent();
                intt3.setClass(context, WorksActivity.class);
                //存储Type
                preferences.edit().putString("imageTypeKey", "30").commit();
                intt3.putExtra("type",99);
                startActivity(intt3);
                break;
            case R.id.iv_img4:
                Intent intt4 = new Intent();
                intt4.setClass(context, WorksActivity.class);
                //存储Type
                preferences.edit().putString("imageTypeKey", "14").commit();
                intt4.putExtra("type",99);
                startActivity(intt4);
                break;
            default:
                break;
        }
    }

    public void init() {
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        lv_work = view.getRefreshableView();

        headViews = headerView(LayoutInflater.from(context));

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headViews.setLayoutParams(lp);
        headViews.requestLayout();
        // The third argument makes the header selectable, so taps on it reach onItemClick with a
        // low position.
        lv_work.addHeaderView(headViews,null,true);


        // The list starts empty and is filled only when the "/main/hotjob" response arrives.
        ArrayList<WorkInfo> workinfo = new ArrayList<WorkInfo>();

        itemAdapter = new WorkListItemAdapter(context);
        itemAdapter.setAllItem(workinfo);
        lv_work.setAdapter(itemAdapter);

        lv_work.setOnItemClickListener(HomeActivity.this);
        Log.i("HomeActivity",">>>>>>>>>>>>>>>>"+lv_work.toString());

        requestData();
    }

    /**
     * Only the banner is requested here; netWorkSuccess asks for the work list after handling it.
     */
    private void requestData() {
        HttpUtils2.doMethodAsyn(this, "GET", "/main/banner");

    }

    private View headerView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.view_workhead, null);
        headView.findViewById(R.id.iv_img1).setOnClickListener(this);
        headView.findViewById(R.id.iv_img2).setOnClickListener(this);
        headView.findViewById(R.id.iv_img3).setOnClickListener(this);
        headView.findViewById(R.id.iv_img4).setOnClickListener(this);

        adsPager = (ViewPager) headView.findViewById(R.id.viewpager);
        pageAdapter = new HeadPageAdapter();
        adsPager.setAdapter(pageAdapter);

        // Rotation starts as soon as the header is built, before any ad pages have been loaded.
        startTask();
        adsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps pageIndex in step with manual swipes, so the next tick continues from the
                // page the user left visible.
                pageIndex = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each smooth scroll stops and restarts the timer. Trace: a tick calls
                // setCurrentItem, the pager enters SETTLING while isTaskRun is true, so stopTask
                // runs; at IDLE setCurrentItem reapplies pageIndex and startTask schedules a fresh
                // timer, so the next tick comes a full 2000 ms later.
                if (ViewPager.SCROLL_STATE_IDLE == state && !isTaskRun) {
                    setCurrentItem();
                    startTask();
                } else if (ViewPager.SCROLL_STATE_SETTLING == state
                        && isTaskRun) {

                    stopTask();
                }

            }
        });
        adsPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN: {
                        isTouched = true;
                        break;

                    }
                    case MotionEvent.ACTION_UP: {
                        isTouched = false;
                        break;

                    }
                }
                // Returning false leaves the event to the pager, so swiping still works while
                // isTouched is tracked.
                return false;
            }
        });
        return headView;
    }

    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {

        Intent intt = new Intent();
        intt.setClass(context, WorkInfoActivity.class);

        // 列表前有两个头部视图
        int i;
        // Maps a list position to an adapter index: position 2 gives index 0 and position 5 gives
        // index 3, while positions 0 and 1 both fall back to index 0.
        if (position > 1) {
            i = position - 2;
        } else {
            i = 0;
        }

        intt.putExtra("item", ((WorkInfo) itemAdapter.getAllItem().get(i)).id);
        intt.putExtra("type", ((WorkInfo) itemAdapter.getAllItem().get(i)).type);
        // The cast needs the item to implement Serializable, or this throws ClassCastException
        // when the item is tapped.
        intt.putExtra("info", (Serializable) itemAdapter.getAllItem().get(i));
        startActivity(intt);


    }

    public void initData() {
        // Uses the same placeholder drawable for loading, empty URI and failure, and caches the
        // images in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.jiazai)
                .showImageForEmptyUri(R.drawable.jiazai)
                .showImageOnFail(R.drawable.jiazai)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void netWorkSuccess(NetWorkMessage message) {
        view.onRefreshComplete();
        String result[] = message.result;
        // The code "999" marks a server error. result[1] then holds an error key that HttpParam
        // turns into toast text, and no further request is chained.
        if (result[0].equals("999")) {
            Utils.showToast(context, HttpParam
                    .getInstance().getError(result[1]));
        } else {
            if (message.urlTag.equals("/main/banner")) {
                // Skips parsing when the body is empty or is the empty JSON array "[]".
                if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {

                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        ArrayList<MianPageAds> allAds = mapper.readValue(result[1],
                                new TypeReference<ArrayList<MianPageAds>>() {
                                });

                        ArrayList<View> allView = new ArrayList<View>();

                        int imageW = getResources().getDisplayMetrics().widthPixels;
                        // The pager height is 0.572 of the screen width: a 1080 px wide screen
                        // gives 617.76, which is truncated to 617 px.
                        int imageH = (int) (imageW * (0.572));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageW, imageH);
                        adsPager.setLayoutParams(layoutParams);
                        // Builds one FIT_XY ImageView per ad, in the same order as allAds, so view
                        // i matches ad i in the adapter. Images load asynchronously into the
                        // views.
                        for (int i = 0; i < allAds.size(); i++) {
                            ImageView iv = new ImageView(getActivity());
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            Utils.logs(getClass(), allAds.get(i).imageUrl);
                            imageLoader.getInstance().displayImage(allAds.get(i).imageUrl, iv, ImageDisplayUtil.DEFUALT_OPTIONS);
                            allView.add(iv);
                        }
                        pageAdapter.setData(context, allAds);
                        pageAdapter.setView(context, allView);
                        
                        pageAdapter.notifyDataSetChanged();


                    } catch (JsonParseException e) {
                        // Parse failures are only printed, so the pager keeps its old pages while
                        // the work list request below still goes out.
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The work list is requested whether the banner parsed, was empty or failed to
                // parse.
                HttpParam2.getInstance().getMainWorkList(this, 100, 1);
            } else if (message.urlTag.equals("/main/hotjob")) {
                if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {

                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        ArrayList<WorkInfo> allWorks = mapper.readValue(result[1],
                                new TypeReference<ArrayList<WorkInfo>>() {
                                });
                        // A successful parse replaces all list items. An empty or unparsable
                        // response leaves the previous list in place.
                        itemAdapter.setAllItem(allWorks);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (message.urlTag.equals("/main/city")) {
                if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
                    String allCity[] = result[1].split(",");
                }
            }
        }

    }

    /**
     * Shows the error text and ends the pull animation so the list can be refreshed again.
     */
    public void netWorkError(NetWorkMessage message) {
        Utils.showToast(context, message.error);
        view.onRefreshComplete();
    }

    public void hideDialog() {
        if (hud != null) {
            hud.hide();
        }
    }

    /**
     * Creates the hud only once. It uses a default loading text when message is empty, and
     * cancelling it dismisses it and clears the field, so the next call builds a new one.
     */
    public void showHud(String message, boolean isCancel) {
        if (hud == null) {
            hud = new OFHud(this.getActivity());
            if (!TextUtils.isEmpty(message)) {
                hud.setMessage(message);
            } else {
                hud.setMessage("加载中..");
            }
            hud.setCancelable(isCancel);
            hud.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    hud.dismiss();
                    hud = null;
                }
            });
        }
        // A hud that is already showing is dismissed and shown again. Nothing is shown while the
        // activity is finishing.
        if (hud.isShowing()) {
            hud.dismiss();
        }
        if (!getActivity().isFinishing()) {
            hud.show();
        }
    }

    public void showHud(String message) {
        showHud(message, true);
    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pageIndex++;
            setCurrentItem();
        }

    };

    private void startTask() {
        isTaskRun = true;
        // A new Timer is created each time because a cancelled Timer cannot schedule again.
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                // Skips the tick while a finger is on the pager; otherwise lets mHandler bump
                // the index and apply it on the main thread.
                if (!isTouched) {
                    mHandler.sendEmptyMessage(0);

                }
            }
        };
        // The first tick comes 2000 ms after scheduling, and later ticks every 2000 ms.
        mTimer.schedule(mTask, 2000, 2000);

    }

    private void setCurrentItem() {
        // Wraps past the last page. With 3 pages, a tick that raises pageIndex to 3 resets it to 0
        // and scrolls smoothly back to the first ad.
        if (pageIndex == pageAdapter.getCount()) {
            pageIndex = 0;
        }
        adsPager.setCurrentItem(pageIndex, true);

    }

    private void stopTask() {

        isTaskRun = false;
        // Cancelling drops the scheduled ticks for good; only a later startTask begins rotation
        // again.
        mTimer.cancel();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops rotation when the fragment leaves the screen. Rotation resumes only when startTask
        // runs again, from headerView or when the pager next settles idle.
        stopTask();
    }

}
