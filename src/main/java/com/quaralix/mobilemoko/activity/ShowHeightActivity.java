/*
 * Shows a list of height choices and returns the tapped one to the caller as the "height" extra
 * with RESULT_OK. The first entry is a fixed no-limit string, followed by the values 160 to 190 as
 * text. Closing through the title's left menu returns no result.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

/**
 * 选择身高要求，结果通过 "height" 返回
 */
public class ShowHeightActivity extends Activity {
    private TitleBar tb_title;
    private ListView lv_height;
    private ArrayList<String> heightList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_height);
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        lv_height = (ListView) findViewById(R.id.lv_height);
        tb_title.setTitleValue("请选择身高要求");
        // Finishes on the first touch event that reaches the left menu, not on a completed click;
        // with no setResult call, the caller gets RESULT_CANCELED.
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShowHeightActivity.this.finish();
                return true;
            }
        });
        heightList = new ArrayList<String>();
        String limit = "不限";
        heightList.add(limit);
        // The inclusive bounds give 31 numbers, so the list holds 32 entries: position 0 is the
        // no-limit string and position 5 is "164".
        for (int i = 160; i <= 190; i++) {
            heightList.add(i + "");
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, heightList);
        lv_height.setAdapter(aa);
        lv_height.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes heightList directly, because the adapter was built from
                // that list in the same order.
                String data = heightList.get(position);
                Intent  intent = new Intent();
                intent.putExtra("height",data);
                setResult(Activity.RESULT_OK, intent);
                ShowHeightActivity.this.finish();
            }
        });
    }
}
