/*
 * Collects search filters (gender, recommendation level, height and bust ranges, and one pick from
 * each of two server-filled grids) and forwards them to SearchStep2Activity. init binds the views
 * and starts two asynchronous GET requests. netWorkSuccess later tells the replies apart by their
 * URL tag, fills the matching grid and installs a tap handler that records the tapped item's id.
 * Radio listeners and grid taps write into fields that onClick reads only when the next button is
 * pressed, so every choice is optional and unset ones keep their defaults.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.StyleAdapter;
import com.quaralix.mobilemoko.adapter.TypeAdapter;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivity extends MainActivity implements View.OnClickListener {

    // 性别控件
    private RadioGroup genderGroup;
    private RadioButton boy;
    private RadioButton girl;
    /**
     * "0" for girl and "1" for boy; it stays null until a gender button is checked.
     */
    private String genderString;
    // 推荐度控件
    private String levelString;
    private RadioGroup levelGroup;
    private RadioButton recommend1;
    private RadioButton recommend2;
    private RadioButton recommend3;
    // 身高胸围
    private TextView height_begin;
    private TextView height_end;
    private TextView shape1_begin;
    private TextView shape1_end;
    private JSONArray jsonArray2;
    private JSONArray jsonArray3;
    // style&type
    private GridView type_gridview;// 类型
    // json
    private JSONArray jsonArray;
    private GridView style_gridview;// 职业
    // 职业的风格和id
    private TypeAdapter typeAdapter;
    /**
     * Id of the item tapped in style_gridview; it stays 0 until a tap.
     */
    private int styleId;
    // 类型
    private StyleAdapter styleAdapter;
    /**
     * Id of the item tapped in type_gridview; 0 means none was tapped, which onClick treats as a
     * cue to pass on index_type instead.
     */
    private int typeId;
    // 下一步
    private Button bt_next;
    // 传输type
    private String index_type;
    /**
     * Only forwarded, unchanged, from the launching intent to the next screen under the key
     * "cityId".
     */
    private String cityid;
    private String begin;
    private String end;
    private String shapeBegin;
    private String shapeEnd;
    private TitleBar tb_title;
    private HashMap<String, String> mMap;
    private ArrayList arrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Both extras may be null if the launcher omits them; they are only passed along, never
        // parsed.
        Intent intent = getIntent();
        cityid = intent.getStringExtra("cityid");

        index_type = intent.getStringExtra("index_type");
        // The layout must be set before any findViewById below, or those lookups would find no
        // views.
        setContentView(R.layout.select);
        mMap = new HashMap<String, String>();
        genderGroup = (RadioGroup) findViewById(R.id.gender);
        levelGroup = (RadioGroup) findViewById(R.id.level);
        recommend1 = (RadioButton) findViewById(R.id.recommend1);
        recommend2 = (RadioButton) findViewById(R.id.recommend2);
        recommend3 = (RadioButton) findViewById(R.id.recommend3);
        girl = (RadioButton) findViewById(R.id.girl);
        boy = (RadioButton) findViewById(R.id.boy);

        // The four range inputs are EditTexts held as TextView; onClick reads only their text.
        height_begin = (EditText) findViewById(R.id.height_begin);
        height_end = (EditText) findViewById(R.id.height_end);

        shape1_begin = (EditText) findViewById(R.id.shape1_begin);
        shape1_end = (EditText) findViewById(R.id.shape1_end);
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.setTitleValue("筛选");
        tb_title.setTitleSize(16);
        // Finishes on the first touch event of any kind, so pressing down is enough to close the
        // screen; returning true consumes the event.
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
   
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                finish();
                return true;
            }
        });
        // 设置性别
        genderGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        // Ids are compared with the buttons' own ids; an id that matches neither
                        // button leaves the previous value in place.
                        if (id == girl.getId()) {
                            mMap.put("gender", "0");
                            genderString = "0";
                        } else if (id == boy.getId()) {
                            mMap.put("gender", "1");
                            genderString = "1";
                        }
                    }
                });
        // 设置推介度
        levelGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                  
                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        // Three separate checks; at most one can match because the button ids
                        // differ.
                        if (id == recommend1.getId()) {
                            mMap.put("level", "1");
                            levelString = "1";
                        }
                        if (id == recommend2.getId()) {
                            mMap.put("level", "2");
                            levelString = "2";
                        }
                        if (id == recommend3.getId()) {
                            mMap.put("level", "3");
                            levelString = "3";
                        }
                    }
                });
        type_gridview = (GridView) findViewById(R.id.type_gridview);
        style_gridview = (GridView) findViewById(R.id.style_gridview);
        // The transparent selector hides the default press highlight; the chosen cell is instead
        // marked through the adapters' setSeclection call after a tap.
        type_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        style_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        String uriStr = "/me/stypes";
        // The two requests run concurrently and may answer in either order; each reply is routed
        // by its URL in netWorkSuccess, so neither grid depends on the other.
        HttpUtils.doMethodAsyn(this, "GET", uriStr);
        String uriStr2 = "/mtb/hottype";
        HttpUtils.doMethodAsyn(this, "GET", uriStr2);

        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);
       
    }




    // 禁止回车
    private void stopEnter() {
        // Returning true for Enter consumes the key so no editor action follows; other keys fall
        // through to the default handling.
        height_begin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        height_end.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        shape1_begin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        shape1_end.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

    }

    // 正则 判断数字，空串视为合法
    public boolean isNumber(String str) {
        // Returns true for "", so a blank field means no bound; otherwise the whole string must be
        // one or more ASCII digits, e.g. "165" passes while "16.5" or "-3" fail.
        if (android.text.TextUtils.isEmpty(str) && str != null) {
            return true;
        }
        String pattern = "[0-9]+";
        boolean isMatch = str.matches(pattern);
        return isMatch;
    }

    @Override
    public void initContentView() {
       
    }

    @Override
    public void initWeight() {
      
    }

    @Override
    public void initData() {
       
    }

    @Override
    public void netWorkSuccess(NetWorkMessage result) {
        // result.result carries a status code at index 0 and the body text at index 1.
        String[] dataStr = result.result;
        // A "999" status shows the error message that HttpParam looks up for the body; any other
        // status with a non-empty body is parsed as a JSON array.
        if (dataStr[0].equals("999")
                && !dataStr[0].equals("200")) {
            Utils.showToast(this, HttpParam.getInstance().getError(dataStr[1]));
        } else if (!TextUtils.isEmpty(dataStr[1])) {
            // The /mtb/hottype reply fills type_gridview through StyleAdapter, and taps there set
            // typeId; a body that is not a JSON array is logged and leaves the grid empty.
            if (result.urlTag.equals("/mtb/hottype")) {
                try {
                    jsonArray2 = new JSONArray(dataStr[1]);
                    styleAdapter = new StyleAdapter(this, jsonArray2);
                    type_gridview.setAdapter(styleAdapter);
                    type_gridview
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                           
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                                    // The item is expected to be a JSONObject with an integer
                                    // "id"; a missing or non-integer id is logged and leaves
                                    // typeId and the highlight as they were.
                                    JSONObject itemJsonObjectn = (JSONObject) type_gridview.getItemAtPosition(position);
                                    try {
                                        typeId = itemJsonObjectn.getInt("id");
                                        // The adapter is told the tapped position and then
                                        // redraws, so the highlight follows the latest tap.
                                        styleAdapter.setSeclection(position);
                                        styleAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The /me/stypes reply fills style_gridview through TypeAdapter, and taps there set
            // styleId; a parse failure is logged and leaves that grid empty.
            if (result.urlTag.equals("/me/stypes")){
                try {
                    jsonArray = new JSONArray(dataStr[1]);
                    typeAdapter = new TypeAdapter(this, jsonArray);
                    style_gridview.setAdapter(typeAdapter);
                    style_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                            JSONObject itemJsonObjectn = (JSONObject) style_gridview.getItemAtPosition(position);
                            try {
                                styleId = itemJsonObjectn.getInt("id");
                                typeAdapter.setSeclection(position);
                                typeAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failed requests are ignored, so the affected grid simply stays empty.
     */
    @Override
    public void netWorkError(NetWorkMessage result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下一步
        case R.id.bt_next:
            // Trimmed text; a blank field becomes "" and means no bound on that side.
            begin = height_begin.getText().toString().trim();
            end = height_end.getText().toString().trim();
            shapeBegin = shape1_begin.getText().toString().trim();
            shapeEnd = shape1_end.getText().toString().trim();

            // All four fields must be blank or digits only before any range check runs.
            if (!isNumber(begin) || !isNumber(end) || !isNumber(shapeBegin)
                    || !isNumber(shapeEnd)) {
                Toast.makeText(this, "请重新输入！身高和胸围只能为数字", Toast.LENGTH_SHORT)
                        .show();
            } else if (!end.isEmpty() && (begin.length() != end.length() ? begin.length() > end.length() : begin.compareTo(end) > 0)) {
                Toast.makeText(this, "请重新输入！身高只能从小到大", Toast.LENGTH_SHORT)
                        .show();
            } else if (!shapeEnd.isEmpty() && (shapeBegin.length() != shapeEnd.length() ? shapeBegin.length() > shapeEnd.length() : shapeBegin.compareTo(shapeEnd) > 0)) {
                Toast.makeText(this, "请重新输入！胸围只能从小到大", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent(this, SearchStep2Activity.class);
                intent.putExtra("height_begin", begin);
                intent.putExtra("height_end", end);
                intent.putExtra("shape1_begin", shapeBegin);
                intent.putExtra("shape1_end", shapeEnd);
                // A style grid never tapped sends "0"; an untapped type grid passes on the type
                // the search screen sent, and its area goes along. Gender and level stay null until
                // a radio button is chosen.
                intent.putExtra("workstyle", styleId + "");
                intent.putExtra("index_type", typeId != 0 ? typeId + "" : index_type);
                intent.putExtra("cityId", cityid);
                intent.putExtra("gender", genderString);
                intent.putExtra("level", levelString);
                intent.putExtra("isSearchFlag", true);
                // Finishing here removes this screen, so going back from the next step does not
                // return to it.
                startActivity(intent);
                finish();
            }
        default:
            break;
        }
    }

}
