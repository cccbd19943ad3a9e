/*
 * Scans external storage on a background thread for jpeg and png images, groups them by parent
 * folder, and shows the files of the folder with the most images in a grid. The scan thread writes
 * the folder list, the counts and mImgDir, then posts to mHandler, which reads mImgDir on the main
 * thread. On confirm, the screen requests one upload token per selected image. Each token reply
 * uploads the next selected image with the Qiniu UploadManager, and uploadIndex carries the
 * position across replies. Each finished upload's URL is then posted to the show endpoint or the
 * work endpoint, depending on currentType.
 */
package com.quaralix.mobilemoko.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AddArtImageAdapter;
import com.quaralix.mobilemoko.bean.ImageFloder;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.QiniuFile;
import com.quaralix.mobilemoko.utils.Token;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// picks photos and uploads them as show images or work images
public class AddArtImageActivity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener {

	private GridView mGirdView;
	private List<String> mImgs;
	private File mImgDir;

	private AddArtImageAdapter mAdapter;

	/**
	 * Sum of the matching file counts over every distinct folder the scan visits.
	 */
	int totalCount = 0;

	private TextView mImageCount;

	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * Largest per-folder image count seen so far; mImgDir is the folder that holds it.
	 */
	private int mPicsSize;

	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * Read from the "index" extra, defaulting to 0; a value equal to ADDSHOW_TYPE sends uploads to
	 * the show endpoint, and any other value sends them to savework.
	 */
	public int currentType = 0;
	/** The next selected image to upload, counted from 0 at each confirm. */
	private int uploadIndex;
	public static final int ADDSHOW_TYPE = 1;
	public static final int ADDSHOW_USERICON_TYPE = 1;

	/**
	 * Created on the main thread, so data2View runs there even though the scan posts from a worker
	 * thread; the message code is not checked.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideDialog();
			// 给相应的view进行数据填充
			data2View();
		}
	};

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_addartimage);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

	}

	// 利用contentProvider扫描手机中的图片，扫描在子线程中进行
	/**
	 * 完成媒体扫描，将图片分目录，并将目录信息保存在列表中
	 */
	private void getImages() {
		// Without mounted storage no scan runs, so mImgDir stays null and confirm finds no
		// adapter.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		showHud("加载中..");

		new Thread(new Runnable() {

			@Override
			public void run() {
				String firstImage = null;

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AddArtImageActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				Log.e("TAG", mCursor.getCount() + "");

				// Rows come sorted by modification date, so each folder's first image is the first
				// of its files the cursor reaches.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					Log.e("TAG", path);
					// 拿到第一张图片的路径
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();

					// 利用一个HashSet防止多次扫描同一个文件夹
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
					}
					// 初始化imageFloder
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// Counting uses a case-sensitive suffix test, so a name ending in ".JPG" is
					// not counted.
					String[] picNames = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					// list returns null when the path cannot be read as a directory, and such a
					// folder is skipped.
					if (picNames == null)
						continue;
					int picSize = picNames.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);

					mImageFloders.add(imageFloder);

					// The strict comparison keeps the earlier folder on a tie: with counts 5, 12
					// and 12, the first folder of 12 wins.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Every entry name in the folder is listed here, without the suffix filter used for
		// counting.
		mImgs = Arrays.asList(mImgDir.list());
		/**
		 * 文件夹的路径和图片的路径分开保存
		 */
		mAdapter = new AddArtImageAdapter(this, mImgs, R.layout.grid_item,
				mImgDir.getAbsolutePath());

		mGirdView.setAdapter(mAdapter);

	}

	public void setChoicePageSize(int size) {
		mImageCount.setText(size + "/9");
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("选择照片");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setText("确定");
		title.getMenuRightText().setVisibility(View.VISIBLE);

		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mImageCount = (TextView) findViewById(R.id.id_total_count);

		// The scan starts only after the grid view is looked up, because data2View sets its
		// adapter.
		getImages();
	}

	private void uploadImageFile() {
		try {
			String userid = preferences.getString("userid", "");

			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
						}
					}, this);

