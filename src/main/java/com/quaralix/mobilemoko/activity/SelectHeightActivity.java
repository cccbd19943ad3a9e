/*
 * Lets the user pick a lowest and a highest height, each chosen on ShowHeightActivity and shown in
 * its own text view, then hands both back to the caller. The two launches use the request codes
 * LOWEST and HIGHEST, so onActivityResult knows which view to update. Touching the title bar's
 * left menu runs sendResult. That returns the pair with RESULT_OK, or shows a toast and stays open
 * if the range is reversed.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.TitleBar;

/**
 * @Description: 选择身高
 */
public class SelectHeightActivity extends Activity implements View.OnClickListener {

    private TitleBar tb_title;
    private TextView tv_lowest, tv_highest;

    private String lowest, highest;

    /**
     * Request codes that tell the two height picks apart in onActivityResult.
     */
    private final int LOWEST = 1;
    private final int HIGHEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_height);
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tv_lowest = (TextView) findViewById(R.id.tv_lowest);
        tv_highest = (TextView) findViewById(R.id.tv_highest);
        tv_lowest.setOnClickListener(this);
        tv_highest.setOnClickListener(this);
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                sendResult();
                // Returning false leaves the touch unconsumed, and sendResult runs for each touch
                // event that reaches this listener.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_lowest:
            Intent lowIntent = new Intent(SelectHeightActivity.this, ShowHeightActivity.class);
            startActivityForResult(lowIntent, LOWEST);
            break;

        case R.id.tv_highest:
            Intent highIntent = new Intent(SelectHeightActivity.this, ShowHeightActivity.class);
            startActivityForResult(highIntent, HIGHEST);
            break;

        default:
            break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case LOWEST:
            // A cancelled pick leaves the previous text in place.
            if (resultCode == RESULT_OK) {
                String height = data.getStringExtra("height");
                tv_lowest.setText(height);

            }
            break;

        case HIGHEST:
            if (resultCode == RESULT_OK) {
                String height = data.getStringExtra("height");
                tv_highest.setText(height);
            }
            break;

        default:
            break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void sendResult() {

        lowest = tv_lowest.getText().toString().trim();

        highest = tv_highest.getText().toString().trim();

        // If either end reads 不限 ("no limit"), the pair is returned without the order check.
        if (lowest.equals("不限") || highest.equals("不限")) {
            Intent intent = new Intent();
            intent.putExtra("lowest", lowest);
            intent.putExtra("highest", highest);
            setResult(RESULT_OK, intent);
            finish();
            return;
        } else if (lowest.compareTo(highest) > 0) {
            Toast.makeText(getApplicationContext(), "最低身高不能高于最高身高", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same result as the no-limit branch: both texts go back under "lowest" and "highest".
        Intent intent = new Intent();
        intent.putExtra("lowest", lowest);
        intent.putExtra("highest", highest);
        setResult(RESULT_OK, intent);
        finish();

    }
}
