/*
 * Displays one user's profile: photos, body measurements, work types, priced work tags and a
 * summary line. initData reads the user id from the launching intent. initContentView builds the
 * views and calls addLists, which sends an asynchronous GET to "/me/". netWorkSuccess parses the
 * reply into mokoUser, and notifyDataAll copies it into the views, the gallery lists and a saved
 * preference. Pull-to-refresh and returning from the photo viewer with a result both repeat the
 * same request, and each reply redraws the whole screen.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.quaralix.mobilemoko.view.PullDownListView;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * The ListView holds a single row that returns the inflated profile layout, so the pull-down list
 * serves as the scrolling and refreshing container for the whole profile.
 */
public class TalentsActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,
		PullDownListView.OnRefreshListioner {
	private PullDownListView mPullDownView;
	/**
	 * Request code used when opening the photo viewer; onActivityResult matches it to reload the
	 * profile.
	 */
	public static final int WORKS_DELETE_PHOTO = 18;
	private ListView mListView;
	private MokoUser mokoUser;
	private String info;

	private ImageHorizontalView talents_image_show;
	private ImageView iv_userIcon;
	private TextView tv_hight;
	private TextView tv_weight;
	private TextView tv_bust;
	private TextView tv_waistline;
	private TextView tv_hip;
	private TextView tv_shoseSize;
	private TextView tv_hair;
	private TextView tv_eye;
	private TextView tv_name;
	private TextView tv_info;

	private TextView tv_workStyle;// 工作类型STring (文秘 | 翻译 )
	private TextView tv_workExperience;// 工作经验 String
	private LinearLayout tv_workLayout;// 工作标签

	private String userId;
	/**
	 * Built during field initialisation on the activity's thread, so the runnables posted in
	 * onRefresh and onLoadMore run on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private View contentView;
	/**
	 * Reset to true on every refresh; onLoadMore starts a request only while it is true.
	 */
	private boolean hasMore = true;

	private WorksModel worksModel = new WorksModel();
	private ShowItem showItems = new ShowItem();
	/**
	 * The same list object is handed to talents_image_show, cleared and refilled in notifyDataAll,
	 * and shrunk by onWorksDeletePhoto.
	 */
	private List<WorksModel.Gallery> gallerys = new ArrayList<WorksModel.Gallery>();

	/**
	 * Always allocates an Intent; only the get-works case replaces it and starts
	 * DateReleaseActivity with this profile's id as "modelid".
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.btn_get_works:
			intent = new Intent(TalentsActivity.this,
					DateReleaseActivity.class);
			intent.putExtra("modelid", userId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the stored "isMtb" flag, which defaults to 0; only values 1 and 4 count, so 4 gives
	 * true and 0 or 2 give false.
	 */
	private boolean isVIP() {
		int isMtb = preferences.getInt("isMtb", 0);
		return (isMtb == 1 || isMtb == 4) ? true : false;
	}

	/**
	 * The stored "level" flag is true only for 1, 2 or 3; a missing key reads as 0 and gives
	 * false.
	 */
	private boolean isMP() {
		int level = preferences.getInt("level", 0);
		return (level == 1 || level == 2 || level == 3) ? true : false;
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.talents_show_layout);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("详细信息");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.GONE);
		// The button is shown unless the caller passes isShowGetWorks=false, because the extra
		// defaults to true.
		if (getIntent().getBooleanExtra("isShowGetWorks", true)) {
			findViewById(R.id.btn_get_works).setOnClickListener(this);
			findViewById(R.id.btn_get_works).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_get_works).setVisibility(View.GONE);
		}

		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		// Ends any refresh state and turns off load-more before the first request goes out.
		mPullDownView.onRefreshComplete();
		mPullDownView.setHasMore(false);
		// Inflated with no parent; ContentAdapter later returns this same view as its only row.
		contentView = View.inflate(this, R.layout.talents_content_layout,
				null);

		talents_image_show = (ImageHorizontalView) contentView
				.findViewById(R.id.talents_image_show);
		// Binds the empty gallerys list now; notifyDataAll fills it and calls dataChange again.
		talents_image_show.dataChange(gallerys, imageClickListener);
		tv_workLayout = (LinearLayout) contentView
				.findViewById(R.id.tv_workTag_ll);
		iv_userIcon = (ImageView) contentView.findViewById(R.id.iv_userIcon);

		tv_hight = (TextView) contentView.findViewById(R.id.tv_hight);
		tv_weight = (TextView) contentView.findViewById(R.id.tv_weight);
		tv_bust = (TextView) contentView.findViewById(R.id.tv_bust);
		tv_waistline = (TextView) contentView.findViewById(R.id.tv_waistline);
		tv_hip = (TextView) contentView.findViewById(R.id.tv_hip);
		tv_shoseSize = (TextView) contentView.findViewById(R.id.tv_shoseSize);
		tv_hair = (TextView) contentView.findViewById(R.id.tv_hair);
		tv_eye = (TextView) contentView.findViewById(R.id.tv_eye);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_info = (TextView) contentView.findViewById(R.id.tv_info);
		tv_workStyle = (TextView) contentView.findViewById(R.id.tv_workStyle);
		tv_workExperience = (TextView) contentView
				.findViewById(R.id.tv_workExperience);

		// Uses userId, so initData must already have run, or the request carries a null id.
		addLists(false, true);
	}

	@Override
	public void initWeight() {

	}

	/**
	 * Supplies the id that every addLists request sends as "id".
	 */
	@Override
	public void initData() {
		userId = getIntent().getStringExtra("userid");

	}

	/**
	 * Both flags are ignored, so refresh, load-more and photo-viewer returns all send the same
	 * full-profile request.
	 */
	private void addLists(boolean isAdd, boolean isResfe) {
		mPullDownView.setHasMore(false);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("id", userId);
		// The map becomes a one-field JSON body, for example {"id":"42"}, sent as the request
		// parameter.
		JSONObject obj = new JSONObject(params);
		HttpUtils.doMethodAsyn(this, "GET", "/me/",
				obj.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, requestCode, data);
		if (data != null) {
			switch (requestCode) {
			// Expects a "cardInfo" map whose height, weight, bust, waist, hips and shoe values
			// parse as ints, and it writes each one to both the label and mokoUser, so a profile
			// must already be loaded. Missing eye or hair becomes an empty string.
			case 10:
				@SuppressWarnings("unchecked")
				HashMap<String, String> cardHash = (HashMap<String, String>) data
						.getSerializableExtra("cardInfo");
				tv_hight.setText("身高:" +cardHash.get("height") + "cm");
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
				tv_eye.setText("眼睛: " + (cardHash.get("eye") != null ?cardHash.get("eye") :""));
				mokoUser.eye = cardHash.get("eye") != null ?cardHash.get("eye") :"";
				tv_hair.setText("头发: "+ (cardHash.get("hair") != null ? cardHash.get("hair"):""));
				mokoUser.hair = cardHash.get("hair") != null ? cardHash.get("hair"):"";
				break;
			// Any return from the photo viewer that carries data reloads the whole profile from
			// the server.
			case WORKS_DELETE_PHOTO:
				addLists(false, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * result[0] holds a status and result[1] holds either an error key or the JSON body.
	 */
	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// "999" marks a server error; result[1] is turned into a message through HttpParam before
		// the method returns early.
		if (result[0].equals("999")) {
			Utils.showToast(TalentsActivity.this,
					HttpParam.getInstance().getError(result[1]));
			mPullDownView.onRefreshComplete();
			return;
		} else {
			String content = result[1];
			Gson gson = new Gson();
			// An empty body or "[]" shows a toast and keeps the previous adapter and views.
			if (TextUtils.isEmpty(content) || content.equals("[]")) {
				Utils.showToast(TalentsActivity.this, "暂无数据");

			} else {
				mokoUser = gson.fromJson(content, MokoUser.class);
				
				notifyDataAll();
				// A new single-row adapter is set on every successful load, which redraws
				// contentView.
				mListView.setAdapter(new ContentAdapter());
			}
		}
		// Runs for both the empty and the filled response; the "999" path calls it before it
		// returns above.
		mPullDownView.onRefreshComplete();
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(TalentsActivity.this, message.error);
		mPullDownView.onRefreshComplete();
	}

	/**
	 * Fills every label from mokoUser. Numeric fields are shown only when positive, so weight 0
	 * shows the label with no value.
	 */
	private void notifyDataAll() {
		if (mokoUser == null)
			return;

		String area = "";
		if (mokoUser.area != null)
			area = mokoUser.area;
		String type = "";
		if (mokoUser.type != null)
			type = mokoUser.type;
		String hight = "身高: " + (mokoUser.height > 0 ? mokoUser.height + "cm" : "");
		String weight = "体重: " + (mokoUser.weight > 0 ? mokoUser.weight + "kg" : "");
		String bust = "胸围: " + (mokoUser.bust > 0 ? mokoUser.bust + "cm" : "");
		String waistline = "腰围: "+ (mokoUser.waist > 0 ? mokoUser.waist + "cm" : "");
		String hip = "臀围: " + (mokoUser.hips > 0 ? mokoUser.hips + "cm" : "");
		String shoseSize = "鞋码: " + (mokoUser.shoe > 0 ? mokoUser.shoe + "码" : "");
		// The summary joins area, type and height, dropping the missing parts; area "X", no type,
		// height 170 gives "X |  170cm", and no area, no type and height 0 give "".
		if (TextUtils.isEmpty(type) && TextUtils.isEmpty(area)) {
			info =  mokoUser.height > 0 ? mokoUser.height + "cm" : "";
		} else if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(area)) {
			info = area + " |  "
					 + (mokoUser.height > 0 ? mokoUser.height + "cm" : "");
		} else if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(area)) {
			info =type + " | " 
					+ (mokoUser.height > 0 ? mokoUser.height + "cm" : "");
		} else {
			info = area + " |  " + type  + " | "
					+ (mokoUser.height > 0 ? mokoUser.height + "cm" : "");
		}
		String iconUrl = "";
		if (mokoUser.logo != null && mokoUser.logo.large != null)
			iconUrl = mokoUser.logo.large;

		// This local shadows the field; it holds the experience text, while tv_info below reads
		// the summary through this.info.
		String info = "";
		if (mokoUser.jingli != null)
			info = mokoUser.jingli;

		tv_workExperience.setText(info);
		tv_workStyle.setText(createWorkType(mokoUser.worktype));

		tv_hight.setText(hight);
		tv_weight.setText(weight);
		tv_bust.setText(bust);
		tv_waistline.setText(waistline);
		tv_hip.setText(hip);
		tv_shoseSize.setText(shoseSize);

		tv_eye.setText("眼睛: " + (mokoUser.eye != null ?mokoUser.eye : ""));
		tv_hair.setText("头发: "+ (mokoUser.hair != null ? mokoUser.hair:""));

		// Tags are rebuilt for each response, so clearing first stops saveData from storing the
		// previous load's tags.
		workTags.clear();
		createWorkTagList(mokoUser.worktag);

		tv_name.setText(mokoUser.nickname != null ? mokoUser.nickname : "");
		tv_info.setText(this.info);

		// The icon is loaded only when a large logo URL exists; otherwise iv_userIcon keeps its
		// current image.
		if (!"".equals(iconUrl) && iconUrl != null) {
			ImageLoader.getInstance().displayImage(iconUrl, iv_userIcon);
		}
		gallerys.clear();
		ArrayList<MokoUser.Gallerys> gallery = mokoUser.gallery;
		ArrayList<ShowItem.Items> items = new ArrayList<ShowItem.Items>();
		// Each server gallery entry yields a viewer item and a WorksModel.Gallery in the same
		// order, so an index from the strip matches the same entry in showItems.
		if (gallery != null && gallery.size() > 0) {
			for (int i = 0; i < gallery.size(); i++) {

				MokoUser.Gallerys galleryItem = gallery.get(i);
				ShowItem.Items item = new ShowItem.Items();
				item.type = galleryItem.type;
				item.src = galleryItem.large;
				items.add(item);

				WorksModel.Gallery g = new WorksModel.Gallery();
				g.setLarge(galleryItem.large);
				g.setType(galleryItem.type);
				gallerys.add(g);
			}
			// showItems.items and worksModel are replaced only when the response has at least one
			// photo.
			if (gallerys != null && gallerys.size() > 0) {
				worksModel.setGallery(gallerys);
				showItems.items = items;
			}
		}

		talents_image_show.dataChange(gallerys, imageClickListener);
		// Runs after createWorkTagList, so the saved tags are the ones just rendered.
		saveData();

	}

	/**
	 * Prefixes every entry with " | " and then drops the first three characters; ["A","B"] becomes
	 * " | A | B", then "A | B". Null or empty input gives "".
	 */
	private String createWorkType(List<String> types) {
		String workType = "";

		if (types != null && types.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < types.size(); i++) {
				String str = types.get(i);
				sb.append(" | " + str);
			}
			workType = sb.toString();
			workType = workType.substring(3, workType.length());
		}
		return workType;
	}

	/**
	 * Each tag's toString() is split into fields by createWorkLinearLayout. With no tags, a
	 * single-space TextView is added, and createWorkTv also records " " in workTags, so saveData
	 * then stores " ".
	 */
	private void createWorkTagList(List<MokoUser.WorkTag> workTagList) {
		tv_workLayout.removeAllViews();
		if (workTagList != null && workTagList.size() > 0) {
			for (int i = 0; i < workTagList.size(); i++) {
				MokoUser.WorkTag workTag = workTagList.get(i);
				String workTagStr = workTag.toString();
				workTags.add(workTagStr);
				createWorkLinearLayout(workTagStr);
				tv_workLayout.addView(createWorkLinearLayout(workTagStr));
			}
		} else {
			TextView createWorkTv = createWorkTv(" ");
			tv_workLayout.addView(createWorkTv);
		}
	}

	/**
	 * Clears the layout only when there are items, so an empty or null list leaves the current
	 * tags shown.
	 */
	private void createWorkTyeObject(ArrayList<WorkTagItem> tagItemlist) {
		if (tagItemlist != null && tagItemlist.size() > 0) {
			tv_workLayout.removeAllViews();
			for (int i = 0; i < tagItemlist.size(); i++) {
				TextView createWorkTv = createWorkTv(tagItemlist.get(i)
						.toString());
				if (createWorkTv != null)
					tv_workLayout.addView(createWorkTv);
			}
		}
	}

	/**
	 * Returns null for a null or empty tag. Otherwise it inflates one row from the tag's " |
	 * "-separated fields: type, info, price, unit and note, in that order.
	 */
	private View createWorkLinearLayout(String workTag) {
		View linearLayout = null;
		if (workTag != null && !workTag.equals("")) {

			linearLayout = LayoutInflater.from(TalentsActivity.this).inflate(
					R.layout.workstag_layout, null);

			TextView typeTv = (TextView) linearLayout
					.findViewById(R.id.workstag_item_type_tv);
			TextView infoTv = (TextView) linearLayout
					.findViewById(R.id.workstag_item_info_tv);
			MoneyTextView priceTv = (MoneyTextView) linearLayout
					.findViewById(R.id.workstag_item_price);
			TextView unitTv = (TextView) linearLayout
					.findViewById(R.id.workstag_item_unit_tv);
			TextView noteTv = (TextView) linearLayout
					.findViewById(R.id.workstag_item_note_tv);

			String type = "";
			String info = "";
			float price = 0;
			String unit = "";
			String note = "";
			// The bar is escaped, so " | " is matched literally and the fields
			// land on consecutive indices.
			String[] temp = workTag.split(" \\| ");

			for (int i = 0; i < temp.length; i++) {
				type = temp[0];
				typeTv.setText(type + ":");
				typeTv.setVisibility(View.VISIBLE);

				if (temp.length > 1) {
					info = temp[1];
					infoTv.setText(info);
					infoTv.setVisibility(View.VISIBLE);
				}

				// The price field must parse as a float when present and non-empty; "200" shows as
				// "￥200.0" because the float is concatenated.
				if (temp.length > 2 && !"".equals(temp[2])) {
					price = Float.parseFloat(temp[2]);
					priceTv.setText("￥" + price);
				}

				if (temp.length > 3) {
					unit = temp[3];
					unitTv.setText(unit);
				}

				if (temp.length > 4) {
					note = temp[4];
					noteTv.setText("(" + note + ")");
					noteTv.setVisibility(View.VISIBLE);
				}
			}

		}

		return linearLayout;
	}

	/**
	 * Returns null for null or empty text; any other text, a single space included, gives a
	 * 15-unit black TextView and is added to workTags once.
	 */
	private TextView createWorkTv(String workTag) {
		TextView workTag_Tv = null;
		if (workTag != null && !workTag.equals("")) {
			workTag_Tv = new TextView(TalentsActivity.this);
			workTag_Tv.setTextColor(getResources().getColor(R.color.black));
			workTag_Tv.setTextSize(15);
			workTag_Tv.setText(workTag);
			if (!workTags.contains(workTag))
				workTags.add(workTag);
		}
		return workTag_Tv;
	}

	/**
	 * Joins the tags with commas and removes the trailing one, so ["x","y"] is stored as "x,y". An
	 * empty list stores "".
	 */
	private void saveData() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < workTags.size(); i++) {
			sb.append(workTags.get(i));
			sb.append(",");
		}
		String recoVa = sb.toString();
		// The length check keeps substring from running on the empty string.
		if (recoVa.length() > 1)
			recoVa = recoVa.substring(0, recoVa.length() - 1);
		PreferencesUtils.putString(this, RECORD_TAG, recoVa);
	}

	/**
	 * Always reports exactly one row and ignores convertView, returning the one shared
	 * contentView.
	 */
	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return contentView;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Removes the photo at index from gallerys and returns true only when the index is below the
	 * size and the removed element is non-null.
	 */
	OnWorksDeletePhoto onWorksDeletePhoto = new OnWorksDeletePhoto() {
		@Override
		public boolean onDeleteIndex(int index) {
			if (gallerys != null && gallerys.size() > index
					&& gallerys.remove(index) != null) {
				return true;
			} else {
				return false;
			}
		}
	};

	class LocalVideoInfo {
		int id;
		String path;
		String displayName;
		String mimeType;
		String title;
		Bitmap bitmap;
		String thumbPath;
	}

	/**
	 * Preference key under which saveData stores the comma-joined work tags.
	 */
	private final String RECORD_TAG = "tag";
	/**
	 * Shared by createWorkTagList, createWorkTv and saveData during one notifyDataAll pass;
	 * notifyDataAll clears it first.
	 */
	private final ArrayList<String> workTags = new ArrayList<String>();

	/**
	 * Posting with a zero delay lets the request start after the current pull-gesture callback
	 * returns; hasMore is reset so load-more works again.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				hasMore = true;
				addLists(false, true);
			}
		}, 0);
	}

	/**
	 * Runs only while hasMore is true and sends the same request as a refresh.
	 */
	@Override
	public void onLoadMore() {
		if (hasMore) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					addLists(true, true);
				}
			}, 0);
		}
	}

	/**
	 * Reacts only to views tagged with an Integer position. It opens ImagesActionActivity at that
	 * index over all items, with share, move, save and delete turned off, and expects a result
	 * under WORKS_DELETE_PHOTO.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v.getTag() != null
					&& v.getTag() instanceof Integer) {
				Intent intt = new Intent(TalentsActivity.this,
						ImagesActionActivity.class);
				Integer index = (Integer) v.getTag();
				ShowItem tempItemShow = showItems;
				intt.putExtra("index", index);
				intt.putExtra("allPage", tempItemShow);
				intt.putExtra("showShare", false);
				intt.putExtra("showMove", false);
				intt.putExtra("showSave", false);
				intt.putExtra("showKill", false);
				startActivityForResult(intt, WORKS_DELETE_PHOTO);
			}

		}

	};
}