			task.setUser(userid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initData() {
		currentType = getIntent().getIntExtra("index", 0);
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// A first result of "999" marks a server error, whose code in result[1] is mapped to a
		// message.
		if (result[0].equals("999")) {
			Utils.showToast(this,
					HttpParam.getInstance().getError(result[1]));
		} else {

			// The upload flow is: confirm, then fetch a token per chosen file, then upload each file,
			// then post each returned URL to the show or work endpoint. This save reports success
			// only when it returns an empty body.
			if (message.urlTag.equals("/me/moko/weblog/photos")) {
				if (TextUtils.isEmpty(result[1])) {
					Utils.showToast(this, "上传成功");
				}
			} else if (message.urlTag.equals("/upload/token/mbIMAGE/jpg")) {
				try {
					ObjectMapper mObjectMapper = new ObjectMapper();
					Token token = mObjectMapper.readValue(result[1],
							Token.class);
					UploadManager uploadManager = new UploadManager(HttpUtils.uploadConfiguration(this));
					// Each token names one key, so each reply puts the next selected image.
					for(int i =uploadIndex ;i<mAdapter.getAllChoiceImage().size();i++){
					String path = (String) mAdapter.getAllChoiceImage().get(i);
					// uploadIndex moves past this image before the put, so the next token reply
					// starts at the next image; with three images, the replies upload indexes 0, 1
					// and 2 in turn.
					uploadIndex = i + 1;
					System.out.println(path + "1111111111111111111111111111111111111111111111111111111111111");
					// An empty path skips the put but still advances the index and uses up this
					// reply.
					if(!TextUtils.isEmpty(path)) uploadManager.put(path, token.getKey(), token.getToken(),
							
							new UpCompletionHandler() {

								@Override
								public void complete(String key,
										ResponseInfo info, JSONObject response) {
									// A null response means the upload gave no body, and nothing
									// is saved for it.
									if (response != null) {
										ObjectMapper mObjectMapper = new ObjectMapper();
										try {
											QiniuFile qiniuFile = mObjectMapper
													.readValue(response
															.toString(),
															QiniuFile.class);
											Utils.logs(getClass(),
													qiniuFile.getKey()
															+ " | "
															+ qiniuFile.getUrl());
											if(currentType == ADDSHOW_TYPE){
											saveUserShowImage(qiniuFile.getUrl());}else{
											saveUserWrokImg(qiniuFile.getUrl());	
											}
										} catch (JsonParseException e) {
											e.printStackTrace();
										} catch (JsonMappingException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}, null);
					// Leaves the loop after one image, because the token only covers one key.
					break;
				}} catch (JsonParseException e) {
					e.printStackTrace();
					Utils.showToast(this, "上传失败");
				} catch (JsonMappingException e) {
					e.printStackTrace();
					Utils.showToast(this, "上传失败");
				} catch (IOException e) {
					e.printStackTrace();
					Utils.showToast(this, "上传失败");
				}
			}

		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

	private void saveUserShowImage(String url) {
		try {
			JSONObject obj = new JSONObject();
			// Each show image is posted on its own, with the gallery id fixed at 1.
			obj.put("galleryid", 1);
			obj.put("photo", url);
			HttpUtils.doMethodAsyn(this, "POST", "/me/moko/weblog/photos",
					obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveUserWrokImg(String url) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 1);
			obj.put("large", url);
			// The body has the form {"gallery":[{"type":1,"large":url}]}, with one entry per
			// upload.
			JSONArray arr = new JSONArray();
			arr.put(obj);
			JSONObject rootObj = new JSONObject();
			rootObj.put("gallery", arr);
			HttpUtils.doMethodAsyn(this, "POST", "/me/savework",
					rootObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
				// The adapter is null when the scan found no folder, so the check guards both
				// cases.
				if(mAdapter == null || mAdapter.getAllChoiceImage().isEmpty()){
					Utils.showToast(this, "请选择要上传的照片");
				}else{
			// One token per selected image; each arrives in netWorkSuccess under this same path as
			// urlTag.
			uploadIndex = 0;
			// The requests go out together; whichever reply comes first uploads the image at
			// uploadIndex, not the one that asked for it.
			for (int i = 0; i < mAdapter.getAllChoiceImage().size(); i++)
				HttpUtils.doMethodAsyn(this, "GET", "/upload/token/mbIMAGE/jpg");}
			break;

		default:
			break;
		}

	}

}
