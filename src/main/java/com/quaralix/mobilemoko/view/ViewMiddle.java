package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Job type panel of the job list; 不限 (empty id) lists every type. The ids are the ones the home
 * screen's four type icons preset (imageTypeKey).
 */
public class ViewMiddle extends RelativeLayout {
	private final String[] items = { "不限", "平面拍摄", "影视表演", "网络宣传", "会展活动" };
	private final String[] itemIds = { "", "1", "22", "30", "14" };
	private String jobType = "";
	private String showText = "工作类型";
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String showText, String typeid);
	}

	public ViewMiddle(Context context) {
		super(context);
		init(context);
	}

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMiddle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				jobType = itemIds[position];
				showText = position == 0 ? "工作类型" : items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showText, jobType);
				}
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showText;
	}

	/**
	 * Selects the type with this id (null or an unknown id keeps it as given, shown as 工作类型).
	 */
	public void setJobType(String jobType) {
		this.jobType = jobType == null ? "" : jobType;
		showText = "工作类型";
		for (int i = 1; i < itemIds.length; i++) {
			if (itemIds[i].equals(this.jobType)) {
				showText = items[i];
			}
		}
	}

	public String getJobType() {
		return jobType;
	}
}
