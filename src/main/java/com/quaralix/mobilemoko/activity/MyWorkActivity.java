/*
 * Builds a four-cell grid of work categories and opens MyAllWorkActivity for the tapped cell, with
 * a status extra mapped from the cell's position. The all-work row opens the same screen with no
 * extra, the title bar's left control closes this screen, and a MyWorksFragment is placed into the
 * my_works_content container.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.NoScrollGridView;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWorkActivity extends FragmentActivity implements View.OnClickListener {


    private NoScrollGridView gv_workItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my);

        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText(R.string.mywork);
        title.getMenuLeft().setOnClickListener(this);

        String[] sa_items = getResources().getStringArray(R.array.my_work);
        int[] menuImg = new int[]{R.drawable.daimianshi, R.drawable.daihezuo,
                R.drawable.gongzuozhong, R.drawable.daidianping};
        ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        // The my_work string array must have no more than four entries, because menuImg is indexed
        // by the same i.
        for (int i = 0; i < sa_items.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", menuImg[i]);
            map.put("ItemText", sa_items[i]);
            meumList.add(map);
        }
        // Each map's ItemImage and ItemText values are bound to the view ids in the same order as
        // the key array.
        SimpleAdapter saMenuItem = new SimpleAdapter(this,
                meumList, // 数据源
                R.layout.view_meunitem, // xml实现
                new String[]{"ItemImage", "ItemText"}, // 对应map的Key
                new int[]{R.id.ItemImage, R.id.ItemText}) {
        };

        gv_workItem = (NoScrollGridView) findViewById(R.id.gv_workItem);
        gv_workItem.setAdapter(saMenuItem);
        gv_workItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map 0→2, 1→3, 2→4 and 3→7, so tapping the third cell sends status 4;
                // any other position sends status 0.
                int status = 0;
                switch (position) {
                    case 0:
                        status = 2;
                        break;
                    case 1:
                        status = 3;
                        break;
                    case 2:
                        status = 4;
                        break;
                    case 3:
                        status = 7;
                        break;
                    default:
                        break;
                }
                Intent intt = new Intent(MyWorkActivity.this, MyAllWorkActivity.class);
                intt.putExtra("status", status);
                startActivity(intt);
            }
        });

        findViewById(R.id.rl_myallWork).setOnClickListener(this);
        
        // commitAllowingStateLoss still commits the replacement if the activity's state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.my_works_content, new MyWorksFragment(0)).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // The tv_titls_left case closes the screen; rl_myallWork opens the full list with no
        // status extra, so the receiver reads its own default.
        switch (view.getId()) {
            case R.id.tv_titls_left:
                finish();
                break;
            case R.id.rl_myallWork:
                startActivity(new Intent(this, MyAllWorkActivity.class));
                break;
            default:
                break;
        }
    }


}
