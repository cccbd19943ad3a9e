/*
 * Each row keeps its views in a ViewHolder tag. It takes its name from the Album's key through
 * folderName and formats the count with the album_count string resource. It loads the cover
 * through ImageManager2 at 100 x 100, passing R.drawable.anzhuojiazai. The list is held by
 * reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.Album;
import com.quaralix.mobilemoko.util.ImageManager2;

import java.io.File;
import java.util.List;

/**
 * Rows of the phone's picture folders: the first picture as cover, the folder's own name and how
 * many pictures it holds.
 */
public class AlbumListAdapter extends BaseAdapter {
	private Context context;
	private List<Album> albums;

	public AlbumListAdapter(Context context, List<Album> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.album_cover);
			holder.name = (TextView) convertView.findViewById(R.id.album_name);
			holder.count = (TextView) convertView.findViewById(R.id.album_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = albums.get(position);
		holder.name.setText(folderName(album.getName()));
		// album_count is a format string and getCount fills its argument, so a folder of 12
		// pictures shows 12 in that string's wording.
		holder.count.setText(context.getString(R.string.album_count, album.getCount()));
		ImageManager2.from(context).displayImage(holder.cover, album.getFirstImagePath(),
				R.drawable.anzhuojiazai, 100, 100);
		return convertView;
	}

	/**
	 * The last part of a folder key: "/sdcard/DCIM/Camera/" gives "Camera".
	 */
	public static String folderName(String key) {
		// key must be non-null, as endsWith is called on it.
		String name = key;
		// A trailing separator is dropped first; otherwise lastIndexOf would find the last
		// character and the name would be empty.
		if (name.endsWith(File.separator)) {
			name = name.substring(0, name.length() - 1);
		}
		// With no separator lastIndexOf gives -1, so the whole key comes back: "Camera" stays
		// "Camera".
		return name.substring(name.lastIndexOf(File.separator) + 1);
	}

	private class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
