/*
 * Reads every image path from the external media store on a background thread and groups the paths
 * by the folder that holds them. The grouped map is posted to the main-thread handler, which
 * builds one Album row per folder and fills the list. Tapping a row opens AlbumActivity with that
 * folder's paths, plus the dataList and isOne values this screen was launched with. When
 * AlbumActivity returns RESULT_OK, its dataList becomes this screen's result and the screen
 * closes. init must run before the thread starts, because the handler uses albumList, dataList and
 * isOne.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AlbumListAdapter;
import com.quaralix.mobilemoko.model.Album;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumListActivity extends ActivitySupport {

    private ListView albumList;
    private TextView cancle_button;
    /**
     * Replaced in init by the "dataList" extra, then passed unchanged to AlbumActivity on every
     * row tap.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private boolean isOne = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_layout);
        init();
        new Thread() {
            @Override
            public void run() {
                HashMap<String, List<String>> allMap = getAllPic();
                // When the device has no images, no message is sent, so the list never gets an
                // adapter and stays empty.
                if (!allMap.isEmpty()) {
                    Message msg = handler.obtainMessage();
                    msg.obj = allMap;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void init() {
        cancle_button = (TextView) findViewById(R.id.cancle_button);
        cancle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        albumList = (ListView) findViewById(R.id.albumList);
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras holding a serializable "dataList".
        dataList = (ArrayList<String>) bundle.getSerializable("dataList");
        isOne = bundle.getBoolean("isOne", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any other result code leaves this screen open. The request code is not checked, so every
        // RESULT_OK reply is forwarded.
        if (resultCode == RESULT_OK) {
            // The list is read with getSerializable and stored again with putStringArrayList under
            // the same key, so the caller can read it either way.
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
            Intent intent = new Intent();
            Bundle sbundle = new Bundle();
            sbundle.putStringArrayList("dataList", tDataList);
            intent.putExtras(sbundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 我的相册数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Rows follow the map's insertion order: the order in which the cursor first returned
            // an image from each folder.
            final List<Album> list = new ArrayList<>();
            final LinkedHashMap<String, List<String>> map = (LinkedHashMap<String, List<String>>) msg.obj;
            Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = it.next();
                // The key is the folder path with its trailing separator. For example,
                // "/sdcard/DCIM/a.jpg" gives name "/sdcard/DCIM/", cover "/sdcard/DCIM/a.jpg" and
                // count "1". get(0) cannot fail, because each folder's list is created with one
                // path in it.
                com.quaralix.mobilemoko.model.Album album = new com.quaralix.mobilemoko.model.Album(entry.getKey(), entry.getValue().get(0), String.valueOf(entry.getValue().size()));
                list.add(album);
            }
            AlbumListAdapter albumAdapter = new AlbumListAdapter(AlbumListActivity.this, list);
            albumList.setAdapter(albumAdapter);
            albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AlbumListActivity.this, AlbumActivity.class);
                    intent.putExtra("isOne", isOne);
                    intent.putExtra("dataList", dataList);
                    // "path" is the folder key, and "list" is that folder's paths, looked up in
                    // the same map by the same key.
                    intent.putExtra("path", list.get(position).getName());
                    intent.putExtra("list", (Serializable) map.get(list.get(position).getName()));
                    startActivityForResult(intent, 123);
                }
            });
        }
    };

    /**
     * 读取所有图片,按所在文件夹分组
     */
    private HashMap<String, List<String>> getAllPic() {
        LinkedHashMap<String, List<String>> pathMap = new LinkedHashMap<>();
        // Only the DATA column is requested, so column 0 of each row is the image's file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Keeps everything up to and including the last separator. A path with no separator
            // gives lastIndexOf -1, so substring(0, 0) is "" and the path joins a group keyed by
            // the empty string.
            String partPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
            // 按所在文件夹路径分组
            if (pathMap.get(partPath) == null) {
                List<String> list = new ArrayList<String>();
                list.add(path);
                pathMap.put(partPath, list);
            } else {
                pathMap.get(partPath).add(path);
            }
        }
        cursor.close();
        return pathMap;
    }

}
