/*
 * Binds a list of TimeLine posts to recycled row views: each row shows the author's avatar, text,
 * a source label, time and address, a photo grid, and like and reply sublists that each get their
 * own adapter. getView creates or reuses a WorkCollHolder, then initData fills it from the post
 * and initListener wires the row's clicks to that same post. Delete goes through a confirmation
 * dialog and like goes straight to an AsynNetworkTask. When a task's callback runs, indexOfStatus
 * finds the post again by statusid, so the list may have changed in the meantime; the handler then
 * edits the list and calls notifyDataSetChanged. Comment taps go to the caller's
 * DiscussContentListener, and a successful like reads the Cover given through setCover.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ImagesActionActivity;
import com.quaralix.mobilemoko.activity.MyTimelineActivity;
import com.quaralix.mobilemoko.bean.Cover;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.view.DialogBuilder;
import com.quaralix.mobilemoko.view.MyGridView;
import com.quaralix.mobilemoko.view.MyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is itself the click listener for every row's avatar, so one listener instance serves
 * all rows and reads the post from the view's tag.
 */
public class WorkCoilAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * These three fields hold only the adapter most recently built by initData; each row's grid or
     * list keeps its own adapter through setAdapter.
     */
    private PhotosAdapter photosAdapter;
    private LikeAdapter likeAdapter;
    private ReplyAdapter replyAdapter;
    private Context context;
    /**
     * The constructor and setAdapter store the caller's list itself, so addAll and deletions here
     * also change the caller's list.
     */
    private List<TimeLine> timeLineList = new ArrayList<TimeLine>();
    private String userid;
    /**
     * Supplies the avatar and nickname for a like added locally after a successful request, so it
     * must be set through setCover before any like succeeds.
     */
    private Cover cover;
    /**
     * Set to true after a successful delete or like, and reset only through setNotify.
     */
    private boolean notify;
    /**
     * May be null; the comment button checks it before calling.
     */
    private DiscussContentListener listener;

    public WorkCoilAdapter(Context context, List<TimeLine> timeLineList, String userId, DiscussContentListener listener) {
        super();
        this.context = context;
        this.timeLineList = timeLineList;
        this.userid = userId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return timeLineList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeLineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorkCollHolder holder;
        if (convertView == null) {
            holder = new WorkCollHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.workcoil_item_layout, null);

            holder.name = (TextView) convertView.findViewById(R.id.work_coil_name);
            holder.faceImage = (ImageView) convertView.findViewById(R.id.work_coil_face);
            // Set once per inflated row, because onClick reads the post from the tag that initData
            // refreshes on every bind.
            holder.faceImage.setOnClickListener(this);
            holder.title = (TextView) convertView.findViewById(R.id.work_coil_title);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.work_coil_gridView);
            holder.source_tv = (TextView) convertView.findViewById(R.id.work_coil_source_tv);
            holder.time = (TextView) convertView.findViewById(R.id.work_coil_time);
            holder.delete_tv = (TextView) convertView.findViewById(R.id.work_coil_delete_tv);
            holder.btn_discurss = convertView.findViewById(R.id.work_coil_btn_discuss);
            holder.btn_zan = convertView.findViewById(R.id.work_coil_btn_zan);
            holder.zan_layer = (LinearLayout) convertView.findViewById(R.id.work_coil_zan_layer);
            holder.addr = (TextView) convertView.findViewById(R.id.work_coil_addr);

            holder.reply_layer = (RelativeLayout) convertView.findViewById(R.id.work_coil_reply_layer);
            holder.like_layer = (RelativeLayout) convertView.findViewById(R.id.work_coil_like_layer);
            holder.discuss_layer = (LinearLayout) convertView.findViewById(R.id.work_coil_discuss_layer);

            holder.like_gridView = (MyGridView) convertView.findViewById(R.id.work_coil_like_groidView);
            holder.replyListView = (MyListView) convertView.findViewById(R.id.work_coil_reply_list);
            holder.button_like = (Button) convertView.findViewById(R.id.work_coil_button_like);
            holder.work_coil_like_line = convertView.findViewById(R.id.work_coil_like_line);
            convertView.setTag(holder);
        } else {
            holder = (WorkCollHolder) convertView.getTag();
        }
        // initData runs first because it replaces a null photo list with an empty one, and the
        // photo-grid click handler iterates that list.
        initData(holder, timeLineList.get(position));
        initListener(holder, timeLineList.get(position), position);
        return convertView;
    }	

    /**
     * Every handler here captures this bind's holder, post and position, and replaces the handlers
     * left by the row's previous post.
     */
    private void initListener(final WorkCollHolder holder, final TimeLine timeLine, final int position) {
        holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here position is the index of the tapped photo inside the grid, not the row
            // position. It is sent as index so the viewer opens on that photo; for example,
            // tapping the third of five photos sends five URLs with index 2.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intt = new Intent(context, ImagesActionActivity.class);
                ArrayList<ShowItem.Items> items = new ArrayList<>();
                for (int i = 0; i < timeLine.photos.size(); i++) {
                    ShowItem.Items it = new ShowItem.Items();
                    it.src = timeLine.photos.get(i).url;
                    items.add(it);
                }
                ShowItem tempItemShow = new ShowItem();
                tempItemShow.items = items;
                intt.putExtra("allPage", tempItemShow);
                intt.putExtra("index", position);
                intt.putExtra("showShare", false);
                intt.putExtra("showMove", false);
                intt.putExtra("showSave", false);
                intt.putExtra("showKill", false);
                context.startActivity(intt);
            }
        });

        holder.like_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        holder.replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //删除
        holder.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up again by its statusid once the delete succeeds.
                showDeleteDlg(timeLine.statusid, position);
            }
        });
        //点赞
        holder.btn_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post with a null or empty statusid is ignored, because both the network task
                // and the later lookup need that id.
                if(null != timeLine.statusid && !timeLine.statusid.equals("")){
                    zanTimeLineCover(timeLine.statusid, holder.zan_layer, position);
                }
            }
        });
        //评论
        holder.btn_discurss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action layer closes even when the comment is not passed on.
                holder.zan_layer.setVisibility(View.GONE);
                if(null != timeLine.statusid && !timeLine.statusid.equals("")){
                    if(listener != null) {
                        listener.discuss(timeLine.statusid, timeLine);
                    }
                }
            }
        });

        //显示或隐藏点赞评论层
        holder.button_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideLayout(holder.zan_layer);
            }
        });	
    }

    /**
     * Every view's state is set on both branches because the row may be recycled from a post with
     * different content.
     */
    private void initData(WorkCollHolder holder, TimeLine timeLine) {
        if (timeLine.photos != null) {
            photosAdapter = new PhotosAdapter(context, timeLine.photos);
            holder.myGridView.setAdapter(photosAdapter);
            holder.myGridView.setVisibility(View.VISIBLE);
        } else {
            // The empty list is stored on the post itself, so later binds and the photo click
            // handler never see null.
            timeLine.photos = new ArrayList<>();
            photosAdapter = new PhotosAdapter(context, timeLine.photos);
            holder.myGridView.setAdapter(photosAdapter);
            holder.myGridView.setVisibility(View.VISIBLE);
            holder.myGridView.setVisibility(View.GONE);
        }
        if (timeLine != null) {
            // The tag carries the post to onClick, which reads the author id from it.
            holder.faceImage.setTag(R.id.faceIcon, timeLine);
            // The default avatar is set first so a recycled row does not show the previous author
            // while the new image loads.
            holder.faceImage.setImageResource(R.drawable.default_avatar);//设置成默认头像
            ImageDisplayUtil.display(holder.faceImage, timeLine.logourl, ImageDisplayUtil.USER_OPTIONS);
            holder.name.setText(timeLine.nickname);
            holder.title.setText(timeLine.text == null ? "" : timeLine.text);
            // Only "1" and "2" set a label; any other value leaves the text unchanged, so a
            // recycled row keeps the previous post's label.
            if(timeLine.source.equals("1")) {
                holder.source_tv.setText("美空展示");
            } else if(timeLine.source.equals("2")) {
                holder.source_tv.setText("工作圈");
            }
            // Cleared first so a missing or unparsable pubtime does not leave the previous row's
            // time on screen.
            holder.time.setText("");
            if(timeLine.pubtime!=null && !timeLine.pubtime.equals("")) {
                try {
                    // pubtime is parsed with Constant.format and shown with Constant.format2. A
                    // parse failure is only logged, and the time text is left empty.
                    Date dt = Constant.format.parse(timeLine.pubtime);
                    holder.time.setText(Constant.format2.format(dt));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            holder.addr.setText(timeLine.addr == null?"":timeLine.addr);
            //赞列表
            if (timeLine.like != null && timeLine.like.size() > 0) {
                likeAdapter = new LikeAdapter(context, timeLine.like);
                holder.like_gridView.setAdapter(likeAdapter);
                holder.like_gridView.setVisibility(View.VISIBLE);
                holder.like_layer.setVisibility(View.VISIBLE);
                holder.discuss_layer.setVisibility(View.VISIBLE);
            } else {
                // Storing an empty list lets the size checks below skip null tests, and a later
                // successful like can be appended to it.
                timeLine.like = new ArrayList<>();
                likeAdapter = new LikeAdapter(context, timeLine.like);
                holder.like_gridView.setAdapter(likeAdapter);
                holder.like_gridView.setVisibility(View.GONE);
                holder.like_layer.setVisibility(View.GONE);
            }
            //评论列表
            if (timeLine.reply != null && timeLine.reply.size() > 0) {
                replyAdapter = new ReplyAdapter(context, timeLine.reply);
                holder.replyListView.setAdapter(replyAdapter);
                holder.replyListView.setVisibility(View.VISIBLE);
                holder.reply_layer.setVisibility(View.VISIBLE);
                holder.discuss_layer.setVisibility(View.VISIBLE);
            } else {
                timeLine.reply = new ArrayList<>();
                replyAdapter = new ReplyAdapter(context, timeLine.reply);
                holder.replyListView.setAdapter(replyAdapter);
                holder.replyListView.setVisibility(View.GONE);
                holder.reply_layer.setVisibility(View.GONE);
            }
            int likeSize = timeLine.like.size();
            int replySize = timeLine.reply.size();
            if(likeSize < 1 && replySize < 1) {
                holder.discuss_layer.setVisibility(View.GONE);
            }
            // The divider appears only when both the like and the reply sections are shown.
            if(likeSize > 0 && replySize > 0) {
                holder.work_coil_like_line.setVisibility(View.VISIBLE);
            } else {
                holder.work_coil_like_line.setVisibility(View.GONE);
            }
        }
    }

    /****
     * 弹出删除提示框
     * @param statusId
     * @param position
     */
    private void showDeleteDlg(final String statusId, final int position) {
        // The dialog can be cancelled, and the negative button has no handler, so only the confirm
        // button starts a delete.
        DialogBuilder dialog = DialogBuilder.warn(context, R.string.delete_workcoil);
        dialog.setMessage(R.string.delete_workcoil_confirm);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delWorkCoil(statusId, position);
            }
        });
        dialog.setCancelable(true);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();	
    }

    /**
     * 删除工作圈
     * @param id
     */
    private void delWorkCoil(final String id, final int postion) {
        // Any exception while the task is set up or started is only printed, and no message is
        // shown to the user.
        try
        {
            // The callback looks the entry up by its statusid when the result arrives.
            AsynNetworkTask myTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface(){
                public void asyncTaskFinishCallback(int retCode,Object contentObj){
                    Log.d("moko", "handleMessage.");
                    handleDelWorkCoilResult(retCode, contentObj, indexOfStatus(id));
                }						
            }, this.context);		
            // The task is given the current user id and the post's statusid, and the operation
            // name selects the delete request.
            myTask.setUser(this.userid);
            myTask.setTimelineid(id);
            myTask.setOperationName(AsynNetworkTask.operName.delTimeLine);
            myTask.execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * A retCode of 1 counts as success, and any other value is reported as failure. A successful
     * delete removes the entry still holding that statusid, which shifts every later entry down by
     * one.
     */
    private void handleDelWorkCoilResult(int retCode, Object contentObj, int position) {
        Log.d("moko", "retCode is "+retCode);
        //success
        if(retCode == 1) {	
            notify = true;
            Toast.makeText(this.context, "删除工作圈成功! retCode is "+retCode, Toast.LENGTH_SHORT).show();
            // A value of -1 means no entry holds that statusid any more, so nothing is removed,
            // but the list is still refreshed.
            if (position >= 0) {
                timeLineList.remove(position);
            }
            notifyDataSetChanged();
        }
        //failed
        else {
            Toast.makeText(this.context, "删除工作圈失败!", Toast.LENGTH_SHORT).show();
        }		
    }

    /**
     * 点赞
     * @param timeLineId
     */
    private void zanTimeLineCover(final String timeLineId, final LinearLayout zanLayout, final int position) {
        try
        {
            // The action layer is hidden as soon as the request starts, before any result comes
            // back.
            zanLayout.setVisibility(View.GONE);
            AsynNetworkTask myTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface(){
                public void asyncTaskFinishCallback(int retCode,Object contentObj){
                    Log.d("moko", "handleMessage.");
                    handleZanTimeLineResult(retCode, contentObj, indexOfStatus(timeLineId));
                }						
            }, this.context);		
            myTask.setUser(this.userid);
            myTask.setTimelineid(timeLineId);
            myTask.setType("1");//1表示点赞
            myTask.setOperationName(AsynNetworkTask.operName.replyTimeLine);
            myTask.execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The new Like is built from the cover and the current user id and appended to the post found
     * by statusid. initData rebuilds the like adapter from that list on the next bind, so a post
     * at index 3 that had 2 likes shows 3 after the refresh.
     */
    private void handleZanTimeLineResult(int retCode, Object contentObj, int position) {
        Log.d("moko", "retCode is "+retCode);
        //success
        if(retCode == 1) {	
            notify = true;
            Toast.makeText(this.context, "点赞成功!", Toast.LENGTH_SHORT).show();
            TimeLine.Like like = new TimeLine.Like();
            like.logourl = cover.logourl;
            like.nickname = cover.nickename;
            like.userid = userid;
            // A null like list is replaced as initData does. The new entry appears after the
            // refresh below.
            if (position >= 0) {
                TimeLine target = timeLineList.get(position);
                if (target.like == null) {
                    target.like = new ArrayList<>();
                }
                target.like.add(like);
            }
            notifyDataSetChanged();
        }
        //failed
        else {
            Toast.makeText(this.context, "点赞失败!", Toast.LENGTH_SHORT).show();
        }				
    }

    /**
     * Scans the list from the start and returns the first index whose statusid matches, or -1 for
     * a null id or no match. Example: with ids a, b, c, "c" gives 2; after "a" is deleted, "c"
     * gives 1.
     */
    private int indexOfStatus(String statusId) {
        for (int i = 0; i < timeLineList.size(); i++) {
            if (statusId != null && statusId.equals(timeLineList.get(i).statusid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any state other than VISIBLE, whether INVISIBLE or GONE, is switched to VISIBLE.
     */
    private void showOrHideLayout(LinearLayout zan_layer) {
        if(zan_layer.getVisibility() == View.VISIBLE) {
            zan_layer.setVisibility(View.GONE);
        } else {
            zan_layer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the looked-up child views of one row so that recycled rows skip findViewById.
     */
    public class WorkCollHolder {
        public ImageView faceImage;// 头像
        public TextView title;// 标题
        public TextView name, source_tv, time, addr, delete_tv;
        public MyGridView myGridView;//九宫格布局，显示内容
        public MyListView replyListView;
        public MyGridView like_gridView;
        public LinearLayout zan_layer;//点赞评论层
        public RelativeLayout reply_layer;
        public RelativeLayout like_layer;
        public LinearLayout discuss_layer;
        public View btn_discurss;//评论
        public View btn_zan;//点赞
        public Button button_like;//显示或隐藏点赞评论层
        public View work_coil_like_line;
    }

    /**
     * Swaps in a new list without calling notifyDataSetChanged, so the caller must refresh the
     * view. Later callbacks search this new list.
     */
    public void setAdapter(List<TimeLine> timelist) {
        this.timeLineList = timelist;
    }

    /**
     * Appends to whatever list is currently held, which is the caller's list, and does not refresh
     * the view.
     */
    public void addAll(List<TimeLine> timelist){
        this.timeLineList.addAll(timelist);
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }
    public Cover getCover() {
        return cover;
    }
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Only the avatar id is handled. The post comes from the tag set in initData, and its author
     * id is passed to MyTimelineActivity as the "userid" extra.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.work_coil_face:
                Intent intent = new Intent(context, MyTimelineActivity.class);
                intent.putExtra("userid", ((TimeLine)v.getTag(R.id.faceIcon)).getAuthorid());
                context.startActivity(intent);
                break;
        }
    }

    /**
     * discuss receives the post's statusid and the post itself from the comment button; like takes
     * the same arguments as zanTimeLineCover.
     */
    public interface DiscussContentListener {
        void discuss(String id, TimeLine timeLine);
        void like(final String timeLineId, final LinearLayout zanLayout, final int position);
    }
}
