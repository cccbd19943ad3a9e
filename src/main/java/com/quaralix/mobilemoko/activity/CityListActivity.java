/*
 * Lets the user pick a city from a list fetched from the server and returns it to the caller.
 * initData reads the result code, and initWeight sets the title (the titleName extra or a
 * default), wires the list and starts a GET of "/main/city". netWorkSuccess maps the JSON string
 * array into cityList and builds an adapter from it. A tap puts the chosen name under the "city"
 * extra and finishes with the caller-supplied code as the result code.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.CitytIemAdapter;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;

import org.apache.http.util.TextUtils;

/**
 * @desc 城市选择
 */
public class CityListActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,AdapterView.OnItemClickListener {


    /**
     * Passed straight to setResult as the result code, so the caller chooses which code marks a
     * pick; 0 when the extra is missing.
     */
    private int backCode;
    private ListView lv_list;
    /**
     * Assigned just before the adapter is built from it, so rows exist only once it is set and
     * onItemClick can index it.
     */
    private String[] cityList;
    private String titleName = "";

    @Override
    public void initContentView() {
        setContentView(R.layout.fragment_citylist);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initWeight() {

        titleName = this.getIntent().getStringExtra("titleName");
        TitleBar title = (TitleBar) this
                .findViewById(R.id.tb_title);
        title.getTitleView().setText((titleName != null) ? titleName : "城市选择");
        title.getMenuLeft().setOnClickListener(this);
        lv_list = (ListView) this.findViewById(R.id.ls_listView);
        lv_list.setOnItemClickListener(this);
        HttpUtils.doMethodAsyn(this, "GET", "/main/city");

    }

    @Override
    public void initData() {
        backCode = getIntent().getIntExtra("code", 0);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_titls_left:
                this.finish();
                break;
        }
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        // A "999" status in result[0] marks a server error, and HttpParam turns the code in
        // result[1] into the message shown.
        if (result[0].equals("999")) {
            Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
            return;
        }
        if (message.urlTag.equals("/main/city")) {
            // An empty body or an empty JSON array leaves the list without an adapter, so nothing
            // is shown.
            if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
                try {
                    // mapper comes from the base activity; the body must be a JSON array of
                    // strings, e.g. ["A","B"] gives two rows.
                    cityList = mapper.readValue(result[1], String[].class);
                    CitytIemAdapter adapter = new CitytIemAdapter(this, cityList);
                    lv_list.setAdapter(adapter);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    Utils.showToast(this, "城市列表加载失败");
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    Utils.showToast(this, "城市列表加载失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.showToast(this, "城市列表加载失败");
                }
            }
            return;
        }
    }


    @Override
    public void netWorkError(NetWorkMessage message) {
        Utils.showToast(this, message.error);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intt = new Intent();
        // arg2 is the tapped row's position, which indexes cityList directly because the adapter
        // was built from the same array.
        intt.putExtra("city", cityList[arg2]);
        setResult(backCode, intt);
        this.finish();
    }



}
