/*
 * Adds a work tag, or edits one, and then uploads the user's full tag list. Tags are kept on the
 * device as one preference text under "tag", which getAllRecord parses and saveData writes back.
 * initData sets update mode from the intent's tagValueNo before initWeight loads the list; in
 * update mode the chosen entry is prefilled and taken out of the list. On submit, the stored tags
 * plus the new one are sent as {"worktag":[...]} to "/me/tag". After a successful reply, the new
 * tag is added locally and saved, and the JSON is returned to the caller with result code 10.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkTagItem;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加工作标签
 */
public class AddWorkTagActivity extends MainActivity implements View.OnClickListener {
	private TextView tv_workType;// 工作类型
	private TextView tv_workMore;// 工作细分
	private TextView tv_workMoney;// 价格
	private TextView tv_moneyUnit;// 价钱单位
	private EditText et_about;// 备注信息

	private final String RECORD_TAG = "tag";
	private String recordStr;
	private Boolean isUpdate = false;
	/**
	 * The default of -2, or any negative index, means a new tag; an index of zero or more selects
	 * a stored tag to edit.
	 */
	private int tagValueNo = -2;

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_addworktag);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("添加工作标签");
		title.getMenuLeft().setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		closeBroads();
		super.onDestroy();
	}

	@Override
	public void initWeight() {
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.rl_workType).setOnClickListener(this);
		findViewById(R.id.rl_moreinfo).setOnClickListener(this);
		findViewById(R.id.rl_money).setOnClickListener(this);
		findViewById(R.id.rl_moneyUnit).setOnClickListener(this);

		et_about = (EditText) findViewById(R.id.et_about);
		tv_workType = (TextView) findViewById(R.id.tv_workType);
		tv_workMore = (TextView) findViewById(R.id.tv_workMore);
		tv_workMoney = (TextView) findViewById(R.id.tv_workMoney);
		tv_moneyUnit = (TextView) findViewById(R.id.tv_moneyUnit);

		recordStr = PreferencesUtils.getString(this, RECORD_TAG);
		// This is null when nothing is stored, and in update mode tagValueNo must be a valid index
		// into this list.
		allItem = getAllRecord(recordStr);
		if (isUpdate) {
			// allMap gets the display labels of type, info and unit, so an unchanged edit submits
			// them again; the price only goes to the view and is read back from it at submit.
			WorkTagItem workTagItem = allItem.get(tagValueNo);
			tv_workType.setText(workTagItem.type);
			allMap.put("type", workTagItem.type);
			tv_workMore.setText(workTagItem.info);
			allMap.put("info", workTagItem.info);
			tv_workMoney.setText(String.valueOf(workTagItem.price));
			tv_moneyUnit.setText(workTagItem.p_util);
			allMap.put("p_util", workTagItem.p_util);
			if (workTagItem.remark != null) {
				et_about.setText(workTagItem.remark);
			}
			// Removing the old entry means the submit sends the other tags plus the edited
			// version, which ends up last in the list.
			allItem.remove(tagValueNo);
		}
	}

	@Override
	public void initData() {
		Intent intt = getIntent();
		tagValueNo = intt.getIntExtra("tagValueNo", -2);
		if (tagValueNo >= 0) {
			isUpdate = true;
		}
	}

	@Override
	public void onClick(View v) {
		closeBroads();
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.rl_workType:
			// The work-type label is stored only in allMap and the saved record; the "type" field
			// sent to the server is filled from the detail id at submit.
			final String[] typeItems = getResources().getStringArray(
					R.array.new_menu_array);
			new AlertDialog.Builder(this).setTitle("请选择工作类型")
					.setSingleChoiceItems(typeItems, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tv_workType.setText(typeItems[which]);
									allMap.put("type", typeItems[which]);
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.rl_moreinfo:
			final String[] infoItems = getResources().getStringArray(
					R.array.tag_more_info);
			final String[] infoId = getResources().getStringArray(
					R.array.tag_more_info_id);
			new AlertDialog.Builder(this).setTitle("请选择工作细分")
					.setSingleChoiceItems(infoItems, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tv_workMore.setText(infoItems[which]);
									allMap.put("info", infoItems[which]);
									type = infoId[which];
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.rl_moneyUnit:
			final String[] items = getResources().getStringArray(
					R.array.tag_money_type);
			final String[] itemsId = getResources().getStringArray(
					R.array.tag_money_type_id);
			new AlertDialog.Builder(this).setTitle("请选择价钱单位")
					.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tv_moneyUnit.setText(items[which]);
									allMap.put("p_util", items[which]);
									p_util = itemsId[which];
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.btn_submit:
			addWorkTag();
			break;
		default:
			break;
		}
	}

	/**
	 * requestBody holds the labels-based JSON from the last submit; it is returned to the caller
	 * and parsed into the item that gets saved.
	 */
	private String requestBody;
	private HashMap<String, Object> allMap = new HashMap<String, Object>();
	private String p_util;// 价钱单位id
	private String type;// 工作细分id
	/**
	 * allItem holds the stored tags minus the one being edited; a new tag is added only after the
	 * server accepts it.
	 */
	private ArrayList<WorkTagItem> allItem = new ArrayList<WorkTagItem>();

	private void addWorkTag() {
		String price = tv_workMoney.getText().toString();
		String remark = et_about.getText().toString();
		// Only an empty price blocks the submit; the type, detail and unit may still be unset.
		if (TextUtils.isEmpty(price)) {// 价钱为空，提示用户
			Utils.showToast(AddWorkTagActivity.this, "价钱不能为空");
		} else {
			if (TextUtils.isEmpty(remark)) {
				remark = "";
			}
			String itemObj = "";
			try {
				allMap.put("remark", remark);
				allMap.put("price", price);
				requestBody = new JSONObject(allMap).toString();
				if (allItem == null) {
					allItem = new ArrayList<WorkTagItem>();
				}
				List<JSONObject> arrs = new ArrayList<JSONObject>();
				// A copy is used so that allItem gains the new tag only in netWorkSuccess, not
				// when the request is sent.
				ArrayList<WorkTagItem> sendItems = new ArrayList<WorkTagItem>(allItem);
				sendItems.add(getWorkTagItem(requestBody));
				for (WorkTagItem workTagItem : sendItems) {
					JSONObject item = new JSONObject();
					item.put("price", workTagItem.price);
					if (workTagItem.remark == null) {
						item.put("remark", "");
					} else {
						item.put("remark", workTagItem.remark);
					}
					// Labels are mapped back to ids by position. A label that is not in the array
					// gives null, and JSONObject.put with a null value leaves the key out.
					item.put("p_util", getPUtilId(workTagItem.p_util));

					item.put("type", getInfo(workTagItem.info));
					arrs.add(item);
				}
				// A List's toString joins the objects as "[{...}, {...}]", so with two tags the
				// body becomes {"worktag":[{...}, {...}]}.
				itemObj = "{\"worktag\":" + arrs.toString() + "}";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils.doMethodAsyn(this,"POST","/me/tag",itemObj);
			
		}
	}

	/**
	 * Matches by index: the label at position i in tag_money_type maps to the id at position i in
	 * tag_money_type_id, so both arrays must stay in the same order. Returns null for an unknown
	 * or null label.
	 */
	public String getPUtilId(String pUtil) {
		final String[] items = getResources().getStringArray(
				R.array.tag_money_type);
		final String[] itemsId = getResources().getStringArray(
				R.array.tag_money_type_id);
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(pUtil)) {
				return itemsId[i];
			}
		}
		return null;
	}

	/**
	 * Uses the same position mapping between tag_more_info and tag_more_info_id, and returns null
	 * when the label is not found.
	 */
	public String getInfo(String info) {
		final String[] infoItems = getResources().getStringArray(
				R.array.tag_more_info);
		final String[] infoId = getResources().getStringArray(
				R.array.tag_more_info_id);
		for (int i = 0; i < infoItems.length; i++) {
			if (infoItems[i].equals(info)) {
				return infoId[i];
			}
		}
		return null;
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		if (result[0].equals("999")) {// 错误
			Utils.showToast(AddWorkTagActivity.this, HttpParam.getInstance()
					.getError(result[1]));
		} else {
			if (allItem == null) {
				allItem = new ArrayList<WorkTagItem>();
			}
			// Only a "/me/tag" reply with an empty result[1] counts as success; any other
			// non-error reply does nothing.
			if (message.urlTag.equals("/me/tag")
					&& TextUtils.isEmpty(result[1])) {
				Utils.showToast(AddWorkTagActivity.this, "添加成功");

				Intent intt = new Intent();
				intt.putExtra("requestBody", requestBody);
				// In update mode the old entry was removed when the list was loaded, so this
				// append replaces it, at the end of the list.
				allItem.add(getWorkTagItem(requestBody));
				saveData();
				setResult(10, intt);
				finish();
			}
		}
	}

	/**
	 * Returns null for empty text; otherwise Gson fills a WorkTagItem from the JSON fields of the
	 * same names.
	 */
	private WorkTagItem getWorkTagItem(String str) {
		WorkTagItem item;
		if (TextUtils.isEmpty(str)) {
			item = null;
		} else {
			Gson gson = new Gson();
			item = gson.fromJson(str, WorkTagItem.class);
		}
		return item;
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

	/**
	 * Joins each record's toString() with commas, so two items give "A,B". getAllRecord reads each
	 * record back by splitting on " | ".
	 */
	private void saveData() {
		String recoVa;
		if (allItem != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < allItem.size(); i++) {
				sb.append(allItem.get(i).toString());
				sb.append(",");
			}
			recoVa = sb.toString();
			// Cuts the trailing comma. An empty list stores "", which getAllRecord later reads as
			// null.
			recoVa = recoVa.substring(0,
					recoVa.length() > 0 ? recoVa.length() - 1 : 0);
			recordStr = recoVa;
			PreferencesUtils.putString(this, RECORD_TAG, recoVa);
		}
	}

	/**
	 * split(" \\| ") matches " | " literally. For "A | B | 3.0 | C | null" the fields land at
	 * indexes 0, 1, 2, 3, 4. Records are split only at a comma that starts a next record, so a
	 * remark may hold commas.
	 */
	private ArrayList<WorkTagItem> getAllRecord(String data) {
		ArrayList<WorkTagItem> allValue;
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(data.trim())) {
			allValue = null;
		} else {
			allValue = new ArrayList<WorkTagItem>();

			// The lookahead splits only at a comma followed by four " | " separators with no comma
			// or pipe between them. In "t | i | 1.0 | u | x,y,t2 | i2 | 2.0 | u2 | null", the
			// comma inside "x,y" fails that test, so the split happens only before "t2".
			String[] item = data.split(",(?=[^,|]* \\| [^,|]* \\| [^,|]* \\| [^,|]* \\| )");
			for (int i = 0; i < item.length; i++) {
				String[] temp = item[i].split(" \\| ");
				WorkTagItem workTag = new WorkTagItem();
				workTag.type = temp[0];
				if (temp.length > 1) {
					workTag.info = temp[1];
				}
				if (temp.length > 2) {

					// A price that is not numeric throws NumberFormatException here, and nothing
					// in this method catches it.
					workTag.price = Float.parseFloat(temp[2]);
				}
				if (temp.length > 3) {
					workTag.p_util = temp[3];
				}
				// The literal "null" in the fifth field means no remark, so remark stays unset.
				if (temp.length > 4 && temp[4] != null
						&& !"null".equals(temp[4])) {
					workTag.remark = temp[4];
				}
				allValue.add(workTag);

			}
		}
		return allValue;
	}
}
