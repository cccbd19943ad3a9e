/*
 * Lets the user pick pictures of one folder from a grid. onCreate reads the extras into list (what
 * the grid shows) and dataList (what is picked). PictureAdapter reads both on every bind, so a tap
 * only changes dataList; showCount and notifyDataSetChanged then redraw the button text and the
 * check marks. back packs a list under "dataList" as the result and closes.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AlbumListAdapter;
import com.quaralix.mobilemoko.util.ImageManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one phone folder, to pick from. Started by AlbumListActivity with "path" (the
 * folder key), "list" (every picture path in it), "dataList" (the pictures picked so far, from
 * any folder) and "isOne". Picks are added to or removed from dataList, up to MAX_PICK in all;
 * "完成" hands the whole dataList back with RESULT_OK. With isOne a single tap picks that picture
 * alone and returns at once. Leaving any other way returns nothing.
 */
public class AlbumActivity extends ActivitySupport {
	/**
	 * The picking screens keep at most 9 pictures.
	 */
	private static final int MAX_PICK = 9;

	private GridView gridView;
	private Button finishButton;
	private ArrayList<String> dataList;
	private List<String> list;
	private boolean isOne;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		Intent intent = getIntent();
		isOne = intent.getBooleanExtra("isOne", false);
		// Picks from other folders arrive here too, so the MAX_PICK limit counts across folders; a
		// missing extra starts with no picks.
		dataList = (ArrayList<String>) intent.getSerializableExtra("dataList");
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
		list = (List<String>) intent.getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<String>();
		}
		String path = intent.getStringExtra("path");

		TextView title = (TextView) findViewById(R.id.album_title);
		// The title is the folder name derived from the path key; without a path it stays empty.
		title.setText(path == null ? "" : AlbumListAdapter.folderName(path));
		findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED, so taps made here
				// are dropped.
				finish();
			}
		});
		finishButton = (Button) findViewById(R.id.album_finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(dataList);
			}
		});
		if (isOne) {
			finishButton.setVisibility(View.GONE);
		}
		// Must run after finishButton is found, as showCount writes its text.
		showCount();

		gridView = (GridView) findViewById(R.id.album_grid);
		final PictureAdapter adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String picture = list.get(position);
				if (isOne) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(picture);
					back(one);
					return;
				}
				// A tap toggles the picture: with 9 picked, tapping a picked one drops the count
				// to 8, while tapping a new one only shows the limit toast and leaves the list and
				// the grid unchanged.
				if (dataList.contains(picture)) {
					dataList.remove(picture);
				} else if (dataList.size() < MAX_PICK) {
					dataList.add(picture);
				} else {
					showToast(getString(R.string.album_max_pick, MAX_PICK));
					return;
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showCount() {
		// The format gets the pick count and the limit, e.g. 3 and 9 after three picks.
		finishButton.setText(getString(R.string.album_finish_count, dataList.size(), MAX_PICK));
	}

	private void back(ArrayList<String> picked) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the picks back under the same "dataList" key it sent them in.
		bundle.putStringArrayList("dataList", picked);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class PictureAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_grid_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.album_image);
				holder.check = (CheckBox) convertView.findViewById(R.id.album_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String picture = list.get(position);
			ImageManager2.from(AlbumActivity.this).displayImage(holder.image, picture,
					R.drawable.anzhuojiazai, 100, 100);
			// Recycled rows keep the old check state, so it is set again from dataList on every
			// bind.
			holder.check.setChecked(dataList.contains(picture));
			// In single-pick mode there is no check box, since a tap returns at once.
			holder.check.setVisibility(isOne ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView image;
		CheckBox check;
	}
}
