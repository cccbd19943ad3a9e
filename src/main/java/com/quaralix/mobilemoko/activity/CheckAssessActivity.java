/*
 * Read-only screen showing a work item's title, details, review text and star rating, all taken
 * from the launching Intent. initData reads the extras and initWeight binds them to the views, so
 * the text appears only if initData has run before initWeight. This screen issues no requests, so
 * its network callbacks do nothing.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

import org.apache.http.util.TextUtils;

/**
 * 查看评价
 */

public class CheckAssessActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {


    long workId;
    String workTitle;
    String workInfo;
    RatingBar rating;
    /**
     * Review text and its star level, kept as a string; the level is parsed only when the review
     * text is also non-empty.
     */
    String assess;
    String assessLevel;

    @Override
    public void initContentView() {
        setContentView(R.layout.fragment_checkassess);
    }

    @Override
    public void initWeight() {

        TitleBar title = (TitleBar) this
                .findViewById(R.id.tb_title);
        title.getTitleView().setText("查看评价");
        title.getMenuLeft().setOnClickListener(this);
        rating = (RatingBar) this.findViewById(R.id.ratingBar);
        // 显示传入的数据
        TextView tv_title = (TextView) this.findViewById(R.id.tv_itemTitle);
        tv_title.setText(workTitle);
        TextView tv_body = (TextView) this.findViewById(R.id.tv_itemBody);
        tv_body.setText(workInfo);
        TextView tv_assess = (TextView) this.findViewById(R.id.assess);
        if (!TextUtils.isEmpty(assess)) {
            tv_assess.setText(assess);
            if (!TextUtils.isEmpty(assessLevel)) {
                // Float.parseFloat throws on non-numeric text; e.g. "4" sets a rating of 4.0.
                rating.setRating(Float.parseFloat(assessLevel)); // 刷新星级

            }
        }
    }

    @Override
    public void initData() {
        // Defaults to 0 when the "workid" extra is absent.
        workId = getIntent().getLongExtra("workid", 0L);
        workTitle = getIntent().getStringExtra("title");
        workInfo = getIntent().getStringExtra("workInfo");
        assess = getIntent().getStringExtra("assess");
        assessLevel = getIntent().getStringExtra("assessLevel");

    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {

    }

    @Override
    public void netWorkError(NetWorkMessage message) {

    }

    /**
     * Only the title bar's left button is handled, and it closes the screen.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_titls_left:
                this.finish();
                break;
        }
    }


}
