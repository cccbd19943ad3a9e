/*
 * Shows the user's jobs, filtered by one status code, in a pull-to-refresh list and lets the user
 * act on each entry. addLists requests one page of ten entries through AsynNetworkTask. The
 * callback onNetBack parses the JSON reply into WorkInfo objects, and onDataSuccess either
 * replaces or extends the shared list and then refreshes the adapter. The isLoading flag stops a
 * second request from starting while one is running. Row buttons and the appeal link carry their
 * row position as a tag, and onClick turns that back into an entry to open a screen or to send a
 * stop, agree or pay request; when such a request succeeds, the first page is reloaded.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

@SuppressLint("ValidFragment")
public class MyWorksFragment extends BaseFragment implements PullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener, View.OnClickListener{
	// 显示全部
	public static final int STATUS_ALL = 0;
	// 面试
	public static final int STATUS_MIAN_SHI = 2;
	// 合作
	public static final int STATUS_HE_ZUO = 3;
	// 合作中
	public static final int STATUS_GONG_ZUO = 4;
	// 评价
	public static final int STATUS_PING_JIA = 7;
	private PullDownListView mPullDownView;
	private ListView mListView;
	private DataAdapter adapter;// 数据适配器
	private Handler mHandler = new Handler();
	private List<WorkInfo> list;// 数据List
	/**
	 * Set by addLists from !getMore and read when the reply arrives, so a first-page load replaces
	 * the list while a later page appends to it.
	 */
	private boolean isclearList = false;// 数据返回时清空数据
	private boolean hasMore = true;// 是否有多页
	/**
	 * 1-based page number sent with the request; it is reset to 1 on refresh and incremented on
	 * load more.
	 */
	private int nowPage;// 当前页数
	/**
	 * Kept across onCreateView calls so the list and its loaded entries survive the view being
	 * recreated.
	 */
	private View fragmentView;
	private int status;

	public MyWorksFragment(int status){
		this.status = status;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned again.
		if (fragmentView != null) {
             ViewGroup parent = (ViewGroup) fragmentView.getParent();
             if (parent != null) {
                 parent.removeView(fragmentView);
             }
         } else {
        	 fragmentView = inflater.inflate(R.layout.common_refresh_list, null);
         }

		if (mPullDownView == null) {
			mPullDownView =  (PullDownListView) fragmentView.findViewById(R.id.sreach_list);
			mPullDownView.setRefreshListioner(this);
		}
		if (mListView == null) {
			mListView = mPullDownView.mListView;
			mListView.setOnItemClickListener(this);
		}
		if (list == null) {
			list = new ArrayList<WorkInfo>();
		}
		// Cleared so that the guard in addLists does not skip the load below.
		isLoading = false;
		mPullDownView.onRefreshComplete();
		// An empty list starts a first-page load; otherwise the entries already held are shown
		// again without a request.
		if (list.size() <= 0) {
			addLists(false, true);
		} else if (list.size() > 0) {
			if (adapter == null) {
				adapter = new DataAdapter();
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		 return fragmentView;
	}
	/**
	 * Switching to a different status empties the list, redraws it empty and loads page one for
	 * the new filter; passing the current status does nothing. When no adapter exists yet it uses
	 * mListView, so onCreateView must have run first.
	 */
	public void setStatus(int status){
		if(status!=this.status){
			this.status = status;
			if (list == null) {
				list = new ArrayList<WorkInfo>();
			} else {
				list.clear();
			}
			if (adapter == null) {
				adapter = new DataAdapter();
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			isLoading = false;
			addLists(false, true);
		}
	}

	/**
	 * Reads the fragment's list directly, so every change to that list is followed by
	 * notifyDataSetChanged.
	 */
	private class DataAdapter extends BaseAdapter {
		public DataAdapter() {
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup group) {
			SubItem item;
			// A new row is inflated once and its views are cached in a SubItem tag; a recycled row
			// reuses that holder.
			if (v == null) {
				v = (LinearLayout.inflate(getActivity(),
						R.layout.view_my_item, null));
				item = new SubItem();
				item.tv_itemTitle = (TextView) v.findViewById(R.id.tv_itemTitle);
				item.tv_state = (TextView) v.findViewById(R.id.tv_state);
				item.tv_appeal = (TextView) v.findViewById(R.id.tv_appeal);
				item.tv_sendTime = (TextView) v.findViewById(R.id.tv_time);
				item.tv_workTime = (TextView) v.findViewById(R.id.tv_workTime);
				// Saved before any setText, because the text is overwritten later and a recycled
				// row must still find the original pattern.
				item.tv_workTime.setTag(item.tv_workTime.getText().toString());
				item.tv_address = (TextView) v.findViewById(R.id.tv_address);
				item.tv_numpeople = (TextView) v.findViewById(R.id.tv_numpeople);
				item.tv_sex = (TextView) v.findViewById(R.id.tv_sex);
				item.tv_height = (TextView) v.findViewById(R.id.tv_height);
				item.tv_workInfo = (TextView) v.findViewById(R.id.tv_workInfo);
				item.btn_state1 = (Button) v.findViewById(R.id.btn_state1);
				item.btn_state2 = (Button) v.findViewById(R.id.btn_state2);
				v.setTag(item);
			} else {
				item = (SubItem) v.getTag();
			}
			WorkInfo info = list.get(position);
			item.tv_itemTitle.setText(info.title);
			// The view's original text, kept as its tag, is the format pattern, filled with start, end and days.
			String workTime = String.format(item.tv_workTime.getTag().toString(), info.start,info.end,info.days);
			item.tv_workTime.setText(workTime);
			item.tv_sendTime.setText(info.pubtime);
			item.tv_address.setText(info.area);
			
			// A gender of 0 shows 女; any other value shows 男.
			item.tv_sex.setText(info.gender==0?"女":"男");
			String height_begin = info.height_begin; 
			String height_end = info.height_end; 
			String height = null;
			// A bound of "-1" means no limit. If both bounds are unlimited, a single 不限 is shown;
			// if only one is, it appears inside the range, e.g. begin "160" and end "-1" give
			// "160-不限cm".
			if("-1".equals(info.height_begin)){
				height_begin = "不限";
				if("-1".equals(info.height_end)){
					height = "不限";
				}
			}
			if("-1".equals(info.height_end)){
				height_end = "不限";
			}
			if(height == null){
				item.tv_height.setText(height_begin+ "-" + height_end+ "cm");
			}else{
				item.tv_height.setText(height);
			}
			item.tv_numpeople.setText(info.mcount+"人");
			// Both buttons and the state text are reset first, because a recycled row may still
			// show another entry's state.
			item.btn_state1.setVisibility(View.INVISIBLE);
			item.btn_state2.setVisibility(View.INVISIBLE);
			item.tv_state.setText("");
			
			// The branches test status and then flag, in order; a status 1 entry with any flag
			// other than 11 or 16 falls through to 已报名.
			if(info.status == 1 && info.flag == 11 ){//我报名被淘汰
				item.tv_state.setText("未获得面试机会");
			}else if(info.status == 1 && info.flag == 16){//中止报名
				item.tv_state.setText("中止报名");
				item.btn_state1.setText("中止报名");
			}else if(info.status == 1  ){//已报名
				item.tv_state.setText("已报名");
			}else if(info.status == 2 && info.flag == 12 ){//待面试
				item.tv_state.setText("待面试");
			}else if(info.status == 2  && info.flag == 21){//面试未通过
				item.tv_state.setText("面试未通过");
			}else if(info.status == 2  && info.flag == 23){//面试取消
				item.tv_state.setText("面试取消");
			}else if(info.status == 3 && info.flag==22){//我面试通过   待合作
				item.tv_state.setText("待合作");
				item.btn_state1.setText("取消合作");
				item.btn_state2.setText("同意合作");
				item.btn_state1.setVisibility(View.VISIBLE);
				item.btn_state2.setVisibility(View.VISIBLE);
			}else if(info.status == 3 && info.flag ==31){//甲方中止合作
				item.tv_state.setText("甲方中止合作");
			}else if(info.status == 3 && info.flag ==36){//乙方中止合作
				item.tv_state.setText("乙方中止合作");
			}else if(info.status == 4 ){//合作中
				item.tv_state.setText("合作中");
				item.btn_state2.setText("申请付款");
				item.btn_state2.setVisibility(View.VISIBLE);
			}else if(info.status == 5){//已申请付款
				item.tv_state.setText("已申请付款");
				item.btn_state2.setVisibility(View.INVISIBLE);
			}else if(info.status == 6){//投诉处理中
				item.tv_state.setText("投诉处理中");
			}else if(info.status == 7 ){//合作完成
				item.tv_state.setText("合作完成");
				if(!TextUtils.isEmpty(info.assess)){
					item.btn_state1.setText("查看评价");
					item.btn_state1.setVisibility(View.VISIBLE);
				}
				if(TextUtils.isEmpty(info.myassess)){
					item.btn_state2.setText("评价对方");
					item.btn_state2.setVisibility(View.VISIBLE);
				}
			}
			
			// The row position is stored as the tag so that onClick can look the entry up through
			// getPostionData.
			item.btn_state1.setTag(position);
			item.btn_state1.setOnClickListener(MyWorksFragment.this);
			
			item.btn_state2.setTag(position);
			item.btn_state2.setOnClickListener(MyWorksFragment.this);
			
			item.tv_appeal.setTag(position);
			item.tv_appeal.setOnClickListener(MyWorksFragment.this);
			return v;
		}
	}

	//重新获取数据，更新界面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code that returns RESULT_OK reloads page one.
		if(resultCode == Activity.RESULT_OK){
			addLists(false, true);
		}
	}
	
	public void addLists(boolean getMore, boolean isRefresh) {
		// Only one list request runs at a time; a call made while loading is dropped, not queued.
		if (isLoading) {
			return;
		}
		hasMore = true;
		isLoading = true;
		// Example: a refresh sets nowPage to 1 and marks the list for clearing, while a load more
		// from page 2 requests page 3 and appends.
		isclearList = !getMore;
		if (getMore) {
			nowPage++;
		} else {
			nowPage = 1;
			showDialog("正在加载...", true);
		}
		try {
			AsynNetworkTask mytask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int successTag,
								Object value) {
							onNetBack(successTag, value);
						}
					}, getActivity());
			// The page size of 10 matches the check in onDataSuccess that treats a full page as a
			// sign that more data exists.
			mytask.setPer_page("10");
			mytask.setNeedDetail("1");
			mytask.setStatus(""+status);
			mytask.setPage("" + nowPage);// 请求page页的数据
			mytask.setShowDialog(false);
			mytask.setOperationName(AsynNetworkTask.operName.myWorks);// 获取我的工作列表
			mytask.execute();
		} catch (Exception e) {
			// If building or starting the task throws, an empty failure result is passed on so
			// that isLoading is reset and the dialog is closed.
			onNetBack(0, null);
		}
	}
	
	private void onNetBack(int successTag, Object value) {
		List<WorkInfo> newList = new ArrayList<WorkInfo>();
		// successTag 1 marks success. Any other tag, a null value, or JSON that fails to parse
		// leaves newList empty, and that empty list still goes through onDataSuccess.
		if (successTag == 1) {
			if (value != null) {
				try{
					ObjectMapper md = new ObjectMapper();
					newList = md.readValue(value.toString(), new TypeReference<ArrayList<WorkInfo>>() {});
				}catch(Exception e){
					
				}
			}
		}
		onDataSuccess(newList);
	}
	
	private void onDataSuccess(List<WorkInfo> newList) {
		// Clearing happens only here, after the reply arrives, so a refresh keeps the old entries
		// on screen until new data comes in; an empty or failed refresh still leaves the list
		// empty.
		if (isclearList) {
			list.clear();
		}
		if (newList != null && newList.size() > 0) {
			list.addAll(newList);
			// Example: 10 entries returned means another page may exist, while 7 means this was
			// the last page, so load more is turned off.
			hasMore = newList.size() >= 10;
		} else {
			hasMore = false;
		}

		mPullDownView.onRefreshComplete();
		mPullDownView.setMore(hasMore);
		if (adapter == null) {
			adapter = new DataAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		// Reset last, after the adapter is updated, so that the next addLists call is accepted.
		isLoading = false;
		cancelDialog();
	}
	
	@Override
	public void onRefresh() {
		// Posted with zero delay so the load runs on a later pass of the main thread's message
		// loop rather than inside the pull view's callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hasMore = true;
				addLists(false, true);
			}
		}, 0);
	}
	
	@Override
	public void onLoadMore() {
		// Skipped once a short or empty page has set hasMore to false; a refresh turns it back on.
		if (hasMore) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addLists(true, true);
				}
			}, 0);
		}
	}
	
	class SubItem {
		TextView tv_itemTitle;
		TextView tv_appeal;
		TextView tv_state;
		TextView tv_sendTime;
		TextView tv_workTime;
		TextView tv_address;
		TextView tv_numpeople;
		TextView tv_sex;
		TextView tv_height;
		TextView tv_workInfo;
		Button btn_state1;
		Button btn_state2;
	}

	/**
	 * 点击 进入详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List view positions are one ahead of list indexes: position 0 maps to no entry and
		// position 1 maps to index 0.
		if(position > 0 && position <= list.size()){
			Intent intt = new Intent(getActivity(), WorkInfoActivity.class);
			intt.putExtra("item", list.get(position-1).id);
			intt.putExtra("type", list.get(position-1).type);
			startActivity(intt);
		}
	}


	
	/**
	 * Turns a clicked view's tag back into its entry; a missing, non-numeric or out-of-range tag
	 * returns null, for example after the list has shrunk.
	 */
	private WorkInfo getPostionData(View v){
		int postion = -1;
		if(v!=null && v.getTag()!=null &&v.getTag().toString().trim().length()>0){
			try{
				postion = Integer.parseInt(v.getTag().toString());
				
			}catch(Exception e){
				
			}
		}
		if(postion >=0 && postion <list.size()&&list.get(postion)!=null){
			return list.get(postion); 
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		WorkInfo info = getPostionData(v); 
		if(info == null){
			return;
		}
		Intent intt;
		// The same status and flag checks as in getView decide what each button does, so the two
		// places must be changed together.
		switch (v.getId()) {
		case R.id.tv_appeal://申诉
			intt = new Intent(getActivity(), WorkAppealActivity.class);
			intt.putExtra("workid", info.id);
			getActivity().startActivity(intt);
			break;
		case R.id.btn_state1://取消合作/查看评价
			if(info.status == 7){//合作完成   查看评价
				intt = new Intent(getActivity(), CheckAssessActivity.class);
				intt.putExtra("workid", info.id);
				intt.putExtra("title", info.title);
				intt.putExtra("workInfo", info.desc);
				intt.putExtra("assess", info.assess);
				intt.putExtra("assessLevel", info.assessLevel);
				getActivity().startActivity(intt);
			}else if(info.status == 3 && info.flag==22){
//				取消合作
				stopWork(info.id);
			}
			break;
		case R.id.btn_state2://同意合作/评价对方/申请付款
			if(info.status == 7){//合作完成   可以评价
				intt = new Intent(getActivity(), AssessOtherActivity.class);
				intt.putExtra("workid", info.id);
				intt.putExtra("title", info.title);
				intt.putExtra("workInfo", info.desc);
				getActivity().startActivityForResult(intt, 1006);
			}else if(info.status == 3 && info.flag==22){
//				同意合作
				agreeWork(info.id);
			}else if(info.status == 4){//合作中--申请付款
				payWork(info.id);
			}
			break;
		default:
			break;
		}
	}
	
	//中止工作
	private void stopWork(long workid) {
		// stopWork, agreeWork and payWork build the same request with the work id and differ only
		// in the operation and the success message; the task shows its own progress dialog.
		try {
			AsynNetworkTask mytask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int successTag,
								Object value) {
							commonNetBack(successTag, "中止合作成功");
						}
					}, getActivity());
			mytask.setText("");
			mytask.setWorkId(workid+"");
			mytask.setShowDialog(true);
			mytask.setOperationName(AsynNetworkTask.operName.stopWork);
			mytask.execute();
		} catch (Exception e) {
			commonNetBack(0,"");
		}
	}
	
	//待合作  则可同意合作
	private void agreeWork(long workid) {
		try {
			AsynNetworkTask mytask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int successTag,
								Object value) {
							commonNetBack(successTag, "");
						}
					}, getActivity());
			mytask.setText("");
			mytask.setWorkId(workid+"");
			mytask.setShowDialog(true);
			mytask.setOperationName(AsynNetworkTask.operName.agreeWork);
			mytask.execute();
		} catch (Exception e) {
			commonNetBack(0,"");
		}
	}
	
	//合作中  则可申请付款
	private void payWork(long workid) {
		try {
			AsynNetworkTask mytask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int successTag,
								Object value) {
							commonNetBack(successTag, "申请成功");
						}
					}, getActivity());
			mytask.setText("");
			mytask.setWorkId(workid+"");
			mytask.setShowDialog(true);
			mytask.setOperationName(AsynNetworkTask.operName.payWork);
			mytask.execute();
		} catch (Exception e) {
			commonNetBack(0,"");
		}
	}

	
	//中止合作、同意合作、申请付款的结果
	private void commonNetBack(int sucessTag, String msg) {
		// On success the first page is reloaded to show the new state; an empty message, which
		// agreeWork passes, shows no toast. Any failure, including one thrown while starting the
		// task, shows the toast 操作失败.
		if (sucessTag == 1) {
			if (msg != null && msg.trim().length() > 0) {
				toast(msg);
			}
			addLists(false, true);
		} else {
			toast("操作失败");
		}
	}
}
