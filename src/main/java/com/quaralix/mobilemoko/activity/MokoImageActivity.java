/*
 * Shows a swipeable full-screen gallery for one post, which is passed in as a serialized
 * ChoicenessListModel. The screen has a like counter, a comment counter, sharing, long-press
 * saving and removal of single photos. onCreate reads the extras and login preferences, initView
 * builds the pager and its listeners, and initData loads the post and calls refresh. refresh
 * rebinds the adapter to the shared allItem object and redraws the title and counters. Network
 * actions run through AsynNetworkTask callbacks, which update choicenessListModel or allItem.items
 * and then redraw the view. After any photo has been removed, isDeletePhoto makes onBackPressed
 * return the remaining image URLs to the caller.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.model.PhontosModel;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.SdcardUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MokoImageActivity extends FragmentActivity implements View.OnClickListener {
    public static final String EXTRA_SHARE_TITLE = "share_title";
    public static final String EXTRA_SHOW_SHARE = "showShare";
    /**
     * Request code for the move screen. onActivityResult treats any RESULT_OK result whose code is
     * not 2001, including this one, as removal of the current photo.
     */
    private static final int MOVE_PHOTO = 7891;

    private ImagePagerAdapter adapter;
    TextView title;
    /**
     * Holds the photo list the pager shows. The adapter keeps a reference to this same object, so
     * a replaced allItem.items is seen once the pager is rebound or notified.
     */
    private ShowItem allItem = new ShowItem();

    private String url;

    private DisplayImageOptions options;

    /**
     * When true, taken from the isShowMove extra, the move button in the popup menu is hidden.
     */
    private boolean isShowMove = false;

    private HackyViewPager mViewPager;

    /**
     * Index of the visible page. The page change listener keeps it current and refresh resets it
     * to 0; share, move and delete all act on the item at this index.
     */
    private int currentPosition = 0;

    private ChoicenessListModel choicenessListModel;


    private PopupWindow popupWindow;
    private String mShowTitle;
    private boolean mShowShare;

    private TextView btnZan;
    private TextView btnDiscuss;
    private TextView tvReleas;

    /**
     * Whether the logged-in user has liked the post. It picks which request zanTimeLineCover
     * sends, and the like handlers only change it when the server answers with code 1.
     */
    private boolean isZan;

    private int postid;

    private String userid;

    private List<TimeLine.Photos> photos;

    /**
     * Set once any photo has been removed. Pages built afterwards carry this flag, and
     * onBackPressed only sends a result when it is true.
     */
    private boolean isDeletePhoto;

    /**
     * The item captured when the delete button was clicked. The callback stores it just before
     * handleDeletePhotoResult reads it, so swiping during the request does not change which photo
     * is removed.
     */
    private ShowItem.Items pendingDeleteItem;


    protected SharedPreferences preferences;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        // Login settings. The stored userid is matched against like entries in refresh and sent
        // with the like requests.
        preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        isShowMove = in.getBooleanExtra("isShowMove", false);
        // Sharing is on by default when the extra is absent.
        mShowShare = in.getBooleanExtra(EXTRA_SHOW_SHARE, true);
        mShowTitle = in.getStringExtra(EXTRA_SHARE_TITLE);
        userid = preferences.getString("userid", "");

        // Starts with an empty list so initView can size the title and adapter before any data is
        // loaded.
        allItem.items = new ArrayList<ShowItem.Items>();

        initView();

        initData();

    }

    private void initView() {
        setContentView(R.layout.moko_image_activity);
        title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_left).setOnClickListener(this);
        View rightView = findViewById(R.id.iv_right);
        btnZan = (TextView) findViewById(R.id.btn_zan);
        btnZan.setOnClickListener(this);
        btnDiscuss = (TextView) findViewById(R.id.btn_discuss);
        btnDiscuss.setOnClickListener(this);
        tvReleas = (TextView) findViewById(R.id.tv_release);
        rightView.setOnClickListener(this);

        // choiceIndex is still 0 and the list is empty here, so the title reads "1/0" until
        // refresh replaces it.
        title.setText(choiceIndex+1 + "/" + allItem.items.size());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.jiazai)
                .showImageForEmptyUri(R.drawable.jiazai)
                .showImageOnFail(R.drawable.jiazai)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        adapter = new ImagePagerAdapter(getSupportFragmentManager(), allItem);
        mViewPager = (HackyViewPager) findViewById(R.id.hv_pager);
        mViewPager.setAdapter(adapter);

        mViewPager.setCurrentItem(0);
        // A long press on the pager copies the current image to the SD card. Returning false
        // leaves the event unconsumed.
        mViewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                save();
                return false;
            }
        });

        findViewById(R.id.btn_zan).setOnClickListener(this);

        findViewById(R.id.btn_discuss).setOnClickListener(this);

        // Keeps currentPosition and the "n/total" title in step with swipes; for example,
        // selecting index 2 of 5 shows "3/5".
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                currentPosition = index;
                title.setText(index+1 + "/" + allItem.items.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // A single tap shows or hides the title bar and bottom bar together, both decided by the
        // title bar's current visibility.
        mViewPager.setOnSingleTouchListener(new HackyViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                if (findViewById(R.id.rl_title).getVisibility() == View.VISIBLE) {

                    findViewById(R.id.rl_title).setVisibility(View.GONE);
                    findViewById(R.id.rl_bottom).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);

                }
            }
        });

        if (!mShowShare) {

        }

    }

    /**
     * Only added to the title's first number. It starts at 0, so the title after refresh begins
     * with "1/".
     */
    int choiceIndex;

    public void initData() {
        this.allItem.items = new ArrayList<ShowItem.Items>();
        // The post arrives as a serializable extra. Without it, or without its items, the list
        // stays empty and refresh is not run.
        choicenessListModel = (ChoicenessListModel) getIntent().getSerializableExtra("timeline");

        if (choicenessListModel != null && choicenessListModel.items != null) {
            // The cast requires the model's items to be an ArrayList at runtime; any other List
            // type throws ClassCastException here. From now on this list and
            // choicenessListModel.items are the same object.
            this.allItem.items = (ArrayList<ShowItem.Items>) choicenessListModel.items;
            refresh();
        }

    }

    /**
     * Redraws the whole screen from choicenessListModel and allItem: it sets the adapter again so
     * every page fragment is rebuilt, returns to the first page, and rewrites the publisher text
     * and counters. It needs choicenessListModel to be non-null, which initData checks before the
     * first call. Because the like handlers call it too, a like or unlike also jumps the pager
     * back to page 0.
     */
    private void refresh() {
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);


        adapter.showItem = this.allItem;
        // Setting the same adapter again drops the existing pages, which makes the pager pick up a
        // replaced items list.
        mViewPager.setAdapter(adapter);
        title.setText(choiceIndex+1 + "/" + allItem.items.size());
        mViewPager.setCurrentItem(0);
        currentPosition = 0;

        tvReleas.setText("发布者：" + choicenessListModel.nickname + "\n" + choicenessListModel.title);

        // The comment count is only written when there is at least one reply, so an empty list
        // leaves whatever text the button already had.
        if (choicenessListModel.reply != null && choicenessListModel.reply.size() > 0) {
            btnDiscuss.setText("(" + String.valueOf(choicenessListModel.reply.size()) + ")");
        }
        // The count shown comes from like_num. isZan is only ever set to true in this method, by
        // finding the current userid among the like entries; it is not cleared here.
        if (choicenessListModel.like_num > 0) {
            if (choicenessListModel.like != null) {
                for (TimeLine.Like like : choicenessListModel.like) {
                    if (userid.equals(like.userid)) {
                        isZan = true;
                        break;
                    }
                }
            }
            // For example, like_num 3 shows "(3)", while zero or a negative count shows "(0)".
            btnZan.setText("(" + String.valueOf(choicenessListModel.like_num) + ")");
        } else {
            btnZan.setText("(0)");
        }
    }




    private void getPhotosResult(int what, Object content) {
        switch (what) {
            case 1:
                if (content != null) {
                    try {
                        PhontosModel photosModel = new PhontosModel();
                        Gson gson = new Gson();


                        photosModel = gson.fromJson(content.toString(), PhontosModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            default:
                break;
        }
    }

    private void getPhotos(List<TimeLine.Photos> photos) {
        // 将基本信息赋值上
        allItem.userid = userid;
        allItem.postid = postid;

        if (photos != null && photos != null && photos.size() > 0) {

            allItem.items = new ArrayList<ShowItem.Items>();
            for (int i = 0; i < photos.size(); i++) {
                ShowItem.Items item = new ShowItem.Items();
                item.type = 1;
                item.src = photos.get(i).url;
                item.thumb = photos.get(i).url;
                allItem.items.add(item);
            }
        }

        refresh();
    }

    private void showPopupWindow() {

        // 一个自定义的布局，作为显示的内容

        View view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.popmenu, null);
        Button btn_phonePhoto = (Button) view
                .findViewById(R.id.btn_phonePhoto);
        btn_phonePhoto.setOnClickListener(this);
        btn_phonePhoto.setText("移动");
        if (isShowMove) {
            btn_phonePhoto.setVisibility(View.GONE);
        } else {
            btn_phonePhoto.setVisibility(View.VISIBLE);
        }

        Button btn_delete = (Button) view
                .findViewById(R.id.btn_privatePhoto);
        btn_delete.setText("删除");
        btn_delete.setOnClickListener(this);

        Button bt_exit = (Button) view.findViewById(R.id.btn_cancel);
        bt_exit.setOnClickListener(this);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setContentView(view);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的动画效果
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        // 在屏幕的底部显示
        popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);

        popupWindow.update();
    }

    /**
     * 隐藏菜单
     */
    private void hidePopw() {
        // Nulls the field after dismissing, so the next popup builds a new window around a freshly
        // inflated menu view instead of reusing the old one.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves the title bar, the bottom like and comment buttons and the popup
        // menu buttons, so the ids of all of them meet here.
        switch (v.getId()) {
            case R.id.btn_cancel:
                // 点击取消
                hidePopw();
                break;
            case R.id.tv_left:
                onBackPressed();
                break;

            case R.id.iv_right:
                showShare();
                break;
            case R.id.btn_discuss:
                startWorkCoilDetailActivity(choicenessListModel);
                break;
            case R.id.btn_zan:
                //点赞
                if (choicenessListModel != null) {
                    // Likes are sent for the id of the whole post, not for the photo on screen.
                    final String postid = String.valueOf(choicenessListModel.postid);
                    if (!TextUtils.isEmpty(postid))
                        zanTimeLineCover(postid);
                }
                break;
            case R.id.btn_phonePhoto:
                // 移动图片
                hidePopw();
                Intent intent = new Intent(this, CloudWorksForMoveActivity.class);
                // The itemid of the visible photo tells the move screen which photo to move. On
                // RESULT_OK, the current page is removed in onActivityResult.
                intent.putExtra("olditemid", allItem.items.get(currentPosition).itemid);
                startActivityForResult(intent, MOVE_PHOTO);
                break;
            case R.id.btn_privatePhoto:
                // 删除图片
                hidePopw();

                // The delete request targets the photo under currentPosition at the time of the
                // click. The callback later removes that same photo when it arrives.
                try {
                    // On an empty list, get throws and the catch below absorbs it, so no request
                    // is sent.
                    final ShowItem.Items deleteItem = allItem.items.get(currentPosition);
                    AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
                            new AsynNetworkTask.AsyncTaskCallbackInterface() {
                                public void asyncTaskFinishCallback(int what,
                                                                    Object content) {
                                    pendingDeleteItem = deleteItem;
                                    handleDeletePhotoResult(what, content);
                                }
                            }, this);
                    SharedPreferences preferences = getSharedPreferences(
                            "eim_login_set", Context.MODE_PRIVATE);
                    String user = preferences.getString("userid", "");
                    asynNetworkTask.setUser(user);
                    // The request carries the gallery id of the whole set and, as the old gallery
                    // id, the itemid of the photo on the current page.
                    asynNetworkTask.setGalleryid(allItem.galleryid);
                    asynNetworkTask.setOldgalleyid(allItem.items.get(currentPosition).itemid);
                    asynNetworkTask
                            .setOperationName(AsynNetworkTask.operName.delGallerPhoto);
                    asynNetworkTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Toggles the like on the post. isZan decides whether the like is added or deleted, and each
     * branch sends its answer to its own handler. Both branches send the logged-in userid, the
     * given post id and the same type and source values. Only the success handlers change isZan,
     * so a second tap before an answer arrives sends the same request again.
     */
    private void zanTimeLineCover(String id) {
        try {
            if (!isZan) {
                AsynNetworkTask yZanTimeLineTask = new AsynNetworkTask(
                        new AsynNetworkTask.AsyncTaskCallbackInterface() {

                            @Override
                            public void asyncTaskFinishCallback(int what,
                                                                Object content) {
                                Log.d("moko", "handleMessage.");
                                handleZanTimeLineResult(what, content);
                            }
                        }, MokoImageActivity.this);

                yZanTimeLineTask.setUser(userid);
                yZanTimeLineTask.setTimelineid(id);
                yZanTimeLineTask.setType("1");
                yZanTimeLineTask.setSource("1");

                yZanTimeLineTask
                        .setOperationName(AsynNetworkTask.operName.replyTimeLine);
                yZanTimeLineTask.execute();
            } else {
                AsynNetworkTask yCancelReplyTimeLine = new AsynNetworkTask(
                        new AsynNetworkTask.AsyncTaskCallbackInterface() {

                            @Override
                            public void asyncTaskFinishCallback(int what,
                                                                Object content) {
                                handleCancelZanTimeLineResult(what, content);
                            }
                        }, MokoImageActivity.this);

                yCancelReplyTimeLine.setUser(userid);
                yCancelReplyTimeLine.setTimelineid(id);
                yCancelReplyTimeLine.setType("1");
                yCancelReplyTimeLine
                        .setOperationName(AsynNetworkTask.operName.deleteReplyTimeLine);
                yCancelReplyTimeLine.setSource("1");
                yCancelReplyTimeLine.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取消赞
    private void handleCancelZanTimeLineResult(int what, Object content) {
        // Code 1 means the like was removed: the local count drops by one and refresh redraws it,
        // so "(4)" becomes "(3)". Any other code leaves state unchanged and only shows the failure
        // toast.
        Log.d("moko", "retCode is " + what);

        if (what == 1) {
            isZan = false;
            choicenessListModel.like_num--;
            Toast.makeText(MokoImageActivity.this, "取消成功!",
                    Toast.LENGTH_SHORT).show();
            refresh();
        } else {
            Toast.makeText(MokoImageActivity.this, "取消失败!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 赞
    private void handleZanTimeLineResult(int what, Object content) {
        Log.d("moko", "retCode is " + what);

        // On code 1 the like is counted locally without reloading the post, and isZan is set so
        // the next tap sends the cancel request.
        if (what == 1) {
            choicenessListModel.like_num++;
            Toast.makeText(MokoImageActivity.this, "点赞成功!",
                    Toast.LENGTH_SHORT).show();
            isZan = true;
            refresh();
        } else {
            Toast.makeText(MokoImageActivity.this, "点赞失败!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the comment screen for this post with request code 2001. The updated reply list and
     * like count come back through onActivityResult.
     */
    private void startWorkCoilDetailActivity(ChoicenessListModel youZanModel) {
        Intent intent = new Intent(this, WorkCoilDetailActivity.class);
        intent.putExtra("id", String.valueOf(youZanModel.postid));

        intent.putExtra("userid", youZanModel.userid);

        startActivityForResult(intent, 2001);

    }

    /**
     * Shares the post title together with the image of the visible page. After initData,
     * choicenessListModel.items is the same list as allItem.items, so currentPosition indexes the
     * photo on screen.
     */
    private void showShare() {
        if(preferences==null){
            preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        }
        ShareManager shareManager = new ShareManager(this);
        // With no model or no items, a toast is shown instead of the share dialog.
        if (choicenessListModel!=null &&  choicenessListModel.items != null && choicenessListModel.items.size()>0) {
            String shareUrl = "http://www.showcase.example/post/"+choicenessListModel.postid+".html";
            shareManager.share("[美空展示] " + choicenessListModel.title, "来自美空展示", choicenessListModel.items.get(currentPosition).src, shareUrl);
        } else {
            Toast.makeText(MokoImageActivity.this, "没有图片", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Builds one ImageDetailFragment per item of showItem. Returning POSITION_NONE from
     * getItemPosition makes notifyDataSetChanged drop every existing page. That is how a removed
     * photo disappears from the pager and how rebuilt pages receive isDeletePhoto.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ShowItem showItem;

        public ImagePagerAdapter(FragmentManager fm, ShowItem ii) {
            super(fm);
            this.showItem = ii;
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null showItem counts as no pages; a non-null showItem needs a non-null items list.
            return showItem == null ? 0 : showItem.items.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = showItem.items.get(position).src;
            ImageDetailFragment fragment = ImageDetailFragment
                    .newInstance(url);
            // Once a deletion has happened, every page built afterwards is marked with the flag.
            if (isDeletePhoto) {
                fragment.setWorksDeltePhoto(isDeletePhoto);
            }
            return fragment;
        }
    }

    /**
     * Copies the image on screen from Universal Image Loader's disk cache to a "moko/" folder on
     * the SD card. The copy runs on a background thread to keep file reading and writing off the
     * main thread. Only an image already in the disk cache can be saved; anything else reports
     * failure. The outcome goes to mHandler as what 1 with the path, or as 99.
     */
    private void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String imgUrl = allItem.items.get(mViewPager
                        .getCurrentItem()).src;

                File file = ImageLoader.getInstance().getDiskCache()
                        .get(imgUrl);
                if (file != null && file.exists()) {
                    SdcardUtils sdcardUtils = new SdcardUtils();
                    String path = sdcardUtils.getSDCardPath() + "moko/";
                    String itemid = allItem.items.get(mViewPager
                            .getCurrentItem()).itemid;
                    if (TextUtils.isEmpty(itemid)) {
                        // Photos without an itemid are named by the current time in milliseconds,
                        // giving the saved copy a file name.
                        itemid = System.currentTimeMillis() + "";
                    }
                    path += itemid;
                    boolean saved = false;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        // Success means writeFileToSDCard returned non-null. The stream is closed
                        // in finally whether or not the copy worked.
                        saved = sdcardUtils.writeFileToSDCard("moko/", itemid,
                                fis) != null;

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fis != null)
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }

                    msg.what = saved ? 1 : 99;
                    // The path shown to the user is built here from getSDCardPath, "moko/" and the
                    // file name, not from what writeFileToSDCard returns.
                    msg.obj = path;
                } else {
                    msg.what = 99;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the main thread when the activity is constructed, so its messages run there and
     * can show toasts. It turns save's result codes into a failure or success message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    // 失败
                    Utils.showToast(MokoImageActivity.this, "图片下载失败");
                    break;

                case 1:
                    Utils.showToast(MokoImageActivity.this, "图片下载成功，图片保存在"
                            + msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //正常返回
        if (resultCode == RESULT_OK) {
            //详情页返回，更新评论和点赞
            if (requestCode == 2001) {
                // The comment screen returns its counts as extras; a missing extra reads as 0.
                int reply = data.getIntExtra("reply", 0);
                int like = data.getIntExtra("like", 0);
                TimeLine item = (TimeLine) data.getSerializableExtra("timeLine");
                // A returned TimeLine replaces the reply list as a whole. Without one, a reply
                // list shorter than the count grows by a single empty Reply; for example, size 2
                // with a count of 4 becomes size 3.
                if (item != null && choicenessListModel != null) {
                    choicenessListModel.reply = item.reply;
                } else if (choicenessListModel != null) {
                    if (choicenessListModel.reply != null && choicenessListModel.reply.size() < reply) {
                        choicenessListModel.reply.add(new TimeLine.Reply());
                    }
                }
                // When the model exists, the returned like count replaces the local one, so a
                // missing "like" extra sets it to 0.
                if (choicenessListModel != null && choicenessListModel.like_num != like) {
                    choicenessListModel.like_num = like;
                }
                refresh();
            } else {
                // Any other request code, such as MOVE_PHOTO, removes the current page, but only
                // while more than one photo remains, so the last photo stays. With 3 photos on
                // page 2, index 1 is removed and the title shows "2/2" before the pager is
                // notified.
                if (allItem.items.size() > 1) {
                    ShowItem.Items actionRead = allItem.items.remove(mViewPager.getCurrentItem());
                    url = actionRead.src;
                    title.setText(mViewPager.getCurrentItem()+1 + "/" + allItem.items.size());
                    adapter.notifyDataSetChanged();
                    isDeletePhoto = true;
                }
            }
        }
    }

    /**
     * 处理删除相册图片
     */
    private void handleDeletePhotoResult(int what, Object content) {
        Log.d("moko", "retCode is " + what);

        // Code 1 removes the item captured at click time, matched as the first equal element,
        // rather than whatever page is on screen now. The title uses the pager index from before
        // the notify. An emptied list closes the screen through onBackPressed, so the caller
        // learns that everything was removed.
        if (what == 1) {
            ShowItem.Items actionRead = pendingDeleteItem;
            allItem.items.remove(actionRead);
            url = actionRead.src;
            title.setText(mViewPager.getCurrentItem()+1 + "/" + allItem.items.size());
            adapter.notifyDataSetChanged();
            isDeletePhoto = true;
            Toast.makeText(MokoImageActivity.this, "删除成功!",
                    Toast.LENGTH_SHORT).show();
            if (allItem.items.size() < 1) {
                onBackPressed();
            }

            return;
        }

        Toast.makeText(MokoImageActivity.this, "删除失败!",
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        // With no removal, the activity just finishes and sets no result data. After a removal, it
        // returns RESULT_OK with the src of each remaining photo, in order, under "dataList", and
        // adds isRemoveAll when none are left.
        if (isDeletePhoto) {
            ArrayList<String> dataList = new ArrayList<>();
            for (int i = 0; i < allItem.items.size(); i ++) {
                dataList.add(allItem.items.get(i).src);
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("dataList", dataList);
            if (allItem.items.size() < 1) {
                intent.putExtra("isRemoveAll", true);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
