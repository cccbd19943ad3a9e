/*
 * Shows and edits the signed-in user's talent-library profile. initData sends GET "/me/" and
 * netWorkSuccess parses the reply with Gson into mokoUser. notifyDataAll then fills the
 * measurement texts, avatar, tag rows, style text, gallery strip and video thumbnail, and writes
 * the tag strings to preferences. Each edit button opens a child screen with its own request code.
 * onActivityResult patches the matching field and then always re-requests the profile. The submit
 * button runs checkSubmit, which opens a confirm dialog, and its OK button sends GET "/me/sub".
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MokoUser;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.WorkTagItem;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.comm.OnWorksDeletePhoto;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.ImageHorizontalView;
import com.quaralix.mobilemoko.view.MoneyTextView;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * One onClick handles the title bar buttons, every edit button, the video thumbnail and both
 * dialog buttons, told apart by view id.
 */
public class MoreInfoActivity extends MainActivity implements View.OnClickListener {
	private ImageHorizontalView more_info_image_show;
	private ImageView iv_video;
	private ImageView iv_userIcon;
	private TextView tv_hight, tv_weight, tv_bust, tv_waistline, tv_hip;
	private TextView tv_shoseSize, tv_hair, tv_eye, tv_name,tv_info;
	private LinearLayout tv_workLayout;
	private TextView tv_workStyle, tv_experience;
	
	/**
	 * worksModel and showItems are sent to child screens and are rebuilt from the profile gallery
	 * in notifyDataAll.
	 */
	private WorksModel worksModel = new WorksModel();
	private ShowItem showItems = new ShowItem();
	/**
	 * This list is cleared and refilled in place by notifyDataAll, and is the same instance handed
	 * to the image strip and checked by checkSubmit.
	 */
	private List<WorksModel.Gallery> gallerys = new ArrayList<WorksModel.Gallery>();
	
	/**
	 * Request code shared by the works editor and the image viewer; either result reloads the
	 * profile.
	 */
	public final static int WORKS_DELETE_PHOTO = 8;
	private Dialog dialog;
	
	/**
	 * Preferences key under which saveData stores workTags joined by commas.
	 */
	private final String RECORD_TAG = "tag";
	private final ArrayList<String> workTags = new ArrayList<String>();
	
	/**
	 * Both are set only when the loaded profile has a video; videourl is what the thumbnail click
	 * opens.
	 */
	private String thumb,videourl;
	/** 当前用户的资料 */
	private MokoUser mokoUser;
	/**
	 * Local file path returned by the recording screen (code 13), used only to grab a preview
	 * frame.
	 */
	private String videoPath;
	private DisplayImageOptions options;
	
