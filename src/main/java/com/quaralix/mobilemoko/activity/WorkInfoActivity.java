/*
 * Shows one job posting fetched from the server and lets the user act on it according to its
 * application status. initData reads the login preferences and the intent's "item" and "type"
 * extras; initWeight reads workType and requests the record with workId, so initData has to run
 * first. The GET /work reply reaches netWorkSuccess, which parses it into _tempWork, fills the
 * hidden detail views and calls bindStatus to set the status text and action buttons. Button
 * clicks in onClick choose a POST by _tempWork.status and flag; each reply changes _tempWork
 * locally and calls bindStatus again instead of refetching.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.HorizontalListViewAdapter;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.DateUtil;
import com.quaralix.mobilemoko.util.IntentUtil;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.Alert;
import com.quaralix.mobilemoko.view.HorizontalListView;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the title bar menus, both action buttons and the
 * picture strip's items.
 */
public class WorkInfoActivity extends com.quaralix.mobilemoko.MainActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Parsed posting from GET /work; it is null until that reply arrives, and later action replies
	 * overwrite its status and flag in place.
	 */
	private WorkInfo _tempWork;
	private TextView tv_title;// 标题
	private TextView tv_workInfo;// 工作描述
	private Button btn_applicat;
	private Button btn_applicat1;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;

	private TextView tv_sendTime;// 发布时间
	private TextView tv_workTime;// 工作时间
	private TextView tv_address;// 工作地址
	private TextView tv_numpeople;// 人数
	private TextView tv_sex;// 性别
	private TextView tv_height;// 身高
	private TextView tv_money;// 工资额度
	private TextView tv_tag1, tv_tag2, tv_tag3;// 标签
	private TextView mStatus;

	/**
	 * Taken from the "type" extra; 3 means a recruitment view, which gets no share icon.
	 */
	private int workType;
	/**
	 * Taken from the "item" extra with default 0, and sent as "workid" in every request.
	 */
	private long workId;
	/**
	 * Popup holding the apply result; each onClick dismisses it before handling the click.
	 */
	private Dialog dialog;
	private SharedPreferences preferences;
	/**
	 * Cached membership value from the preference key "isMtb"; 1 and 4 count as already joined.
	 */
	private int isMtb;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are WorkInfo.Pics because the adapter is filled from _tempWork.pics, and the large
		// image is opened.
		WorkInfo.Pics pic = (WorkInfo.Pics) parent.getItemAtPosition(position);
		IntentUtil.startViewImage(this, pic.large);
	}

	@Override
	public void onClick(View v) {
		if (null != dialog) {
			dialog.dismiss();
		}
		// Read again on every click so that a value saved by an earlier server check is picked up;
		// the default -2 is not 1 or 4, so it leads to the server query.
		isMtb = preferences.getInt("isMtb", -2);
		switch (v.getId()) {
		case R.id.tv_titls_left:// 关闭
			finish();
			break;
		// The action follows the labels bindStatus sets: 7 assess, 0 apply, 3 with flag 22 agree,
		// 4 confirm completion. bindStatus shows this button for status 3 unless the flag is 31 or
		// 36, but a click acts only when the flag is 22.
		case R.id.btn_applicant:
			if (_tempWork.status == 7) {// 评价对方
				Intent intt = new Intent(WorkInfoActivity.this,
						AssessOtherActivity.class);
				intt.putExtra("workid", _tempWork.id);
				intt.putExtra("title", _tempWork.title);
				intt.putExtra("workInfo", _tempWork.desc);
				// Request code 1007 is the one onActivityResult checks to store the new
				// assessment.
				startActivityForResult(intt, 1007);
			} else if (_tempWork.status == 0) {// 申请工作
				if (isMtb == 1 || isMtb == 4) {// 已经加入人才库
					applicationWork();
				} else {
					// With no cached qualifying value, the server is asked for this user's info.
					// The callback acts only on resultCode 1 with a JSONObject; other results and
					// any exception end with nothing shown.
					AsynNetworkTask task = new AsynNetworkTask(
							new AsynNetworkTask.AsyncTaskCallbackInterface() {

								@Override
								public void asyncTaskFinishCallback(
										int resultCode, Object obj) {
									if (resultCode == 1 && obj != null
											&& obj instanceof JSONObject) {
										try {
											JSONObject object = (JSONObject) obj;
											isMtb = object.getInt("isMtb");
											if (isMtb != 1 && isMtb != 4) {// 没有加入人才库
												new Alert.Builder(
														WorkInfoActivity.this,
														R.drawable.alert_club_icon_gantanhao)
														.setMessage(
																"您还不是人才库会员\n请先加入人才库")
														.setOkButton(
																"确定",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		Intent intent = new Intent(
																				WorkInfoActivity.this,
																				AddTalentActivity.class);
																		// The talent form is asked to show existing data
																		// only when the server's value is 3.
																		intent.putExtra(
																				"isShowData",
																				isMtb == 3 ? true
																						: false);
																		startActivity(intent);
																	}
																}).createShow();
											} else {
												// Only a qualifying value is stored, so later clicks
												// skip the server check and apply directly.
												preferences
														.edit()
														.putInt("isMtb", isMtb)
														.commit();
												applicationWork();
											}
										} catch (Exception e) {

										}
									}
								}
							}, this);
					task.setShowDialog(false);
					task.setUser(userid);
					task.setOperationName(AsynNetworkTask.operName.queryUserInfo);
					task.execute();
				}
			} else if (_tempWork.status == 3 && _tempWork.flag == 22) {// 同意合作
				agreeCollaborate();
			} else if (_tempWork.status == 4) {// 确认完工
				assessPayMoneyToOther();
			}
			break;
		// Stop cooperation for status 3 with flag 22, view the other side's assessment for status
		// 7; one status can match only one of the two checks.
		case R.id.btn_applicant1:
			if (_tempWork.status == 3 && _tempWork.flag == 22) {// 取消合作
				endCollaborate();
			}
			if (_tempWork.status == 7) {// 查看评价
				Intent intt = new Intent(WorkInfoActivity.this,
						CheckAssessActivity.class);
				intt.putExtra("workid", _tempWork.id);
				intt.putExtra("title", _tempWork.title);
				intt.putExtra("workInfo", _tempWork.desc);
				intt.putExtra("assess", _tempWork.assess);
				intt.putExtra("assessLevel", _tempWork.assessLevel);
				startActivity(intt);
			}
			break;
		case R.id.iv_right:// 分享
			if (_tempWork != null) {
				ShareManager shareManager = new ShareManager(this);
				String title = _tempWork.title;
				int count = _tempWork.mcount;
				// Example: title "X", pricecount 100 and mcount 5 give "X 酬劳100元   需要5人"; with
				// count 0 the title is shared unchanged.
				if (count > 0) {
					title = title
							+ String.format(" 酬劳%d元   需要%d人",
									_tempWork.pricecount, count);
				}
				String desc = "来自星图展示";
				String imageurl = null;
				shareManager.share(
						title,
						desc,
						imageurl,
						"http://www.jobs.example/job/jobList|info.action?jobid="
								+ _tempWork.id);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 申请工作
	 */
	private void applicationWork() {
		// Each action request sends the JSON body {"workid": workId}; its reply comes back to
		// netWorkSuccess and is matched by the same path as urlTag.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", workId);
		HttpUtils.doMethodAsyn(this, "POST", "/work/apply",
				new JSONObject(params).toString());
	}

	/**
	 * 同意合作
	 */
	private void agreeCollaborate() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", workId);
		HttpUtils.doMethodAsyn(this, "POST", "/me/work/agree",
				new JSONObject(params).toString());
	}

	/**
	 * 终止合作
	 */
	private void endCollaborate() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", workId);
		// The stop request carries an empty reason text along with the id.
		params.put("content", "");
		HttpUtils.doMethodAsyn(this, "POST", "/me/work/stop",
				new JSONObject(params).toString());
	}

	/**
	 * 申请付款
	 */
	private void assessPayMoneyToOther() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", workId);
		HttpUtils.doMethodAsyn(this, "POST", "/me/work/applypayment",
				new JSONObject(params).toString());
	}

	/**
	 * 获取工作信息
	 */
	private void getWorkInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", workId);
		// The fetch sends the same JSON body with GET; the reply is handled by the "/work" branch
		// in netWorkSuccess's fallback.
		HttpUtils.doMethodAsyn(this, "GET", "/work",
				new JSONObject(params).toString());

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_work_info);

	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		// Only non-recruitment views get a visible share icon routed to onClick.
		if (workType == 3) {// 招募信息，不显示分享
			title.getTitleView().setText("招募信息");
		} else {
			title.getTitleView().setText(R.string.work_info);
			title.getMenuRight().setVisibility(View.VISIBLE);
			title.getMenuRight().setOnClickListener(this);
			title.getMenuRight().setImageResource(R.drawable.share_icon);
		}

		tv_title = (TextView) findViewById(R.id.tv_itemTitle);
		tv_workInfo = (TextView) findViewById(R.id.tv_workInfo);
		btn_applicat = (Button) findViewById(R.id.btn_applicant);
		btn_applicat.setOnClickListener(this);
		btn_applicat1 = (Button) findViewById(R.id.btn_applicant1);
		btn_applicat1.setOnClickListener(this);
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		// Detail views start hidden and are revealed only after a successful parse, so a failed
		// fetch leaves them blank.
		hListView.setVisibility(View.GONE);
		hListView.setOnItemClickListener(this);

		tv_sendTime = (TextView) findViewById(R.id.tv_sendTime);
		tv_sendTime.setVisibility(View.GONE);
		tv_workTime = (TextView) findViewById(R.id.tv_workTime);
		tv_workTime.setVisibility(View.GONE);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setVisibility(View.GONE);
		tv_numpeople = (TextView) findViewById(R.id.tv_numpeople);
		tv_numpeople.setVisibility(View.GONE);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setVisibility(View.GONE);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_height.setVisibility(View.GONE);
		tv_money = (TextView) findViewById(R.id.tv_paysum);
		tv_money.setVisibility(View.GONE);

		tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
		tv_tag1.setVisibility(View.GONE);
		tv_tag2 = (TextView) findViewById(R.id.tv_tag2);
		tv_tag2.setVisibility(View.GONE);
		tv_tag3 = (TextView) findViewById(R.id.tv_tag3);
		tv_tag3.setVisibility(View.GONE);
		mStatus = (TextView) findViewById(R.id.text_stutas);
		// The fetch is started last so that every view is bound before its reply can fill them.
		getWorkInfo();
	}

	@Override
	public void initData() {
		// This preferences file also holds "isMtb" and "usertype", which are read later.
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		workId = getIntent().getLongExtra("item", 0);
		workType = getIntent().getIntExtra("type", 0);
		hListViewAdapter = new HorizontalListViewAdapter(this);
	}

	private void bindStatus() {
		if (_tempWork != null) {
			String status = "";
			// Both buttons are hidden first and each branch shows only what applies, so a call
			// after a local status change leaves no stale button.
			btn_applicat.setVisibility(View.GONE);
			btn_applicat1.setVisibility(View.GONE);
			/**
			 * 申请状态 status 状态 flag 详细标志
			 * 
			 * 1已报名,11未获得面试机会,16中止报名 2待面试,21未通过面试,23中止面试 3待合作,31甲方中止,36乙方中止
			 * 4合作中 5已确认完工 6投诉处理中 7合作完成 0可申请
			 */
			if (_tempWork.status == 1 && _tempWork.flag == 11) {
				status = "未获得面试机会";
			} else if (_tempWork.status == 1 && _tempWork.flag == 16) {
				status = "中止报名";
			} else if (_tempWork.status == 1) {
				status = "已报名";
			} else if (_tempWork.status == 2 && _tempWork.flag == 21) {
				status = "未通过面试";
			} else if (_tempWork.status == 2 && _tempWork.flag == 23) {
				status = "中止面试";
			} else if (_tempWork.status == 2) {
				status = "待面试";
			} else if (_tempWork.status == 3 && _tempWork.flag == 36) {
				status = "乙方中止合作";
			} else if (_tempWork.status == 3 && _tempWork.flag == 31) {
				status = "甲方中止合作";
			} else if (_tempWork.status == 3) {
				status = "待合作";
				btn_applicat.setText("同意合作");
				btn_applicat.setVisibility(View.VISIBLE);
				btn_applicat1.setText("取消合作");
				btn_applicat1.setVisibility(View.VISIBLE);
			} else if (_tempWork.status == 4) {
				status = "合作中";
				btn_applicat.setText("确认完工");
				btn_applicat.setVisibility(View.VISIBLE);
			} else if (_tempWork.status == 5) {
				btn_applicat.setText("已确认完工");
				btn_applicat.setEnabled(false);
				btn_applicat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_b));
				btn_applicat.setVisibility(View.VISIBLE);
			} else if (_tempWork.status == 6) {
				status = "投诉处理中";
			} else if (_tempWork.status == 7) {
				status = "合作完成";
				// The assess button shows only while the user's own assessment is empty;
				// onActivityResult fills it, which hides the button.
				if (TextUtils.isEmpty(_tempWork.myassess)) {
					btn_applicat.setText("评价对方");
					btn_applicat.setVisibility(View.VISIBLE);
				} else {
					btn_applicat.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(_tempWork.assess)) {
					btn_applicat1.setText("查看评价");
					btn_applicat1.setVisibility(View.VISIBLE);
				}
			} else if (_tempWork.status == 0) {
				// Only usertype 1 is offered the apply button.
				int usertype = preferences.getInt("usertype", 0);
				if (usertype == 1) {
					btn_applicat.setText("申请工作");
					btn_applicat.setVisibility(View.VISIBLE);
				}
			}
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setText(status);
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		// result[0] holds the response code and result[1] the payload; the action branches treat
		// an empty payload as success.
		String result[] = message.result;
		if (message.urlTag.equals("/work/apply")
				&& TextUtils.isEmpty(result[1])) {
			String topic = "申请成功！";
			String content = "感谢您使用星图通告线上申请功能，对方已经接收到您的申请，请耐心等候！！！";
			// A code of "999" swaps in the failure title and text.
			if (result[0].equals("999")) {
				if (!result[0].equals("200")) {
					topic = "申请失败！";
					content = "服务器正在打盹，请稍后重试！";
				}
			}
			dialog = new Dialog(WorkInfoActivity.this, R.style.CustomDialog);
			View view = View.inflate(WorkInfoActivity.this,
					R.layout.toast_my_toast, null);
			dialog.setContentView(view);
			TextView tv_topic = (TextView) view.findViewById(R.id.tv_topic);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
			tv_topic.setText(topic);
			tv_content.setText(content);
			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
			// On success the local status becomes 1 (已报名), so bindStatus drops the apply button
			// without a refetch.
			if (_tempWork != null && !result[0].equals("999")) {
				_tempWork.status = 1;
			}
			bindStatus();
		} else if (message.urlTag.equals("/me/work/agree")
				&& TextUtils.isEmpty(result[1])) {
			Utils.showToast(this, "同意合作成功");
			if (_tempWork != null) {
				// Agreeing moves the record to status 4 with flag 37, which bindStatus shows as
				// 合作中 with 确认完工.
				_tempWork.status = 4;
				_tempWork.flag = 37;
			}
			bindStatus();
		} else if (message.urlTag.equals("/me/work/stop")
				&& TextUtils.isEmpty(result[1])) {
			Utils.showToast(this, "中止合作成功");
			if (_tempWork != null) {
				// Stopping sets flag 36, which bindStatus shows as 乙方中止合作 with no buttons.
				_tempWork.status = 3;
				_tempWork.flag = 36;
			}
			bindStatus();
		} else if (message.urlTag.equals("/me/work/applypayment")
				&& TextUtils.isEmpty(result[1])) {
			Utils.showToast(this, "申请付款成功");
			if (_tempWork != null) {
				// Status 5 makes bindStatus show the disabled 已确认完工 button.
				_tempWork.status = 5;
			}
			bindStatus();
		} else {
			// Fallback: code "999" shows the message HttpParam maps from the payload, a payload
			// that is neither empty nor "[]" is parsed for "/work", and anything else shows 暂无数据.
			if (result[0].equals("999")) {
				Utils.showToast(this, HttpParam.getInstance().getError(
						result[1]));
			} else if (!TextUtils.isEmpty(result[1])
					&& !result[1].equals("[]")) {
				if (message.urlTag.equals("/work")) {
					try {
						// mapper is inherited from the base activity; parse failures are only
						// printed, which leaves the views hidden.
						_tempWork = mapper.readValue(result[1], WorkInfo.class);
						if (_tempWork == null) {
							Utils.showToast(this, "数据解析失败");
						} else {
							tv_title.setText(_tempWork.title);
							tv_title.setVisibility(View.VISIBLE);
							// The view's current layout text is the format template; it is filled
							// with start, end and days.
							String time = String.format(tv_workTime.getText()
									.toString(), _tempWork.start,
									_tempWork.end, _tempWork.days);
							tv_workTime.setText(time);
							tv_workTime.setVisibility(View.VISIBLE);
							tv_sendTime.setText(DateUtil
									.dateTransfer(_tempWork.pubtime));
							tv_sendTime.setVisibility(View.VISIBLE);
							tv_address
									.setText(_tempWork.area == null ? "不限"
											: _tempWork.area);
							tv_address.setVisibility(View.VISIBLE);
							// 0 maps to female and 1 to male; any other value shows 不限.
							tv_sex.setText(_tempWork.gender == 0 ? "女" : _tempWork.gender == 1 ? "男" : "不限");
							tv_sex.setVisibility(View.VISIBLE);
							String tempHeight_s = _tempWork.height_begin;
							String tempHeight_e = _tempWork.height_end;
							String tempHeight = null;
							// A bound of -1 or 0 on either side means no limit: "160" and "175"
							// give "160-175cm", but "0" and "175" give 不限.
							if ("-1".equals(_tempWork.height_begin)
									|| "-1".equals(_tempWork.height_end)) {
								tempHeight = "不限";
							}
							if ("0".equals(_tempWork.height_end)
									|| "0".equals(_tempWork.height_begin)) {
								tempHeight = "不限";
							}
							if (tempHeight == null) {// 有数值
								tv_height.setText(tempHeight_s + "-"
										+ tempHeight_e + "cm");
							} else {
								tv_height.setText(tempHeight);
							}

							tv_height.setVisibility(View.VISIBLE);
							tv_numpeople.setText(_tempWork.mcount + "人");
							tv_numpeople.setVisibility(View.VISIBLE);

							int type = _tempWork.type;
							String unitType = "";
							// The pricing type picks the unit; any type other than 0 to 4 leaves
							// it empty.
							switch (type) {
							case 0:
								unitType = "面议";
								break;
							case 1:
								unitType = "人";
								break;
							case 2:
								unitType = "天";
								break;
							case 3:
								unitType = "件";
								break;
							case 4:
								unitType = "小时";
								break;
							default:
								break;
							}
							// Example: pricecount 200, type 2 and mcount 3 give "200元/天\n共¥600"; a
							// price of 0 shows 面议.
							if (_tempWork.pricecount == 0) {
								tv_money.setText("面议");
								tv_money.setVisibility(View.VISIBLE);
							} else {
								tv_money.setText(_tempWork.pricecount + "元/"
										+ unitType + "\n共¥"
										+ _tempWork.pricecount
										* _tempWork.mcount);
								tv_money.setVisibility(View.VISIBLE);
							}

							tv_workInfo.setText(Html.fromHtml(_tempWork.desc));
							tv_workInfo.setVisibility(View.VISIBLE);
							tv_tag1.setText(_tempWork.tag);
							String tags[] = _tempWork.keywords;
							// Up to three keywords fill the tag views; a missing or empty keyword
							// hides its tag.
							if (tags.length > 0 && !"".equals(tags[0])) {
								tv_tag1.setText(tags[0]);
								tv_tag1.setVisibility(View.VISIBLE);
							} else {
								tv_tag1.setVisibility(View.GONE);
							}
							if (tags.length > 1 && !"".equals(tags[1])) {
								tv_tag2.setText(tags[1]);
								tv_tag2.setVisibility(View.VISIBLE);
							} else {
								tv_tag2.setVisibility(View.GONE);
							}
							if (tags.length > 2 && !"".equals(tags[2])) {
								tv_tag3.setText(tags[2]);
								tv_tag3.setVisibility(View.VISIBLE);
							} else {
								tv_tag3.setVisibility(View.GONE);
							}
							hListViewAdapter.setAllData(_tempWork.pics);
							hListView.setAdapter(hListViewAdapter);
							hListView.setVisibility(View.VISIBLE);
							hListViewAdapter.notifyDataSetChanged();
							// The status and buttons are set last, once _tempWork holds the parsed
							// record.
							bindStatus();
						}

					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Utils.showToast(this, "暂无数据");
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// Network failures only show the error text and leave the current views unchanged.
		Utils.showToast(this, message.error);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the assessment screen's reply with data is used; storing the user's own assessment
		// makes bindStatus hide 评价对方.
		if (requestCode == 1007 && data != null) {
			String assess = data.getStringExtra("myassess");
			String assessLevel = data.getStringExtra("myassessLevel");
			_tempWork.myassess = assess;
			_tempWork.myassessLevel = assessLevel;
			bindStatus();
		}
	}
}
