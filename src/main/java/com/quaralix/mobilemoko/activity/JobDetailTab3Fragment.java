/*
 * Shows one tab of a job detail screen in one of three forms (an appointment, a recruitment
 * posting or an order), chosen by the type that the hosting JobOrderActivity reports, and fills it
 * from the JSON object that activity supplies. Buttons on those forms start background HTTP
 * requests through doMethodAsyn, whose worker thread hands a NetWorkMessage back to uiHandler with
 * what 0 for success or -1 for failure. netWorkSuccess then branches on the request's URL tag to
 * update the screen, reload the order or leave the screen. The order-form fields are assigned only
 * in the type-2 branch of onCreateView, and the review and completion handlers use them, which
 * works because only that form wires up the buttons that send those requests.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils2;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.DrawableCenterTextView;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDetailTab3Fragment extends Fragment implements View.OnClickListener {
    /**
     * Public so the worker thread in doMethodAsyn can reach it through its frag argument. It is
     * created in onCreateView, so no request can be sent before the view has been built.
     */
    public Handler uiHandler;
    /**
     * JSON record taken from the host activity once in onCreateView; every form reads its display
     * values from it, and objid comes from its "id" key.
     */
    private JSONObject obj;
    /**
     * Order-form views, assigned only when the detail type is 2 and left null for the other forms.
     */
    private TextView mtopic, mstart, mend, mplace, mfee, mreward, mback, mcontact, mphone, mmethod, mbill, morder, madvantage, mpaymoney;
    private RelativeLayout rl_comment1, rl_comment2;
    private RatingBar proRating1, proRating2, serRating1;
    private EditText et_comment1, et_comment2;
    private Button bt_sub1, bt_sub2, mbt_pay, mbt_confirmComplish;
    /**
     * Record id read from obj; each request sends it, as "orderid" for reviews and payment and as
     * "id" for status changes.
     */
    private int objid;
    /**
     * Read from the "eim_login_set" preferences with default 0. Per the code's own comments, 1
     * takes the artist path and any other value takes the agent path.
     */
    private int usertype;
    private ScrollView msv_order;
    /**
     * Set to true only after a confirm-completion request succeeds; nothing in this class resets
     * it.
     */
    public boolean flag = false;

    @SuppressLint({"CutPasteId", "HandlerLeak"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //用户类型
        usertype = getActivity().getSharedPreferences("eim_login_set", 0).getInt("usertype", 0);
        // Created on the main thread during onCreateView, so handleMessage runs on the UI thread
        // and may touch views even though the requests run on worker threads.
        uiHandler = new Handler() {//各种消息处理
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                NetWorkMessage message = (NetWorkMessage) msg.obj;

                // Any what value other than 0 or -1 is ignored.
                if (msg.what == 0) {
                    netWorkSuccess(message);//成功处理
                } else if (msg.what == -1) {
                    netWorkError(message);//错误处理
                }
            }
        };


        // This view is what gets returned if the type is not 0, 1 or 2, or if reading the host
        // activity's data throws before a branch inflates its own layout.
        View view = inflater.inflate(R.layout.fragment_jobdetail_tab3_datedetails, container, false);
        // Any exception is printed and the partly filled view is still returned. Examples are a
        // host that is not a JobOrderActivity or a JSON key that is missing, since getString and
        // getInt throw on a missing key. Views after the failing key keep their layout defaults.
        try {
            //获取Activity传过来的参数
            JobOrderActivity act = (JobOrderActivity) getActivity();
            obj = act.getObj();
            int type = act.getType();
            objid = obj.getInt("id");
            //判断详情类型
            switch (type) {
                case 0: {//约会赴约
                    //获取预约状态，1：未处理
                    int yuyuestatus = obj.getInt("result");
                    view = inflater.inflate(R.layout.fragment_jobdetail_tab3_datedetails, container, false);
                    //标题栏
                    TitleBar title = (TitleBar) view.findViewById(R.id.tb_title);
                    title.setVisibility(View.GONE);
                    //底部按钮
                    LinearLayout ll_button=(LinearLayout)view.findViewById(R.id.ll_button);
                    //实例各个控件
                    TextView start = (TextView) view.findViewById(R.id.start);
                    TextView end = (TextView) view.findViewById(R.id.end);
                    TextView place = (TextView) view.findViewById(R.id.place);
                    TextView cost = (TextView) view.findViewById(R.id.cost);
                    TextView info = (TextView) view.findViewById(R.id.info);
                    //赋值
                    start.setText(obj.getString("startdate"));
                    end.setText(obj.getString("enddate"));
                    place.setText(obj.getString("city"));
                    cost.setText(obj.getString("price"));
                    info.setText(obj.getString("intro"));
                    //底部按钮
                    //当约会状态为未处理，且用户类型为艺人时
                    if (yuyuestatus == 1&&usertype == 1) {
                        //显示底部按钮
                        ll_button.setVisibility(View.VISIBLE);
                        //拿到底部按钮
                        DrawableCenterTextView tv_no = (DrawableCenterTextView) view.findViewById(R.id.tv_no);
                        DrawableCenterTextView tv_yes = (DrawableCenterTextView) view.findViewById(R.id.tv_yes);
                        //设置监听
                        tv_no.setOnClickListener(this);
                        tv_yes.setOnClickListener(this);
                    } else {
                        //隐藏底部按钮
                        ll_button.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1: {//招募详情
                    view = inflater.inflate(R.layout.fragment_jobdetail_tab3_recruitdetails, container, false);
                    TitleBar tv_title = (TitleBar) view.findViewById(R.id.tb_title);
                    tv_title.setVisibility(View.GONE);
                    TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
                    TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
                    TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
                    TextView tv_duration = (TextView) view.findViewById(R.id.tv_duration);
                    TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
                    TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);
                    TextView tv_sex = (TextView) view.findViewById(R.id.tv_sex);
                    TextView tv_lowest = (TextView) view.findViewById(R.id.tv_lowest);
                    TextView tv_highest = (TextView) view.findViewById(R.id.tv_highest);
                    TextView tv_cm = (TextView) view.findViewById(R.id.tv_cm);
                    TextView tv_sym1 = (TextView) view.findViewById(R.id.tv_sym1);
                    TextView tv_tag1 = (TextView) view.findViewById(R.id.tv_tag1);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    TextView tv_details = (TextView) view.findViewById(R.id.tv_details);
                    HorizontalScrollView pic_list = (HorizontalScrollView) view.findViewById(R.id.pic_list);
                    ImageView face1 = (ImageView) view.findViewById(R.id.face1);
                    ImageView face2 = (ImageView) view.findViewById(R.id.face2);
                    ImageView face3 = (ImageView) view.findViewById(R.id.face3);
                    ImageView face4 = (ImageView) view.findViewById(R.id.face4);
                    tv_top.setText(obj.getString("title"));
                    tv_start.setText(obj.getString("start"));
                    tv_end.setText(obj.getString("end"));
                    tv_duration.setText(obj.getString("pubtime"));
                    // Both a null value and the literal text "null" show the no-limit text; any
                    // other area is shown as sent.
                    tv_location.setText((obj.getString("area") == null ? "不限" : ("null".equals(obj.getString("area")) ? "不限" : obj.getString("area"))));
                    tv_sum.setText(obj.getString("unitcount"));
                    String sex = "不限";
                    // A gender of 0 maps to the female text and 1 to the male text; any other
                    // number keeps the no-limit default.
                    if (obj.getInt("gender") == 0) {
                        sex = "女";
                    } else if (obj.getInt("gender") == 1) {
                        sex = "男";
                    }
                    tv_sex.setText(sex);
                    // A height bound of "0" means no limit on that side.
                    tv_lowest.setText(("0".equals(obj.getString("height_begin")) ? "不限" : obj.getString("height_begin")));
                    tv_highest.setText(("0".equals(obj.getString("height_end")) ? "不限" : obj.getString("height_end")));
                    // The visible views are derived from the two bounds. With highest "180" the
                    // unit stays visible. With lowest "160" and highest "0", only the unit is
                    // hidden. With both "0", the separator and the highest field are hidden too,
                    // leaving only the lowest field with the no-limit text.
                    if ("不限".equals(tv_highest.getText().toString())) {
                        tv_cm.setVisibility(View.GONE);
                        if ("不限".equals(tv_lowest.getText().toString())) {
                            tv_sym1.setVisibility(View.GONE);
                            tv_highest.setVisibility(View.GONE);
                        }
                    }
                    // isNull is true for both a missing key and a JSON null, and either one shows
                    // a single space.
                    tv_tag1.setText((obj.isNull("tag") ? " " : obj.getString("tag")));
                    tv_price.setText(obj.getString("pricecount"));
                    tv_details.setText(obj.getString("desc"));
                    // get throws if "url" is absent. Any value that is not an array hides the
                    // whole picture strip instead of the single faces.
                    Object object = obj.get("url");
                    if (object instanceof JSONArray) {
                        JSONArray urls = obj.getJSONArray("url");
                        //设置图片
                        if (urls.length() > 0) {
                            ImageLoader.getInstance().displayImage(urls.getString(0), face1);
                        } else {
                            face1.setVisibility(View.GONE);
                            face2.setVisibility(View.GONE);
                            face3.setVisibility(View.GONE);
                            face4.setVisibility(View.GONE);
                        }
                        if (urls.length() > 1) {
                            ImageLoader.getInstance().displayImage(urls.getString(1), face2);
                        } else {
                            face2.setVisibility(View.GONE);
                            face3.setVisibility(View.GONE);
                            face4.setVisibility(View.GONE);
                        }
                        if (urls.length() > 2) {
                            ImageLoader.getInstance().displayImage(urls.getString(2), face3);
                        } else {
                            face3.setVisibility(View.GONE);
                            face4.setVisibility(View.GONE);
                        }
                        if (urls.length() > 3) {
                            ImageLoader.getInstance().displayImage(urls.getString(3), face4);
                        } else {
                            face4.setVisibility(View.GONE);
                        }
                    } else {
                        pic_list.setVisibility(View.GONE);
                    }
                    break;
                }
                case 2: {//订单详情
                    view = inflater.inflate(R.layout.fragment_jobdetail_tab3_orderdetails, container, false);
                    msv_order = (ScrollView) view.findViewById(R.id.sv_order);
                    mtopic = (TextView) view.findViewById(R.id.topic);
                    mstart = (TextView) view.findViewById(R.id.start);
                    mend = (TextView) view.findViewById(R.id.end);
                    mplace = (TextView) view.findViewById(R.id.place);
                    mfee = (TextView) view.findViewById(R.id.fee);
                    mreward = (TextView) view.findViewById(R.id.reward);
                    mback = (TextView) view.findViewById(R.id.back);
                    mcontact = (TextView) view.findViewById(R.id.contact);
                    mphone = (TextView) view.findViewById(R.id.phone);
                    mmethod = (TextView) view.findViewById(R.id.method);
                    mbill = (TextView) view.findViewById(R.id.bill);
                    morder = (TextView) view.findViewById(R.id.order);
                    madvantage = (TextView) view.findViewById(R.id.advantage);
                    mpaymoney = (TextView) view.findViewById(R.id.paymoney);
                    mbt_pay = (Button) view.findViewById(R.id.bt_pay);
                    mbt_pay.setOnClickListener(this);
                    mbt_confirmComplish = (Button) view.findViewById(R.id.bt_confirmComplish);
                    mbt_confirmComplish.setOnClickListener(this);
                    rl_comment1 = (RelativeLayout) view.findViewById(R.id.rl_comment1);
                    proRating1 = (RatingBar) view.findViewById(R.id.proRating1);
                    serRating1 = (RatingBar) view.findViewById(R.id.serRating1);
                    et_comment1 = (EditText) view.findViewById(R.id.et_comment1);
                    bt_sub1 = (Button) view.findViewById(R.id.bt_sub1);
                    bt_sub1.setOnClickListener(this);
                    rl_comment2 = (RelativeLayout) view.findViewById(R.id.rl_comment2);
                    proRating2 = (RatingBar) view.findViewById(R.id.proRating2);
                    et_comment2 = (EditText) view.findViewById(R.id.et_comment2);
                    bt_sub2 = (Button) view.findViewById(R.id.bt_sub2);
                    bt_sub2.setOnClickListener(this);
                    mtopic.setText(obj.getString("topic"));
                    mstart.setText(obj.getString("date_begin"));
                    mend.setText(obj.getString("date_end"));
                    mplace.setText(obj.getString("work_place"));
                    // An ask_expense of 0 shows the short negative text; any other value shows the
                    // travel-expense text.
                    mfee.setText(obj.getInt("ask_expense") == 0 ? "不" : "报销差旅费");
                    mreward.setText(obj.getString("price_per"));
                    mback.setText(obj.getString("remark"));
                    mcontact.setText(obj.getString("linkman"));
                    mphone.setText(obj.getString("cellphone"));
                    // A pay_way of 0 shows online payment; every other value shows offline
                    // payment.
                    mmethod.setText(obj.getInt("pay_way") == 0 ? "在线支付" : "线下支付");
                    //发票字段必须存在，但不显示其内容
                    obj.getString("invoice_info");
                    mbill.setText("");
                    // The order amount shows price_per, the same value as the reward field;
                    // couponMoney and price_end follow as the discount and final amount.
                    morder.setText(obj.getString("price_per"));
                    madvantage.setText(obj.getString("couponMoney"));
                    mpaymoney.setText(obj.getString("price_end"));
                    //获取订单状态和支付方式
                    int status = obj.getInt("status");
                    int payway = obj.getInt("pay_way");
                    int evaluate = obj.getInt("evaluate");
                    switch (status) {
                        case 0:// 1.未确认（status = 0）
                            // The artist loses the pay button here. For an agent it survives only
                            // for pay_way 0, because the pay_way 1 branch hides it too; other
                            // pay_way values change nothing else.
                            if (usertype == 1)//1.1用户为艺人
                            {
                                mbt_pay.setVisibility(View.GONE);
                            }
                            //1.2根据支付方式
                            switch (payway) {
                                case 0: //1.2.1在线支付（pay_way = 0）
                                    mbt_confirmComplish.setVisibility(View.GONE);
                                    rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                                    rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）

                                    break;
                                case 1: //1.2.2线下支付（pay_way = 1）
                                    mbt_pay.setVisibility(View.GONE);
                                    mbt_confirmComplish.setVisibility(View.GONE);
                                    rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                                    rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）

                                    break;
                            }
                            break;
                        // The confirm-completion button is left untouched here, so either user can
                        // confirm once the order is paid.
                        case 1: //2.已支付（status = 1）
                            mbt_pay.setVisibility(View.GONE);//——按钮根据用户状态
                            rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                            rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）
                            break;//2.2已确认完工（status=3）
                        // Status 3 is the value confirmFinish sends when usertype is not 1. Both
                        // action buttons go away, and the two review panels are set up from
                        // evaluate.
                        case 3:
                            mbt_pay.setVisibility(View.GONE);
                            mbt_confirmComplish.setVisibility(View.GONE);
                            //根据评价状态
                            switch (evaluate) {
                                case 0://eval=0 经纪人未评论艺人；艺人未评论经纪人
                                    // Nothing is filled yet, so each user sees only their own
                                    // empty panel.
                                    if (usertype != 1)//经纪人
                                        rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）
                                    else//艺人
                                        rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                                    break;
                                case 1: //eval=1 经纪人评论艺人；艺人未评论经纪人
                                    // The stored score is scaled by 10 and truncated for the bar's
                                    // progress. For example, 4.5 gives 45 and 3.96 gives 39.6,
                                    // which becomes 39.
                                    double evaluation = obj.getDouble("evaluation") * 10;
                                    proRating2.setProgress((int) evaluation);
                                    et_comment2.setText(obj.getString("contentagent"));
                                    bt_sub2.setVisibility(View.GONE);
                                    // Locks panel 2 as a read-only record of the saved review. The
                                    // same four-step lock (indicator mode, hidden cursor, no focus
                                    // either way) plus a hidden submit button repeats wherever a
                                    // review already exists.
                                    proRating2.setIsIndicator(true);
                                    et_comment2.setCursorVisible(false);
                                    et_comment2.setFocusable(false);
                                    et_comment2.setFocusableInTouchMode(false);
                                    // The artist has already reviewed, so they see only panel 2.
                                    // Another user sees panel 2 read-only and their own panel 1
                                    // still open.
                                    if (usertype == 1)//艺人
                                        rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                                    break;
                                case 2: // eval=2 艺人评论经纪人；经纪人未评论艺人
                                    // Panel 1 has two bars, each scaled the same way as in the
                                    // branch above.
                                    double proEvaluation = obj.getDouble("proEvaluation") * 10;
                                    proRating1.setProgress((int) proEvaluation);
                                    double serviceEvaluation = obj.getDouble("serviceEvaluation") * 10;
                                    serRating1.setProgress((int) serviceEvaluation);

                                    proRating1.setIsIndicator(true);
                                    serRating1.setIsIndicator(true);

                                    et_comment1.setText(obj.getString("content"));
                                    et_comment1.setCursorVisible(false);
                                    et_comment1.setFocusable(false);
                                    et_comment1.setFocusableInTouchMode(false);
                                    bt_sub1.setVisibility(View.GONE);
                                    // A user other than the artist sees only panel 1, read-only.
                                    // The artist sees panel 1 read-only and their own panel 2
                                    // still open.
                                    if (usertype != 1)//经纪人
                                        rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）
                                    break;
                                // Both panels are filled and locked, and both stay visible to
                                // either kind of user.
                                case 3: //eval=3 经纪人评论艺人；艺人评论经纪人
                                    double evaluation1 = obj.getDouble("evaluation") * 10;
                                    proRating2.setProgress((int) evaluation1);

                                    et_comment2.setText(obj.getString("contentagent"));
                                    proRating2.setIsIndicator(true);
                                    et_comment2.setCursorVisible(false);
                                    et_comment2.setFocusable(false);
                                    et_comment2.setFocusableInTouchMode(false);
                                    bt_sub2.setVisibility(View.GONE);

                                    double proEvaluation1 = obj.getDouble("proEvaluation") * 10;
                                    proRating1.setProgress((int) proEvaluation1);
                                    double serviceEvaluation1 = obj.getDouble("serviceEvaluation") * 10;
                                    serRating1.setProgress((int) serviceEvaluation1);

                                    proRating1.setIsIndicator(true);
                                    serRating1.setIsIndicator(true);
                                    et_comment1.setText(obj.getString("content"));
                                    et_comment1.setCursorVisible(false);
                                    et_comment1.setFocusable(false);
                                    et_comment1.setFocusableInTouchMode(false);
                                    bt_sub1.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        // Status 5 is the value confirmFinish sends when usertype is 1.
                        case 5:
                            mbt_pay.setVisibility(View.GONE);
                            // For a non-artist, the confirm button stays visible and panel 1 is
                            // hidden. Panel 2 is shown read-only when evaluate is 1 and hidden
                            // otherwise.
                            if (usertype != 1)//经纪人
                            {
                                rl_comment1.setVisibility(View.GONE);
                                if (evaluate == 1) {
                                    double evaluation = obj.getDouble("evaluation") * 10;
                                    proRating2.setProgress((int) evaluation);

                                    et_comment2.setText(obj.getString("contentagent"));
                                    proRating2.setIsIndicator(true);
                                    et_comment2.setCursorVisible(false);
                                    et_comment2.setFocusable(false);
                                    et_comment2.setFocusableInTouchMode(false);
                                    bt_sub2.setVisibility(View.GONE);
                                } else {
                                    rl_comment2.setVisibility(View.GONE); //——eval2：未评论（评价窗口隐藏）
                                }
                            } else//艺人
                            {
                                mbt_confirmComplish.setVisibility(View.GONE);
                                rl_comment1.setVisibility(View.GONE); //——eval1：未评论（评价窗口隐藏）
                                if (evaluate == 1) {
                                    double evaluation = obj.getDouble("evaluation") * 10;
                                    proRating2.setProgress((int) evaluation);

                                    et_comment2.setText(obj.getString("contentagent"));
                                    proRating2.setIsIndicator(true);
                                    et_comment2.setCursorVisible(false);
                                    et_comment2.setFocusable(false);
                                    et_comment2.setFocusableInTouchMode(false);
                                    bt_sub2.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                    break;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return view;
    }

    //各个点击控件监听
    @Override
    public void onClick(View v) {
        // tv_no and tv_yes exist only on the appointment form, and the other ids only on the order
        // form, so each click comes from the form that was built.
        switch (v.getId()) {
            case R.id.tv_no:
                updateReserveState(false);
                break;
            case R.id.tv_yes:
                updateReserveState(true);
                break;
            case R.id.bt_pay:
                // Payment happens in a separate activity, which receives the record id under
                // "orderid". This screen does not wait for a result.
                Intent intent = new Intent(getActivity(), DateReleaseOrderPayMethodActivity.class);
                intent.putExtra("orderid", objid);
                startActivity(intent);
                break;
            case R.id.bt_confirmComplish:
                confirmFinish();
                break;
            case R.id.bt_sub1:
                putmtbComment();
                break;
            case R.id.bt_sub2:
                putComment();
                break;
            default:
                break;
        }
    }

    /**
     * result is the String array HttpUtils2 returned; its first element is compared as a text
     * status code.
     */
    private void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;

        try {
            // Only a first element of "999" shows the failure toast. Any other value goes on to
            // the URL-tag branches, and a tag that matches none of them does nothing. A null
            // result, tag or activity lands in the catch and shows the read-failure toast.
            if (result[0].equals("999") && !result[0].equals("200")) {
                Utils.showToast(getActivity(), "信息获取失败！");
            } else if (message.urlTag.equals("/reserve/status")) {
                Utils.showToast(getActivity(), "操作成功！");
                Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (message.urlTag.equals("/apply/mtbcomment")) {
                Utils.showToast(getActivity(), "评价成功！");
                bt_sub2.setVisibility(View.GONE);
                proRating2.setIsIndicator(true);
                et_comment2.setCursorVisible(false);
                et_comment2.setFocusable(false);
                et_comment2.setFocusableInTouchMode(false);
                JobOrderActivity act = JobOrderActivity.getInstance();
                act.getDingdanInfoById();
            } else if (message.urlTag.equals("/apply/comment")) {
                Utils.showToast(getActivity(), "评价成功！");
                bt_sub1.setVisibility(View.GONE);
                proRating1.setIsIndicator(true);
                serRating1.setIsIndicator(true);
                et_comment1.setCursorVisible(false);
                et_comment1.setFocusable(false);
                et_comment1.setFocusableInTouchMode(false);
                JobOrderActivity act = JobOrderActivity.getInstance();
                act.getDingdanInfoById();
            } else if (message.urlTag.equals("/apply/order/status")) {
                Utils.showToast(getActivity(), "您已确认完工！");
                flag = true;
                mbt_confirmComplish.setVisibility(View.GONE);
                if (usertype == 1)//艺人
                {
                    rl_comment2.setVisibility(View.VISIBLE);
                    // Posting the scroll queues it behind the layout pass that the visibility
                    // change triggers, so fullScroll reaches the bottom of the newly shown panel.
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        public void run() {
                            msv_order.fullScroll(ScrollView.FOCUS_DOWN); // 滚动到底部
                        }
                    });
                } else {
                    rl_comment1.setVisibility(View.VISIBLE);
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        public void run() {
                            msv_order.fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底部
                        }
                    });
                }
                JobOrderActivity act = JobOrderActivity.getInstance();
                act.getDingdanInfoById();
            }
        } catch (Exception e) {
            Utils.showToast(getActivity(), "读取信息失败");
            e.printStackTrace();
        }
    }

    /**
     * message.error is set by the worker but not read here; every failure shows the same network
     * toast.
     */
    private void netWorkError(NetWorkMessage message) {
        Utils.showToast(getActivity(), "当前网络状态不佳！");

    }

    //网络请求线程
    private void doMethodAsyn(final JobDetailTab3Fragment frag, final String method, final String uriStr,
                               final String params) {
        Thread t = new Thread() {
            @Override
            public void run() {
                NetWorkMessage msg = new NetWorkMessage();
                msg.urlTag = uriStr;
                try {
                    // Both values are read from preferences on the worker thread for every
                    // request, with an empty string as default. A failure here also travels the -1
                    // path.
                    String udid = getActivity().getSharedPreferences("eim_login_set", 0).getString("deviceId", "");
                    String userid = getActivity().getSharedPreferences("eim_login_set", 0).getString("userid", "");

                    String[] result = HttpUtils2.doMethod(method, uriStr, params, udid, userid);
                    msg.result = result;
                    // obtainMessage(0, msg) puts the NetWorkMessage in obj, where handleMessage
                    // casts it back.
                    frag.uiHandler.sendMessage(frag.uiHandler.obtainMessage(0, msg));
                } catch (Exception e) {
                    // exceptionValue turns the exception into the stored error value before the
                    // failure message is queued.
                    msg.error = HttpUtils2.exceptionValue(e);
                    frag.uiHandler.sendMessage(frag.uiHandler.obtainMessage(-1, msg));
                }
            }

        };
        t.start();
    }

    // 经纪人评论
    private void putmtbComment() {
        Log.i("putmtbComment", "经纪人评价艺人");
        HashMap<String, Object> mHash = new HashMap<String, Object>();

        // This reverses the scaling done in onCreateView. A progress of 45 becomes (float)45 times
        // 0.1, which is a double of about 4.5.
        mHash.put("serviceEvaluation", (float) serRating1.getProgress() * 0.1);//服务评价
        mHash.put("proEvaluation", (float) proRating1.getProgress() * 0.1);
        // An empty text box sends a fixed praise sentence instead of an empty content.
        mHash.put("content", TextUtils.isEmpty(et_comment1.getText().toString()) ? "工作十分愉快，期待下次合作！" : et_comment1.getText().toString());
        mHash.put("orderid", objid);
        JSONObject mgetComment = new JSONObject(mHash);
        doMethodAsyn(this, "PUT", "/apply/comment",
                mgetComment.toString());
    }

    // 艺人评论
    private void putComment() {
        Log.i("putComment", "艺人评价经纪人");
        HashMap<String, Object> mHash = new HashMap<String, Object>();
        mHash.put("evaluation", (float) proRating2.getProgress() * 0.1);//艺人评价
        mHash.put("content", TextUtils.isEmpty(et_comment2.getText().toString()) ? "工作十分愉快，期待下次合作！" : et_comment2.getText().toString());
        mHash.put("orderid", objid);
        JSONObject mgetComment = new JSONObject(mHash);
        doMethodAsyn(this, "PUT", "/apply/mtbcomment",
                mgetComment.toString());
    }

    private void confirmFinish() {
        HashMap<String, Object> mHash = new HashMap<String, Object>();
        mHash.put("id", objid);
        // The artist sends 5 and everyone else sends 3, which are the two statuses onCreateView
        // branches on after completion. The value goes as a JSON number.
        mHash.put("status", usertype == 1 ? 5 : 3);
        JSONObject mJsonObject = new JSONObject(mHash);
        // Logs the request map before it is sent.
        Log.i("11111111111111111111", mHash.toString());
        doMethodAsyn(this, "POST",
                "/apply/order/status", mJsonObject
                        .toString());
    }

    //判断约会是否赴约
    private void updateReserveState(boolean interest){
        HashMap<String, Object> mHash = new HashMap<>();
        mHash.put("id", objid);
        // A yes sends 4 and a no sends 5, both as text rather than numbers, unlike the numeric
        // status in confirmFinish.
        mHash.put("result", (interest? 4:5)+ "");//赴约 result:4 否则：5
        JSONObject mJsonObject = new JSONObject(mHash);
        doMethodAsyn(this, "POST",
                "/reserve/status", mJsonObject
                        .toString());
    }
}
