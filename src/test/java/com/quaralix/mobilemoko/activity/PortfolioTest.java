/*
 * Exercises the portfolio and personal-video screens, then reads the profile back from the server
 * through GET /me/ to check what was stored. Each test gets a new user from setUp, put online,
 * with external storage marked mounted. Pictures are square JPEGs of a chosen side, added through
 * the grid's add tile, a picked file, a portrait-or-landscape choice and the crop screen. Deletion
 * goes through the image viewer's popup. The picker and video tests register a media provider that
 * answers every query with fixed paths.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.crop.ClipActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The portfolio ("个人代表作"): pictures picked, cropped portrait or landscape, and saved. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
	/**
	 * Application context; generated pictures and the video file go in its cache directory.
	 */
	private Context app;
	/**
	 * Server id of this test's user, sent both inside the /me/ query body and as the last argument
	 * of each doMethod call.
	 */
	private String userid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setUp();
		// Set before any screen is built, so each screen starts with storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new number gives each test its own user, so /me/ shows only what this test stored.
		userid = Accounts.serverUser(Accounts.newMobile());
		Accounts.online(userid, 1);
	}

	/**
	 * Side sets the resolution the crop screen judges: 200 is refused as too low and 1200 is
	 * accepted below. nanoTime in the name keeps several files made in one test apart.
	 */
	private File picture(int side) throws Exception {
		File file = new File(app.getCacheDir(), "w" + System.nanoTime() + ".jpg");
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file;
	}

	/** Adds a phone picture: the add tile, the phone, the crop choice (0 portrait, 1 landscape), the crop screen. */
	private void add(SaveWorksUploadActivity works, File file, int cropChoice) {
		((GridView) works.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		// onClick is called with the id directly rather than through a click on a view.
		works.onClick(R.id.lPhoto);
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(works);
		// The picked picture comes back as a file: URI in the result data.
		shadowOf(works).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The choice dialog is taken as the latest alert dialog, so it must be showing once the
		// pick result is handled.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cropChoice);
		ShadowActivity.IntentForResult crop = Accounts.startedForResult(works);
		ClipActivity clip = Accounts.open(ClipActivity.class, crop.intent);
		clip.findViewById(R.id.clip_ok).performClick();
		// The grid grows only if the crop screen's result adds the picture.
		shadowOf(works).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	@Test
	public void savePortfolioNeedsAPortraitPicture() throws Exception {
		final SaveWorksUploadActivity works = Robolectric.buildActivity(SaveWorksUploadActivity.class,
				new Intent(app, SaveWorksUploadActivity.class).putExtra("addDrawableId", R.drawable.addicons)).setup().get();
		GridView grid = (GridView) works.findViewById(R.id.myGrid);
		// The 200-pixel picture is refused, so the grid holds only its add tile: count 1.
		add(works, picture(200), 0);
		assertTrue(Accounts.toasted("图片像素太低，请保证图片的质量!"));
		assertEquals(1, grid.getAdapter().getCount());

		add(works, picture(1200), 1);
		assertEquals(2, grid.getAdapter().getCount());
		// Saving with only a landscape picture is refused.
		works.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("至少上传一张竖版图片!"));

		add(works, picture(1200), 0);
		assertEquals(3, grid.getAdapter().getCount());
		works.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("保存作品成功!"));
		assertTrue(works.isFinishing());
		// Grid count 3 less the add tile gives the two pictures in dataList.
		assertEquals(2, shadowOf(works).getResultIntent().getStringArrayListExtra("dataList").size());
		JSONArray gallery = new JSONObject(HttpUtils.doMethod("GET", "/me/", "{\"id\":" + userid + "}", "", userid)[1])
				.getJSONArray("gallery");
		// Landscape, added first, is stored with type 2 and portrait with type 1, in the order
		// they were added.
		assertEquals(2, gallery.getJSONObject(0).getInt("type"));
		assertEquals(1, gallery.getJSONObject(1).getInt("type"));
	}

	@Test
	public void twoPickedPhonePhotosAreSavedAsTwoWorkImages() throws Exception {
		// Sides 100 and 300 give files of different byte lengths, which identify each picture
		// after upload.
		final File folder = new File(app.getCacheDir(), "pick" + System.nanoTime());
		folder.mkdirs();
		final File[] files = { picture(100), picture(300) };
		for (int i = 0; i < 2; i++) {
			File moved = new File(folder, i + ".jpg");
			files[i].renameTo(moved);
			files[i] = moved;
		}
		// Every media query gets a cursor with these two paths in its DATA column, so the picker
		// lists exactly two images.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Accounts.QueryOnly() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { files[0].getPath() });
				c.addRow(new Object[] { files[1].getPath() });
				return c;
			}
		});
		AddArtImageActivity pick = Robolectric.buildActivity(AddArtImageActivity.class).setup().get();
		final GridView grid = (GridView) pick.findViewById(R.id.id_gridView);
		// The adapter is not there right after setup, so the test waits up to 10000 ms for it.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter() != null;
			}
		}, 10000));
		// Clicking the views from getView selects both images; the right title text then submits
		// them.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		pick.findViewById(R.id.tv_right_text).performClick();
		final JSONArray[] gallery = new JSONArray[1];
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Polls /me/ until the gallery has two entries; a failed fetch or parse counts as
				// not yet.
				try {
					gallery[0] = new JSONObject(HttpUtils.doMethod("GET", "/me/", "{\"id\":" + userid + "}", "", userid)[1])
							.optJSONArray("gallery");
				} catch (Exception e) {
					return false;
				}
				return gallery[0] != null && gallery[0].length() == 2;
			}
		}, 10000));
		// A set is used because the order of the stored pictures is not asserted, only that each
		// source length appears.
		java.util.Set<Integer> sizes = new java.util.HashSet<Integer>();
		for (int i = 0; i < 2; i++) {
			sizes.add(HttpUtils.readAll(new java.net.URL(gallery[0].getJSONObject(i).getString("large")).openStream()).length);
		}
		assertTrue(sizes.contains((int) files[0].length()));
		assertTrue(sizes.contains((int) files[1].length()));
	}

	@Test
	public void deletePortfolioPictureKeepsAPortraitOne() throws Exception {
		String portrait = "http://img.example/p.jpg";
		String landscape = "http://img.example/l.jpg";
		// Seeds the server gallery with a portrait (type 1) then a landscape (type 2) picture; the
		// status must be "200".
		assertEquals("200", HttpUtils.doMethod("PUT", "/me/savework", "{\"gallery\":[{\"type\":1,\"large\":\"" + portrait
				+ "\"},{\"type\":2,\"large\":\"" + landscape + "\"}]}", "", userid)[0]);
		// what the profile screen hands over: the pictures and their pages
		WorksModel model = new WorksModel();
		// Both lists hold the pictures in the same order, so pager page 0 is the portrait one.
		ShowItem pages = new ShowItem();
		pages.items = new ArrayList<ShowItem.Items>();
		model.setGallery(new ArrayList<WorksModel.Gallery>());
		for (int i = 0; i < 2; i++) {
			WorksModel.Gallery g = new WorksModel.Gallery();
			g.setLarge(i == 0 ? portrait : landscape);
			g.setType(i + 1);
			model.getGallery().add(g);
			ShowItem.Items item = new ShowItem.Items();
			item.src = g.getLarge();
			item.type = i + 1;
			pages.items.add(item);
		}
		SaveWorksUploadActivity works = Robolectric.buildActivity(SaveWorksUploadActivity.class,
				new Intent(app, SaveWorksUploadActivity.class).putExtra("dataList", model).putExtra("pages", pages)).setup().get();
		GridView grid = (GridView) works.findViewById(R.id.myGrid);
		// Two pictures plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 is the add tile, so position 1 is the first picture and opens the viewer for
		// result.
		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult req = Accounts.startedForResult(works);
		ImagesActionActivity viewer = Accounts.open(ImagesActionActivity.class, req.intent);
		// The right icon opens a popup reached through the latest popup window. On page 0, the
		// only portrait picture, its delete button is refused.
		viewer.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_privatePhoto)
				.performClick();
		assertTrue(Accounts.toasted("删除失败,至少需要留有一张竖版图片!"));

		((ViewPager) viewer.findViewById(R.id.hv_pager)).setCurrentItem(1);
		viewer.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_privatePhoto)
				.performClick();
		assertTrue(Accounts.toasted("删除成功!"));
		viewer.findViewById(R.id.tv_left).performClick();
		// Returning the viewer's result drops the deleted picture from the grid: 3 becomes 2.
		shadowOf(works).receiveResult(req.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		JSONArray gallery = new JSONObject(HttpUtils.doMethod("GET", "/me/", "{\"id\":" + userid + "}", "", userid)[1])
				.getJSONArray("gallery");
		assertEquals(1, gallery.length());
		assertEquals(portrait, gallery.getJSONObject(0).getString("large"));
	}

	@Test
	public void submitWithoutAPickedVideoAsksForOne() throws Exception {
		// With no video picked the submit shows a toast, keeps the screen open and stores nothing,
		// so /me/ has no "video" key.
		MyShowActivity show = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		show.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("请选择本地视频！"));
		assertFalse(show.isFinishing());
		assertFalse(new JSONObject(HttpUtils.doMethod("GET", "/me/", "{\"id\":" + userid + "}", "", userid)[1]).has("video"));
	}

	@Test
	public void uploadPersonalVideo() throws Exception {
		// Only the file's bytes matter; they are compared after upload, and the frame registered
		// below gives a 16x9 thumbnail at time 1 for this path.
		final File video = new File(app.getCacheDir(), "v" + System.nanoTime() + ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write("not really a video".getBytes("UTF-8"));
		out.close();
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
		// the phone's video store: one video
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Accounts.QueryOnly() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Every query answers with this one path, so the content URI picked below resolves
				// to it whatever its id.
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
				c.addRow(new Object[] { video.getPath() });
				return c;
			}
		});
		final MyShowActivity show = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		// Tapping the picture opens a popup whose btn_phonePhoto starts the video pick for result.
		show.findViewById(R.id.iv_show).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_phonePhoto)
				.performClick();
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(show);
		shadowOf(show).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		show.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("提交成功"));
		// Code 13, not RESULT_OK, carries the local path under "filePath".
		assertEquals(13, shadowOf(show).getResultCode());
		assertEquals(video.getPath(), shadowOf(show).getResultIntent().getStringExtra("filePath"));
		JSONObject stored = new JSONObject(HttpUtils.doMethod("GET", "/me/", "{\"id\":" + userid + "}", "", userid)[1])
				.getJSONObject("video");
		String url = stored.getString("url");
		// The stored URL serves back the exact bytes written, and a thumbnail URL is stored too.
		assertEquals("not really a video", new String(HttpUtils.readAll(new java.net.URL(url).openStream()), "UTF-8"));
		assertTrue(stored.getString("thumb").length() > 0);
	}
}
