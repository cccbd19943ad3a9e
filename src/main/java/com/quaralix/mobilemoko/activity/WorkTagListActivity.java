/*
 * Keeps a list of work tags as one comma-joined string in preferences under "tag", shows it in a
 * list, and lets the user add, edit, delete and return the tags. initContentView parses the stored
 * string into allItem for the adapter. Before opening AddWorkTagActivity with request code 10,
 * each edit path calls saveData to write allItem back, and onActivityResult rereads preferences
 * when that screen returns. recordStr caches the last string read or written, and the confirm
 * button parses it again to hand the list back with result code 11.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.WorkTagAdapter;
import com.quaralix.mobilemoko.bean.WorkTagItem;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class WorkTagListActivity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private WorkTagAdapter _adapter;
	private ListView tagList = null;
	private ArrayList<WorkTagItem> allItem = new ArrayList<WorkTagItem>();
	/**
	 * Preferences key for the serialized tag list; getAllRecord reads what saveData writes under
	 * it.
	 */
	private final String RECORD_TAG = "tag";
	/**
	 * Last serialized form read from or written to preferences; the confirm button rebuilds its
	 * result from this, not from allItem.
	 */
	String recordStr;

	public void initContentView() {
		this.setContentView(R.layout.fragment_worktaglist);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("工作标签");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("确定");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);

		tagList = (ListView) findViewById(R.id.ls_listView);
		tagList.setOnItemClickListener(this);
		tagList.setOnItemLongClickListener(this);

		_adapter = new WorkTagAdapter(this);
		// 初始化工作标签数据
		recordStr = PreferencesUtils.getString(this, RECORD_TAG);
		allItem = getAllRecord(recordStr);
		_adapter.setAllItem(allItem);
		tagList.setAdapter(_adapter);
		findViewById(R.id.tv_addWorkTag).setOnClickListener(this);

	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {

	}

	/**
	 * 还原工作标签数据
	 */
	private ArrayList<WorkTagItem> getAllRecord(String data) {
		ArrayList<WorkTagItem> allValue = null;
		// Returns null, not an empty list, for null, empty or all-whitespace input, and saveData
		// treats a null allItem as nothing to save.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(data.trim())) {
			return allValue;
		}
		allValue = new ArrayList<WorkTagItem>();
		// The lookahead accepts a comma only when four fields follow it, each ending in " | " and
		// holding no comma or bar, which is how the start of a five-field record looks.
		String[] item = data.split(",(?=[^,|]* \\| [^,|]* \\| [^,|]* \\| [^,|]* \\| )");
		for (int i = 0; i < item.length; i++) {
			// split takes a regex, so the bar is escaped to match " | " literally. So "a | b | 1.5"
			// gives [a, b, 1.5], and the fields sit at consecutive indices. Records are split only
			// at a comma that starts a next record, so a remark may hold commas.
			String temp[] = item[i].split(" \\| ");
			WorkTagItem workTag = new WorkTagItem();
			workTag.type = temp[0];
			// A literal "null" field means the value is absent, so the item field keeps its
			// default; for "A | null | 2", type is A, info stays unset and price becomes 2.0.
			if (temp.length > 1 && temp[1] != null && !("null".equals(temp[1]))) {
				workTag.info = temp[1];

			}
			if (temp.length > 2 && temp[2] != null && !("null".equals(temp[2]))) {
				// Float.parseFloat throws NumberFormatException on a non-numeric price, which ends
				// the whole parse.
				workTag.price = Float.parseFloat(temp[2]);
			}
			if (temp.length > 3 && temp[3] != null && !("null".equals(temp[3]))) {
				workTag.p_util = temp[3];

			}
			if (temp.length > 4 && temp[4] != null && !("null".equals(temp[4]))) {
				workTag.remark = temp[4];

			}
			allValue.add(workTag);
		}
		return allValue;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intt = new Intent(this, AddWorkTagActivity.class);
		// Passes the tapped index; saveData runs first so the stored string matches allItem before
		// the other screen opens.
		intt.putExtra("tagValueNo", (int) position);
		saveData();
		this.startOtherViewForCode(intt, 10);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			Intent backIntt = new Intent();
			// Re-parses the cached string, so the returned list is a new ArrayList built from the
			// saved form.
			allItem = getAllRecord(recordStr);
			backIntt.putExtra("tagValue", allItem);
			setResult(11, backIntt);
			finish();

			break;
		case R.id.tv_addWorkTag:
			Intent intt = new Intent(this, AddWorkTagActivity.class);
			saveData();
			this.startOtherViewForCode(intt, 10);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 10:
			// The result intent's contents are not read; the reloaded preference string is what
			// carries the edit back.
			recordStr = PreferencesUtils.getString(this, RECORD_TAG);
			allItem = getAllRecord(recordStr);
			_adapter.setAllItem(allItem);
			_adapter.notifyDataSetChanged();
			saveData();

			break;

		default:
			break;
		}

	}

	/**
	 * 保存工作标签
	 */

	private void saveData() {

		// Nothing is written while allItem is null, so an empty store stays empty.
		if (allItem == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < allItem.size(); i++) {
			sb.append(allItem.get(i).toString());
			sb.append(",");

		}
		String recoVa = sb.toString();
		// Drops the comma appended after the last item, so for two items "X,Y," becomes "X,Y".
		recoVa = recoVa.substring(0, recoVa.length() - 1);
		recordStr = recoVa;

		PreferencesUtils.putString(this, RECORD_TAG, recoVa);

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(WorkTagListActivity.this);
		builder.setTitle("提示");
		builder.setMessage("是否要删除此条数据");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is refused while one or fewer tags remain, so this dialog never empties
				// the list.
				if (allItem.size() <= 1) {
					Utils.showToast(WorkTagListActivity.this, "至少要保留一条工作标签");
				} else {
					allItem.remove(position);
					_adapter.notifyDataSetChanged();
					saveData();
				}
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();

		// True consumes the long press, so the list does not also deliver onItemClick on
		// release.
		return true;
	}

}
