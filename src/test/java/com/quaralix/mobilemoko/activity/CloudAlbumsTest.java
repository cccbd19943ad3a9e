package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.cloud.SelectPhotoActivity;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** The cloud albums: list, create, open, add photos, delete and move a photo, pick photos. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumsTest {
	private Context app;
	private String userid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		userid = Accounts.serverUser(Accounts.newMobile());
		Accounts.online(userid, 1);
	}

	/** A small JPEG on the phone, as the album picker returns it. */
	static String picture(Context app, String name) throws Exception {
		File file = new File(app.getCacheDir(), name + System.nanoTime() + ".jpg");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** An album of the user, made on the server as the add-album screen makes it; its id. */
	private String album(String title, String... srcs) throws Exception {
		JSONArray items = new JSONArray();
		for (String s : srcs) {
			items.put(new JSONObject().put("type", "1").put("thumb", s).put("src", s));
		}
		assertEquals("200", HttpUtils.doMethod("POST", "/cloud/gallery", new JSONObject().put("title", title).put("items", items)
				.toString(), "", userid)[0]);
		JSONArray list = new JSONArray(HttpUtils.doMethod("GET", "/cloud/gallery/list", "", "", userid)[1]);
		return list.getJSONObject(list.length() - 1).getString("galleryid");
	}

	private static boolean gridHas(final GridView grid, final int count) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		}, 15000);
	}

	private static boolean finished(final Activity a) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return a.isFinishing();
			}
		}, 20000);
	}

	/** Picks the files as the phone album screen hands them back to the popup's caller. */
	private static void pickFromPhone(Activity a, GetPhotoPick onClick, String... paths) {
		onClick.pick();
		ShadowActivity.IntentForResult req = Accounts.startedForResult(a);
		assertEquals(AlbumListActivity.class.getName(), req.intent.getComponent().getClassName());
		ArrayList<String> list = new ArrayList<String>();
		for (String p : paths) {
			list.add(p);
		}
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("dataList", list));
	}

	interface GetPhotoPick {
		void pick();
	}

	@Test
	public void createAlbumThenItIsListed() throws Exception {
		CloudWorksActivity works = Accounts.open(CloudWorksActivity.class, new Intent(app, CloudWorksActivity.class));
		works.findViewById(R.id.btn_add).performClick();
		ShadowActivity.IntentForResult req = Accounts.startedForResult(works);
		final AddAlbumActivity add = Accounts.open(AddAlbumActivity.class, req.intent);

		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(Accounts.toasted("请输入相册名称"));
		Accounts.type(add, R.id.title, "海边");
		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(Accounts.toasted("请先选择图片"));

		GridView grid = (GridView) add.findViewById(R.id.myGrid);
		grid.performItemClick(null, 0, 0);
		pickFromPhone(add, new GetPhotoPick() {
			@Override
			public void pick() {
				add.onClick(R.id.lPhoto);
			}
		}, picture(app, "a"), picture(app, "b"));
		assertEquals(3, grid.getAdapter().getCount());
		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(finished(add));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		shadowOf(works).receiveResult(req.intent, Activity.RESULT_OK, null);
		GridView albums = (GridView) works.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(albums, 1));
		TextView title = (TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.title);
		assertEquals("海边", title.getText().toString());
		String id = new JSONArray(HttpUtils.doMethod("GET", "/cloud/gallery/list", "", "", userid)[1]).getJSONObject(0)
				.getString("galleryid");
		assertEquals(2, new JSONObject(HttpUtils.doMethod("GET", "/cloud/gallery/" + id, "", "", userid)[1]).getJSONArray("items")
				.length());
	}

	/** Opens the album from the list: the detail screen, with its photos shown. */
	private CloudWorkDetailActivity openAlbum(int photos) throws Exception {
		CloudWorksActivity works = Accounts.open(CloudWorksActivity.class, new Intent(app, CloudWorksActivity.class));
		GridView albums = (GridView) works.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(albums, 1));
		albums.performItemClick(null, 0, 0);
		CloudWorkDetailActivity detail = Accounts.open(CloudWorkDetailActivity.class, Accounts.startedForResult(works).intent);
		assertTrue(gridHas((GridView) detail.findViewById(R.id.picture_gridView), photos));
		return detail;
	}

	/** Taps the photo in the album: the viewer for it. */
	private ImagesActionActivity view(CloudWorkDetailActivity detail, int position) {
		GridView grid = (GridView) detail.findViewById(R.id.picture_gridView);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_image).performClick();
		return Accounts.open(ImagesActionActivity.class, Accounts.startedForResult(detail).intent);
	}

	/** Opens the viewer's menu and presses the button. */
	private static void menu(ImagesActionActivity viewer, int button) {
		viewer.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void addPhotosToAlbumThenDeleteOne() throws Exception {
		album("街拍", "http://img.example/one.jpg");
		final CloudWorkDetailActivity detail = openAlbum(1);
		detail.findViewById(R.id.btn_add).performClick();
		ShadowActivity.IntentForResult req = Accounts.startedForResult(detail);
		final AddAlbumPhotoActivity add = Accounts.open(AddAlbumPhotoActivity.class, req.intent);
		((GridView) add.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		pickFromPhone(add, new GetPhotoPick() {
			@Override
			public void pick() {
				add.onClick(R.id.lPhoto);
			}
		}, picture(app, "c"));
		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(finished(add));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(detail).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(gridHas((GridView) detail.findViewById(R.id.picture_gridView), 2));

		ImagesActionActivity viewer = view(detail, 0);
		menu(viewer, R.id.btn_privatePhoto);
		assertTrue(Accounts.toasted("删除成功!"));
		viewer.findViewById(R.id.tv_left).performClick();
		assertEquals(1, shadowOf(viewer).getResultIntent().getStringArrayListExtra("dataList").size());
		String id = new JSONArray(HttpUtils.doMethod("GET", "/cloud/gallery/list", "", "", userid)[1]).getJSONObject(0)
				.getString("galleryid");
		assertEquals(1, new JSONObject(HttpUtils.doMethod("GET", "/cloud/gallery/" + id, "", "", userid)[1]).getJSONArray("items")
				.length());
	}

	@Test
	public void movePhotoToAnotherAlbum() throws Exception {
		album("室内", "http://img.example/a.jpg", "http://img.example/b.jpg");
		String target = album("外景", "http://img.example/c.jpg");
		CloudWorksActivity works = Accounts.open(CloudWorksActivity.class, new Intent(app, CloudWorksActivity.class));
		GridView albums = (GridView) works.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(albums, 2));
		albums.performItemClick(null, 0, 0);
		CloudWorkDetailActivity detail = Accounts.open(CloudWorkDetailActivity.class, Accounts.startedForResult(works).intent);
		assertTrue(gridHas((GridView) detail.findViewById(R.id.picture_gridView), 2));
		ImagesActionActivity viewer = view(detail, 1);
		menu(viewer, R.id.btn_phonePhoto);
		ShadowActivity.IntentForResult req = Accounts.startedForResult(viewer);
		CloudWorksForMoveActivity move = Accounts.open(CloudWorksForMoveActivity.class, req.intent);
		GridView targets = (GridView) move.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(targets, 2));
		targets.performItemClick(null, 1, 1);
		move.findViewById(R.id.btn_select).performClick();
		assertTrue(Accounts.toasted("移动成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
		assertEquals(2, new JSONObject(HttpUtils.doMethod("GET", "/cloud/gallery/" + target, "", "", userid)[1])
				.getJSONArray("items").length());
		// the same photo again: it is no longer in the first album's place, but the server finds it
		// in the target, and another user's album is refused
		String[] other = HttpUtils.doMethod("PUT", "/cloud/gallery/photos/move", "{\"galleryid\":\"" + target
				+ "\",\"itemid\":\"1\"}", "", "999999");
		assertEquals("999", other[0]);
	}

	@Test
	public void pickPhotosFromCloudAlbums() throws Exception {
		album("样片", "http://img.example/p1.jpg", "http://img.example/p2.jpg", "http://img.example/p3.jpg");
		SelectAlbumActivity albums = Accounts.open(SelectAlbumActivity.class,
				new Intent(app, SelectAlbumActivity.class).putExtra("choice_mode", 2));
		GridView albumGrid = (GridView) albums.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(albumGrid, 1));
		albumGrid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult req = Accounts.startedForResult(albums);
		SelectPhotoActivity photos = Accounts.open(SelectPhotoActivity.class, req.intent);
		GridView grid = (GridView) photos.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(grid, 3));
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		TextView done = (TextView) photos.findViewById(R.id.btn_add);
		assertEquals("完成2/3", done.getText().toString());
		done.performClick();
		Intent picked = shadowOf(photos).getResultIntent();
		shadowOf(albums).receiveResult(req.intent, Activity.RESULT_OK, picked);
		assertTrue(albums.isFinishing());
		ArrayList<String> paths = shadowOf(albums).getResultIntent().getStringArrayListExtra("paths");
		assertEquals("[http://img.example/p1.jpg, http://img.example/p3.jpg]", paths.toString());
	}

	@Test
	public void pickPhotosFromPhoneAlbum() throws Exception {
		final String a = picture(app, "d");
		final String b = picture(app, "e");
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Accounts.QueryOnly() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { a });
				c.addRow(new Object[] { "/sdcard/DCIM/x.jpg" });
				c.addRow(new Object[] { b });
				return c;
			}
		});
		AlbumListActivity folders = Accounts.open(AlbumListActivity.class,
				new Intent(app, AlbumListActivity.class).putStringArrayListExtra("dataList", new ArrayList<String>()));
		final ListView list = (ListView) folders.findViewById(R.id.albumList);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		}, 10000));
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult req = Accounts.startedForResult(folders);
		AlbumActivity pictures = Accounts.open(AlbumActivity.class, req.intent);
		GridView grid = (GridView) pictures.findViewById(R.id.album_grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		pictures.findViewById(R.id.album_finish).performClick();
		shadowOf(folders).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
		assertEquals("[" + b + "]", shadowOf(folders).getResultIntent().getStringArrayListExtra("dataList").toString());
	}

	@Test
	public void tickCloudPhotosForAnUpload() throws Exception {
		album("棚拍", "http://img.example/t1.jpg", "http://img.example/t2.jpg");
		SelectUploadActivity upload = Accounts.open(SelectUploadActivity.class, new Intent(app, SelectUploadActivity.class));
		upload.onClick(R.id.cloudPhoto);
		ShadowActivity.IntentForResult worksReq = Accounts.startedForResult(upload);
		CloudWorksActivity works = Accounts.open(CloudWorksActivity.class, worksReq.intent);
		GridView albums = (GridView) works.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(albums, 1));
		albums.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult detailReq = Accounts.startedForResult(works);
		CloudWorkDetailActivity detail = Accounts.open(CloudWorkDetailActivity.class, detailReq.intent);
		GridView grid = (GridView) detail.findViewById(R.id.picture_gridView);
		assertTrue(gridHas(grid, 2));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_image).performClick();
		TextView done = (TextView) detail.findViewById(R.id.btn_add);
		assertEquals("完成", done.getText().toString());
		done.performClick();
		shadowOf(works).receiveResult(detailReq.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		shadowOf(upload).receiveResult(worksReq.intent, Activity.RESULT_OK, shadowOf(works).getResultIntent());
		GridView picked = (GridView) upload.findViewById(R.id.myGrid);
		assertEquals(2, picked.getAdapter().getCount());
		assertEquals("http://img.example/t2.jpg", picked.getAdapter().getItem(0));
	}

	@Test
	public void meTabOpensAlbumsAndShowsForMembersOnly() throws Exception {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.me).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tabs.findViewById(R.id.ll_icloud).performClick();
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
		app.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit().putInt("isMtb", 1).commit();
		tabs.findViewById(R.id.ll_icloud).performClick();
		assertEquals(CloudWorksActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		tabs.findViewById(R.id.ll_mokoshow).performClick();
		assertEquals(MokoShowActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedUploadsStayPickedForARetry() throws Exception {
		String id = album("夜景", "http://img.example/n.jpg");
		final AddAlbumPhotoActivity add = Accounts.open(AddAlbumPhotoActivity.class,
				new Intent(app, AddAlbumPhotoActivity.class).putExtra("galleryId", id));
		final String gone = new File(app.getCacheDir(), "gone.jpg").getPath();
		GetPhotoPick phone = new GetPhotoPick() {
			@Override
			public void pick() {
				add.onClick(R.id.lPhoto);
			}
		};
		pickFromPhone(add, phone, picture(app, "f"), gone);
		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(Accounts.toasted("这些图片上传失败，请重试！"));
		GridView grid = (GridView) add.findViewById(R.id.myGrid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, new JSONObject(HttpUtils.doMethod("GET", "/cloud/gallery/" + id, "", "", userid)[1]).getJSONArray("items")
				.length());

		add.findViewById(R.id.btn_upload).performClick();
		assertTrue(Accounts.toasted("全部上传失败，请重试！"));
		assertEquals(false, add.isFinishing());
	}
}
