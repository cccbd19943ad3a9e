/*
 * Shows a pick list of whole-number values for one body measurement and returns the tapped value
 * to the caller. onCreate reads the title, the current value ("content") and a "type" code from
 * the launching intent. It builds every candidate list in initData, then initAdapter picks one
 * list by type. A row tap puts that row's string into the result intent under "content", sets
 * RESULT_OK and closes the screen.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.SelectAdapter;
import com.quaralix.mobilemoko.view.TitleBar;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SelectListActivity extends ActivitySupport implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private ListView lv_list;
	private List<String> heightList;
	private List<String> weightList;
	private List<String> chestList;
	private List<String> waistList;
	private List<String> hipList;
	private List<String> shoeList;
	private List<String> defaultList;
	private String titleName = "";
	private String content;
	private SelectAdapter adapter;
	private int type;
	public static final int HEIGHT_TYPE = 1;
	public static final int WEIGHT_TYPE = 2;
	public static final int CHEST_TYPE = 3;
	public static final int WAIST_TYPE = 4;
	public static final int HIP_TYPE = 5;
	public static final int SHOE_TYPE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_citylist);
		// Must run before initAdapter, which reads these lists and would otherwise hand null lists
		// to the adapter.
		initData();
		titleName = getIntent().getStringExtra("titleName");
		content = getIntent().getStringExtra("content");
		// Defaults to -1 when the caller passes no type, which initAdapter sends to the empty
		// default list.
		type = getIntent().getIntExtra("type", -1);
		Log.i("aaaaaaaaaaa", titleName);
		Log.i("aaaaaaaaaaa", content);
		Log.i("aaaaaaaaaaa", "" + type);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		// Falls back to "未知" when the caller supplies no title.
		title.getTitleView().setText(titleName != null ? titleName : "未知");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("确定");
		title.getMenuRight().setOnClickListener(this);

		// Relies on type and content read above, so it cannot move ahead of the intent reads.
		initAdapter();

		lv_list = (ListView) this.findViewById(R.id.ls_listView);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
	}

	@Override
	public void initData()
	{
		heightList = new ArrayList<String>();
		// Bounds are inclusive and stored as strings, e.g. 160..190 gives 31 entries from "160" to
		// "190".
		for (int i = 160; i <= 190; i++)
		{
			heightList.add("" + i);
		}
		weightList = new ArrayList<String>();
		for (int i = 40; i <= 80; i++)
		{
			weightList.add("" + i);
		}
		chestList = new ArrayList<String>();
		for (int i = 75; i <= 120; i++)
		{
			chestList.add("" + i);
		}
		waistList = new ArrayList<String>();
		for (int i = 50; i <= 90; i++)
		{
			waistList.add("" + i);
		}
		hipList = new ArrayList<String>();
		for (int i = 70; i <= 110; i++)
		{
			hipList.add("" + i);
		}
		shoeList = new ArrayList<String>();
		for (int i = 34; i <= 50; i++)
		{
			shoeList.add("" + i);
		}
		// Stays empty and backs the adapter for unrecognised types.
		defaultList = new ArrayList<String>();
	}

	private void initAdapter()
	{
		// Each of the six type constants selects its own value list; content is passed through
		// unchanged to the adapter.
		switch (type)
		{
		case HEIGHT_TYPE:
			adapter = new SelectAdapter(this, heightList, content);
			break;

		case WEIGHT_TYPE:
			adapter = new SelectAdapter(this, weightList, content);
			break;
		case CHEST_TYPE:
			adapter = new SelectAdapter(this, chestList, content);
			break;
		case WAIST_TYPE:
			adapter = new SelectAdapter(this, waistList, content);
			break;
		case HIP_TYPE:
			adapter = new SelectAdapter(this, hipList, content);
			break;
		case SHOE_TYPE:
			adapter = new SelectAdapter(this, shoeList, content);
			break;
		default:
			// Any type outside 1–6, including the -1 default, shows a list with no rows, so no
			// item can be tapped.
			adapter = new SelectAdapter(context, defaultList, content);
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the id tv_titls_left closes the screen; clicks from any other view id are ignored
		// here.
		switch (v.getId())
		{
		case R.id.tv_titls_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, ModelCardActivity.class);
		// The row string is returned as is, e.g. position 0 of the height list yields "160".
		String item = (String) adapter.getItem(position);
		intent.putExtra("content", item);
		// The intent only carries data back through setResult; naming ModelCardActivity does not
		// start that screen.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
