/*
 * Each cell's key is the folder path, "/" and the file name; the cell shows that file through
 * ImageManager2 as a 100 x 100 picture and ticks its CheckBox when the key is in mSelectedImage. A
 * tap adds or removes the key and reports the new count. The constructor reports the count at
 * once, so the context must be an AddArtImageActivity, or the cast fails.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.AddArtImageActivity;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid over the file names of one folder. A tap on a cell selects or deselects that file, up to
 * nine; each change shows the count through AddArtImageActivity.setChoicePageSize.
 */
public class AddArtImageAdapter extends BaseAdapter {

	/**
	 * Limit of picked files; a tap past it shows a toast and leaves the list and the count as they
	 * are.
	 */
	private static final int MAX_CHOICE = 9;

	private Context context;
	private List<String> mDatas;
	private int itemLayoutId;
	private String mDirPath;
	/**
	 * Full paths (folder path + "/" + file name) in the order they were picked.
	 */
	private List<String> mSelectedImage = new ArrayList<String>();

	public AddArtImageAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		this.context = context;
		this.mDatas = mDatas;
		this.itemLayoutId = itemLayoutId;
		this.mDirPath = dirPath;
		showChoiceSize();
	}

	/**
	 * Returns the live list, not a copy, so later taps change what the caller holds.
	 */
	public List getAllChoiceImage() {
		return mSelectedImage;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
			holder.select = (CheckBox) convertView.findViewById(R.id.id_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The key stored in the selection: with dirPath "/sdcard/DCIM" and name "a.jpg" it is
		// "/sdcard/DCIM/a.jpg".
		final String path = mDirPath + "/" + mDatas.get(position);
		ImageManager2.from(context).displayImage(holder.image, path, R.drawable.anzhuojiazai, 100, 100);
		// Set on every bind, since a recycled view keeps the tick of the cell it showed before.
		holder.select.setChecked(mSelectedImage.contains(path));
		// A new listener is set on every bind, so a recycled cell always toggles the key of its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
					holder.select.setChecked(false);
				} else if (mSelectedImage.size() >= MAX_CHOICE) {
					Utils.showToast(context, "最多只能选择" + MAX_CHOICE + "张照片");
					// Returns before showChoiceSize, as nothing changed.
					return;
				} else {
					mSelectedImage.add(path);
					holder.select.setChecked(true);
				}
				showChoiceSize();
			}
		});
		return convertView;
	}

	/**
	 * Casts the context given to the constructor, so this works only while that context is an
	 * AddArtImageActivity.
	 */
	private void showChoiceSize() {
		((AddArtImageActivity) context).setChoicePageSize(mSelectedImage.size());
	}

	private class ViewHolder {
		ImageView image;
		CheckBox select;
	}
}