	/** 检查是否为空字符串 */
	private boolean isNull(String data) {
		// Treats null, whitespace-only text and the literal strings "null" and "None" as empty;
		// the match is case-sensitive, so "none" counts as filled.
		if (data == null || data.trim().length() <= 0 || data.equals("null")
				|| data.equals("None")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Submission needs all six measurements above zero, eye, hair and experience non-empty per
	 * isNull, at least one tag and one work type, and a picture in either the profile gallery or
	 * the local list; the video is not checked. On success it only shows the confirm dialog, and
	 * the request itself waits for its OK button.
	 */
	private void checkSubmit() {
		if (	mokoUser != null && 
				mokoUser.height > 0 &&
				mokoUser.weight > 0 &&
				mokoUser.bust > 0 &&
				mokoUser.waist > 0 &&
				mokoUser.hips > 0 &&
				mokoUser.shoe > 0 &&
				!isNull(mokoUser.eye) && 
				!isNull(mokoUser.hair) &&
				!isNull(mokoUser.jingli) && 
				mokoUser.worktag != null && mokoUser.worktag.size() > 0 && 
				mokoUser.worktype != null && mokoUser.worktype.size() > 0 && 
				(
					(mokoUser.gallery != null && mokoUser.gallery.size() > 0) ||
					(gallerys != null && gallerys.size() > 0)
				)) {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			return;
		}
		
		Toast toast = Toast.makeText(this, "请填写完整的资料再提交（个人视频可忽略）", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void onClick(View view) {
		// A single Intent serves every case; the branches that start nothing leave it unused.
		Intent intt = new Intent();
		switch (view.getId()) {
		// Request codes per screen: 8 works, 10 model card, 11 tags, 12 style, 9 experience, 13
		// video; onActivityResult switches on these same numbers.
		case R.id.tv_edit_works:
			// 作品编辑
			intt.setClass(MoreInfoActivity.this,SaveWorksUploadActivity.class);
			intt.putExtra("addDrawableId", com.quaralix.mobilemoko.R.drawable.addicons);
			intt.putExtra("dataList", worksModel);
			intt.putExtra("pages", showItems);
			this.startOtherViewForCode(intt, WORKS_DELETE_PHOTO);
			break;
		case R.id.tv_edit_modelInfo:
			// 模板卡编辑
			intt.setClass(MoreInfoActivity.this, ModelCardActivity.class);
			intt.putExtra("mokoUser", mokoUser);
			this.startOtherViewForCode(intt, 10);
			break;
		case R.id.tv_edit_worktag:
			// 作品标签编辑
			intt.setClass(MoreInfoActivity.this, WorkTagListActivity.class);
			this.startOtherViewForCode(intt, 11);
			break;
		case R.id.tv_edit_workStyle:
			/** 作品风格编辑 */
			intt.setClass(MoreInfoActivity.this, WorkStyleActivity.class);
			// Sends the displayed " | "-joined text built by createWorkType, not the worktype
			// list.
			intt.putExtra("workStyle", tv_workStyle.getText().toString());
			this.startOtherViewForCode(intt, 12);
			break;
		case R.id.tv_edit_work_experience:
			intt.setClass(MoreInfoActivity.this, WorkExperienceActivity.class);
			// Passes null when no profile has loaded yet.
			intt.putExtra("jingli", mokoUser != null ? mokoUser.jingli : null);
			this.startOtherViewForCode(intt, 9);
			break;
		case R.id.tv_edit_movie:
			intt.setClass(MoreInfoActivity.this, MyShowActivity.class);
			this.startOtherViewForCode(intt, 13);
			break;
		case R.id.iv_myVideo:
			// Opens nothing until a profile with a non-empty video URL has loaded; otherwise the
			// URL is handed to a video player through ACTION_VIEW.
			if (videourl != null && !"".equals(videourl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				Uri uri = Uri.parse(videourl);
				intent.setDataAndType(uri, type);
				startActivity(intent);
			}
			break;
		case R.id.dialog_button_cancel:
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		case R.id.dialog_button_ok:
			// The dialog stays open here; netWorkSuccess closes it and the screen when the
			// "/me/sub" reply comes back empty.
			HttpUtils.doMethodAsyn(MoreInfoActivity.this,"GET", "/me/sub");
			break;
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			checkSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	public void initContentView() {
		// Must run before notifyDataAll, which writes to every view found below without null
		// checks.
		setContentView(R.layout.fragment_moreinfo);
		
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("人才库资料");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("提交");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		
		more_info_image_show = (ImageHorizontalView) findViewById(R.id.more_info_image_show);
		// gallerys is still empty at this point; the strip is filled again in notifyDataAll.
		more_info_image_show.dataChange(gallerys, imageClickListener);
		findViewById(R.id.tv_edit_works).setOnClickListener(this);
		findViewById(R.id.tv_edit_modelInfo).setOnClickListener(this);
		findViewById(R.id.tv_edit_worktag).setOnClickListener(this);
		findViewById(R.id.tv_edit_workStyle).setOnClickListener(this);
		findViewById(R.id.tv_edit_movie).setOnClickListener(this);
		findViewById(R.id.tv_edit_work_experience).setOnClickListener(this);
		
		tv_workLayout = (LinearLayout) findViewById(R.id.tv_workTag_ll);
		tv_workStyle = (TextView) findViewById(R.id.tv_workStyle);
		tv_experience = (TextView) findViewById(R.id.tv_workExperience);
		
		iv_video = (ImageView) findViewById(R.id.iv_myVideo);
		iv_video.setOnClickListener(this);
		
		iv_userIcon = (ImageView) findViewById(R.id.iv_userIcon);
		tv_hight = (TextView) findViewById(R.id.tv_hight);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_bust = (TextView) findViewById(R.id.tv_bust);
		tv_waistline = (TextView) findViewById(R.id.tv_waistline);
		tv_hip = (TextView) findViewById(R.id.tv_hip);
		tv_shoseSize = (TextView) findViewById(R.id.tv_shoseSize);
		tv_hair = (TextView) findViewById(R.id.tv_hair);
		tv_eye = (TextView) findViewById(R.id.tv_eye);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		// Built once and reused by checkSubmit; onDestroy dismisses it.
		dialog = new Dialog(this, R.style.MyDialogs);
		dialog.setContentView(R.layout.moreinfo_dialog_layout);
		dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

		// Used for both the avatar and the video thumbnail: one placeholder for loading, empty URL
		// and failure, memory and disk caching, corners rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jiazai)
				// resource or drawable
				.showImageForEmptyUri(R.drawable.jiazai)
				// resource or drawable
				.showImageOnFail(R.drawable.jiazai)
				// resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	@Override
	public void initWeight() {
	}

	@Override
	public void initData() {
		// Request body is the JSON object {"id": userid}, with userid taken from the base
		// activity.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", userid);
		HttpUtils.doMethodAsyn(MoreInfoActivity.this, 
				"GET", 
				"/me/", 
				new JSONObject(map).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, requestCode, data);
		// A result without an Intent skips every branch, but the reload at the end still runs.
		if (data!=null) {
			switch (requestCode) {
			
			case WORKS_DELETE_PHOTO:
				initData();
				break;
			case 11:
				initData();
				break;
			case 12:
				// Only the text changes; mokoUser.worktype is left as it was until the reload.
				String style = data.getStringExtra("workStyle");
				tv_workStyle.setText(style);
				break;
			case 10:
				// The card screen must return numeric height, weight, bust, waist, hips and shoe.
				// A missing or non-numeric value makes parseInt throw, but eye and hair may be
				// absent. Without a loaded profile the reload below fills the screen.
				if (mokoUser == null) {
					break;
				}
				// The card screen must return a HashMap of strings under "cardInfo".
				HashMap<String, String> cardHash = (HashMap<String, String>) data.getSerializableExtra("cardInfo");
				tv_hight.setText("身高:" + cardHash.get("height") + "cm");
				mokoUser.height = Integer.parseInt(cardHash.get("height"));
				tv_weight.setText("体重:" + cardHash.get("weight") + "kg");
				mokoUser.weight = Integer.parseInt(cardHash.get("weight"));
				tv_bust.setText("胸围:" + cardHash.get("bust") + "cm");
				mokoUser.bust = Integer.parseInt(cardHash.get("bust"));
				tv_waistline.setText("腰围:" + cardHash.get("waist") + "cm");
				mokoUser.waist = Integer.parseInt(cardHash.get("waist"));
				tv_hip.setText("臀围:" + cardHash.get("hips") + "cm");
				mokoUser.hips = Integer.parseInt(cardHash.get("hips"));
				tv_shoseSize.setText("鞋码:" + cardHash.get("shoe") + "码");
				mokoUser.shoe = Integer.parseInt(cardHash.get("shoe"));
				tv_eye.setText("眼睛: " + (cardHash.get("eye") != null ? cardHash.get("eye") : ""));
				// A missing eye or hair value is stored as "", which isNull treats as empty, so
				// checkSubmit will reject the profile.
				mokoUser.eye = (cardHash.get("eye") != null ? cardHash.get("eye") : "") ;
				tv_hair.setText("头发: " + (cardHash.get("hair") != null ? cardHash.get("hair") : ""));
				mokoUser.hair = (cardHash.get("hair") != null ? cardHash.get("hair") : "") ;
				break;
			case 13:
				// 录像界面返回的intent
				String filePath = data.getStringExtra("filePath");
				/*路径*/
				videoPath = filePath;
				
				// Takes a frame from the recorded file and shows it as the thumbnail's background.
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(videoPath);
				Bitmap bitmap = media.getFrameAtTime();
				// Release failures are ignored because the frame has already been read.
				try {
					media.release();
				} catch (Exception e) {
				}

				SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
				Drawable drawable = new BitmapDrawable(bitmapRef.get());
				iv_video.setBackgroundDrawable(drawable);
				break;
			case 9:
				// The experience screen returns its text under "jinli"; storing it in jingli is
				// what checkSubmit checks.
				String jinli = data.getStringExtra("jinli");
				tv_experience.setText(jinli);
				if (mokoUser != null) {
					mokoUser.jingli = jinli;
				}
				break;
			default:
				break;
			}
		}
		// Runs after every result, so the local edits above are replaced by the server's copy once
		// notifyDataAll handles the reply.
		initData();
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;

		// result[0] is a status and result[1] the body; status "999" means result[1] is an error
		// key that HttpParam turns into a message.
		if (result[0].equals("999")) {
			Utils.showToast(MoreInfoActivity.this,HttpParam.getInstance().getError(result[1]));
			return;
		}

		String content = result[1];
		Gson gson = new Gson();
		// An empty body on the submit call means success; the screen finishes only if the dialog
		// is still showing.
		if (message.urlTag.equals("/me/sub")
				&& TextUtils.isEmpty(content)) {
			Utils.showToast(MoreInfoActivity.this, "操作成功");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				finish();
			}
		} else if (!TextUtils.isEmpty(content) && !content.equals("[]")) {
			mokoUser = gson.fromJson(content, MokoUser.class);
			notifyDataAll();
		} else {
			Utils.showToast(MoreInfoActivity.this, "暂无数据");
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(MoreInfoActivity.this, message.error);
	}

	class LocalVideoInfo {
		String title, displayName, mimeType, path, thumbPath;
		int id;
		Bitmap bitmap;
	}

	/**
	 * A missing profile becomes an empty MokoUser, so every field shows only its label. A
	 * measurement of zero or less shows the label alone: height 170 gives "身高: 170cm" and height 0
	 * gives "身高: ". With area "A", type "T" and height 170, info becomes "A |  T | 170cm".
	 */
	private void notifyDataAll() {
		if (mokoUser == null) {
			mokoUser = new MokoUser();
		}

		String area = (mokoUser.area != null ? mokoUser.area : "");
		String type = (mokoUser.type != null ? mokoUser.type : "");
		String height = "身高: "
				+ (mokoUser.height > 0 ? mokoUser.height + "cm" : "");

		String weight = "体重: "
				+ (mokoUser.weight > 0 ? mokoUser.weight + "kg" : "");
		String bust = "胸围: " + (mokoUser.bust > 0 ? mokoUser.bust + "cm" : "");
		String waist = "腰围: "
				+ (mokoUser.waist > 0 ? mokoUser.waist + "cm" : "");
		String hip = "臀围: " + (mokoUser.hips > 0 ? mokoUser.hips + "cm" : "");
		String shoseSize = "鞋码: "
				+ (mokoUser.shoe > 0 ? mokoUser.shoe + "码" : "");
		String info = area+" | "+" "+type+" | "+(mokoUser.height > 0 ? mokoUser.height + "cm" : "");
		String experience = (mokoUser.jingli != null ? mokoUser.jingli : "");
		String iconUrl = (mokoUser.logo != null && mokoUser.logo.large != null ? mokoUser.logo.large
				: "");

		tv_hight.setText(height);
		tv_weight.setText(weight);
		tv_bust.setText(bust);
		tv_waistline.setText(waist);
		tv_hip.setText(hip);
		tv_shoseSize.setText(shoseSize);
		tv_eye.setText("眼睛: " + (mokoUser.eye != null ? mokoUser.eye : ""));
		tv_hair.setText("头发: "
				+ (mokoUser.hair != null ? mokoUser.hair : ""));
		createWorkTagList(mokoUser.worktag);
		tv_workStyle.setText(createWorkType(mokoUser.worktype));
		tv_name.setText(mokoUser.nickname != null ? mokoUser.nickname : "");
		tv_info.setText(info);
		tv_experience.setText(experience);
		// With no large logo URL the avatar keeps whatever it showed before.
		if (!"".equals(iconUrl) && iconUrl != null) {
			ImageLoader.getInstance().displayImage(iconUrl,
					iv_userIcon, options);
		}

		// Each profile picture is copied into both a viewer item and a works gallery entry at the
		// same index, which the strip's tap index relies on.
		ArrayList<MokoUser.Gallerys> gallery = mokoUser.gallery;
		ArrayList<ShowItem.Items> items = new ArrayList<ShowItem.Items>();
		gallerys.clear();
		if (gallery != null && gallery.size() > 0) {
			for (int i = 0; i < gallery.size(); i++) {
				MokoUser.Gallerys mokoGallery = gallery.get(i);

				ShowItem.Items item = new ShowItem.Items();
				item.type = mokoGallery.type;
				item.src = mokoGallery.large;
				items.add(item);

				WorksModel.Gallery g = new WorksModel.Gallery();
				g.setLarge(mokoGallery.large);
				g.setType(mokoGallery.type);
				gallerys.add(g);
			}
			// When the new gallery is empty, worksModel and showItems are set from the empty
			// lists in the else branch.
			if (gallerys != null && gallerys.size() > 0) {
				worksModel.setGallery(gallerys);
				showItems.items = items;
			}
		} else {
			worksModel.setGallery(gallerys);
			showItems.items = items;
		}

		// Redraws the strip from the refilled list; each tapped image carries its index as the
		// view tag.
		more_info_image_show.dataChange(gallerys, imageClickListener);
		MokoUser.Video video = mokoUser.video;
		// Without a video the thumbnail is hidden, but thumb and videourl keep their earlier
		// values.
		if (video != null) {
			iv_video.setVisibility(View.VISIBLE);
			thumb = video.thumb;
			ImageLoader.getInstance().displayImage(thumb, iv_video, options);
			videourl = video.url;
		} else {
			iv_video.setVisibility(View.GONE);
		}
		// Called after createWorkTagList so the saved text matches the tags just displayed.
		saveData();
	}

	/**
	 * Rebuilds the tag rows from scratch, keeping each tag's toString text in workTags and parsing
	 * it into one row. An empty or null list adds a single " " text view, which createWorkTv also
	 * puts into workTags, so saveData then stores " ".
	 */
	private void createWorkTagList(List<MokoUser.WorkTag> workTagList) {
		workTags.clear();
		tv_workLayout.removeAllViews();
		
		if (workTagList != null && workTagList.size() > 0) {
			for (int i = 0; i < workTagList.size(); i++) {
				MokoUser.WorkTag workTag = workTagList.get(i);
				String workTagStr = workTag.toString();
				workTags.add(workTagStr);
				tv_workLayout.addView(createWorkLinearLayout(workTagStr));
			}

		} else {
			TextView tv = createWorkTv(" ");
			tv_workLayout.addView(tv);
		}
	}

	/** 作品标签数据 */
	private View createWorkLinearLayout(String workTag) {
		// Empty tag text gives no row.
		if (workTag == null || workTag.equals("")) {
			return null;
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.workstag_layout, null);

		TextView typeTv = (TextView) view
				.findViewById(R.id.workstag_item_type_tv);
		TextView infoTv = (TextView) view
				.findViewById(R.id.workstag_item_info_tv);
		MoneyTextView priceTv = (MoneyTextView) view
				.findViewById(R.id.workstag_item_price);
		TextView unitTv = (TextView) view
				.findViewById(R.id.workstag_item_unit_tv);
		TextView noteTv = (TextView) view
				.findViewById(R.id.workstag_item_note_tv);

		// The bar is escaped, so " | " is matched literally. "Type | Info | 100 | Unit | Note"
		// gives the fields at indexes 0, 1, 2, 3 and 4.
		String[] temp = workTag.split(" \\| ");
		// Fields past the fifth are ignored. When a tag has fewer fields, the views for the
		// missing ones keep the visibility set in the layout.
		for (int i = 0; i < temp.length; i++) {
			String type = temp[0];
			typeTv.setText(type + ":  ");
			typeTv.setVisibility(View.VISIBLE);

			if (temp.length > 1) {
				String info = temp[1];
				infoTv.setText(info);
				infoTv.setVisibility(View.VISIBLE);
			}

			if (temp.length > 2 && temp[2] != null && !"".equals(temp[2])) {
				// The third field must be a number; any other text throws NumberFormatException.
				float price = Float.parseFloat(temp[2]);
				priceTv.setText("￥" + price);
				priceTv.setVisibility(View.VISIBLE);
			}

			if (temp.length > 3) {
				String unit = temp[3];
				unitTv.setText(unit);
				unitTv.setVisibility(View.VISIBLE);
			}

			if (temp.length > 4) {
				String note = temp[4];
				noteTv.setText("(" + note + ")");
				noteTv.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	
	private TextView createWorkTv(String workTag) {
		// Returns null for null or empty text. Otherwise it builds a black 15sp label and adds the
		// text to workTags only if that exact string is not there yet.
		if (workTag != null && !workTag.equals("")) {
			TextView workTag_Tv = new TextView(this);
			workTag_Tv.setTextColor(getResources().getColor(R.color.black));
			workTag_Tv.setTextSize(15);

			workTag_Tv.setText(workTag);
			if (!workTags.contains(workTag)) {
				workTags.add(workTag);
			}
			return workTag_Tv;
		}

		return null;
	}

	/**
	 * Replaces the tag rows with plain labels from each item's toString; a null or empty list
	 * leaves the existing rows.
	 */
	private void createWorkTyeObject(
			ArrayList<WorkTagItem> tagItemlist) {
		if (tagItemlist != null && tagItemlist.size() > 0) {
			tv_workLayout.removeAllViews();
			for (int i = 0; i < tagItemlist.size(); i++) {
				WorkTagItem item = tagItemlist.get(i);
				TextView createWorkTv = createWorkTv(item.toString());
				if (createWorkTv != null) {
					tv_workLayout.addView(createWorkTv);
				}
			}
		}
	}

	/**
	 * Joins the types with " | " and strips the leading separator: ["A","B"] gives " | A | B", and
	 * substring(3) turns that into "A | B". A null or empty list gives "".
	 */
	private String createWorkType(List<String> workTypes) {
		String content = "";
		if (workTypes != null && workTypes.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < workTypes.size(); i++) {
				String typeName = workTypes.get(i);
				sb.append(" | "+typeName);
			}
			content = sb.toString();
			content = content.substring(3,content.length());
		}
		return content;
	}

	/**
	 * Joins workTags with commas and drops the trailing one: ["x","y"] gives "x,y," and then
	 * "x,y". An empty list stores "".
	 */
	private void saveData() {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<workTags.size();i++) {
			sb.append(workTags.get(i));
			sb.append(",");
		}
		
		String tagsText = sb.toString();
		if(tagsText.length()>1) {
			tagsText = tagsText.substring(0,tagsText.length() - 1);
		}
		PreferencesUtils.putString(this, RECORD_TAG, tagsText);
	}
	
	/**
	 * Removes the gallery entry at index and returns true only when index is below the list size
	 * and the removed entry is non-null.
	 */
	OnWorksDeletePhoto onWorksDeletePhoto = new OnWorksDeletePhoto() {
		@Override
		public boolean onDeleteIndex(int index) {
			if (gallerys != null && gallerys.size() > index) {
				WorksModel.Gallery gallery = gallerys.remove(index);
				if (gallery != null) {
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * Ignores views whose tag is not an Integer. Otherwise it opens the viewer on the whole
	 * showItems at the tapped index, with delete on and share, move and save off; its result comes
	 * back under code 8 and reloads the profile.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
				return;
			}
			Intent intt = new Intent(MoreInfoActivity.this, ImagesActionActivity.class);
			
			ShowItem tempItemShow = showItems;
			int tempIndex = (Integer) v.getTag();
			
			intt.putExtra("actionType", 3);
			intt.putExtra("index", tempIndex);
			intt.putExtra("allPage", tempItemShow);
			intt.putExtra("showShare", false);
			intt.putExtra("showMove", false);
			intt.putExtra("showSave", false);
			intt.putExtra("showKill", true);
			
			startActivityForResult(intt, WORKS_DELETE_PHOTO);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			System.gc();
		}
	}
}
