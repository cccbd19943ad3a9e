/*
 * Lets the user pick or photograph pictures, crop them, and keep them in the static allBit list,
 * which ends in a placeholder "add" tile. Tapping the placeholder launches the picker (request
 * 100). Its result is sent to cropping (request 120), and the cropped bitmap is saved under the SD
 * card's moko/ folder and inserted before the placeholder. Submitting requests one upload token
 * per picture. Each token reply uploads the next picture to Qiniu storage, and each upload's URL
 * is then posted to the server, either as a gallery photo when the "type" extra is ADDSHOW_TYPE or
 * as a work otherwise. The back button returns result code 8 with isChange.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ArtWorkAdapter;
import com.quaralix.mobilemoko.bean.ArtWorkItem;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.ImageUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PhoneUtils;
import com.quaralix.mobilemoko.utils.QiniuFile;
import com.quaralix.mobilemoko.utils.SdcardUtils;
import com.quaralix.mobilemoko.utils.Token;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtWorksActivity extends com.quaralix.mobilemoko.MainActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set true when a "/me/savework" reply has an empty body, and returned to the caller by the
     * back button.
     */
    boolean isChange;
    GridView gv_allItem;
    ArtWorkAdapter adapter;
    PhoneUtils phoneUtils;
    /**
     * Static, so other screens can read the entries; it is cleared each time this screen is set
     * up. A trailing entry without imgPath serves as the "add" tile.
     */
    public static ArrayList<ArtWorkItem> allBit = new ArrayList<>();
    /** The next entry to upload, counted from 0 at each submit. */
    private int uploadIndex;
    /**
     * Read from the "galleryid" extra and sent only with gallery-photo saves.
     */
    String galleryId;

    /**
     * A "type" extra equal to this value routes each uploaded URL to saveUserShowImage; any other
     * value, including the default 0, saves it as a work.
     */
    public static final int ADDSHOW_TYPE = 1;

    /**
     * Each URL saved as a work is appended here.
     */
    ArrayList<String> allImgUrl = new ArrayList<String>();
    public int currentType = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_artworks);
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText("个人作品");
        title.getMenuLeft().setOnClickListener(this);

        title.getMenuRightText().setText("提交");
        title.getMenuRightText().setOnClickListener(this);
        title.getMenuRightText().setVisibility(View.VISIBLE);
    }

    @Override
    public void initWeight() {
        gv_allItem = (GridView) findViewById(R.id.gridview);
        gv_allItem.setOnItemClickListener(this);
        adapter = new ArtWorkAdapter(this);
        // Clearing first drops entries left from an earlier instance, because the list is static;
        // addIcon then appends the placeholder.
        allBit.clear();
        addIcon();
        gv_allItem.setAdapter(adapter);
    }

    private void addIcon() {
        // 如果小于9张时,添加加号图标到最后一个位置
        if (allBit.size() < 9) {
            ArtWorkItem item = new ArtWorkItem();
            Drawable drawable = getResources().getDrawable(R.drawable.fengmian);
            item.showBit = ImageUtils.drawableToBitmap(drawable);
            allBit.add(item);
        }
        adapter.setData(allBit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        phoneUtils = new PhoneUtils(this);
        currentType = getIntent().getIntExtra("type", 0);
        galleryId = getIntent().getStringExtra("galleryid");
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        // A first element of "999" marks a server error, and the second element is turned into a
        // message through HttpParam. This check comes before any urlTag branch.
        if (result[0].equals("999")) {
            Utils.showToast(ArtWorksActivity.this, HttpParam.getInstance().getError(result[1]));
        } else if (message.urlTag.equals("/me/savework")) {
            // Only an empty body counts as success; a non-empty body shows nothing.
            if (TextUtils.isEmpty(result[1])) {
                isChange = true;
                Utils.showToast(ArtWorksActivity.this, "上传成功");
            }
        } else if (message.urlTag.equals("/me/moko/weblog/photos")) {
            if (TextUtils.isEmpty(result[1])) {
                Utils.showToast(ArtWorksActivity.this, "上传成功");
            }
        } else if (message.urlTag.equals("/upload/token/mbIMAGE/jpg")) {
            try {
                ObjectMapper mObjectMapper = new ObjectMapper();
                Token token = mObjectMapper.readValue(result[1], Token.class);
                UploadManager uploadManager = new UploadManager(HttpUtils.uploadConfiguration(this));
                // Each token names one key, so each reply puts the next picture.
                for (int i = uploadIndex; i < adapter.getAllItem().size(); i++) {
                    if (!TextUtils.isEmpty(adapter.getAllItem().get(i).imgPath)) {
                        String path = adapter.getAllItem().get(i).imgPath;
                        uploadIndex = i + 1;
                        uploadManager.put(new File(Uri.parse(path).getPath()), token.getKey(), token.getToken(), new UpCompletionHandler() {

                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                Log.i("qiniu", "info========" + info.toString());
                                // A null response is logged and reported to the user; that
                                // image's URL is not saved.
                                if (response == null) {
                                    Log.i("qiniu", "response=========");
                                    Utils.showToast(ArtWorksActivity.this, "上传失败");
                                } else {
                                    ObjectMapper mObjectMapper = new ObjectMapper();
                                    try {
                                        QiniuFile qiniuFile = mObjectMapper.readValue(response.toString(), QiniuFile.class);
                                        Utils.logs(this.getClass(), qiniuFile.getKey() + " | " + qiniuFile.getUrl());
                                        // currentType is fixed in initData, so every picture of
                                        // one submit goes to the same endpoint.
                                        if (currentType == ADDSHOW_TYPE) {
                                            saveUserShowImage(qiniuFile.getUrl());
                                        } else {
                                            saveUserWrokImg(qiniuFile.getUrl());
                                        }
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                        Utils.showToast(ArtWorksActivity.this, "上传失败");
                                    } catch (JsonMappingException e) {
                                        e.printStackTrace();
                                        Utils.showToast(ArtWorksActivity.this, "上传失败");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Utils.showToast(ArtWorksActivity.this, "上传失败");
                                    }
                                }
                            }
                        }, null);
                        break;
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                Utils.showToast(ArtWorksActivity.this, "上传失败");
            } catch (JsonMappingException e) {
                e.printStackTrace();
                Utils.showToast(ArtWorksActivity.this, "上传失败");
            } catch (IOException e) {
                e.printStackTrace();
                Utils.showToast(ArtWorksActivity.this, "上传失败");
            }
        }
    }

    /**
     * Sends one photo URL with the gallery id; the reply comes back under the
     * "/me/moko/weblog/photos" tag.
     */
    private void saveUserShowImage(String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("galleryid", galleryId);
            obj.put("photo", url);
            HttpUtils.doMethodAsyn(this, "POST", "/me/moko/weblog/photos", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each URL is saved in its own request, as a gallery array holding a single object with type 1
     * and "large" set to the URL.
     */
    private void saveUserWrokImg(String url) {
        allImgUrl.add(url);
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", 1);
            obj.put("large", url);
            JSONArray arr = new JSONArray();
            arr.put(obj);
            JSONObject rootObj = new JSONObject();
            rootObj.put("gallery", arr);
            HttpUtils.doMethodAsyn(this, "POST", "/me/savework", rootObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        Utils.showToast(ArtWorksActivity.this, message.error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder, whose imgPath is empty, opens the picker; a real picture opens
        // ViewPagerActivity instead.
        if (TextUtils.isEmpty(allBit.get(position).imgPath)) {
            phoneUtils.getPhoto(this, 100);
        } else {
            startOtherView(ViewPagerActivity.class);
        }
    }

    // 成功取回本地图片或拍照之后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    // 裁剪
                    Uri selectedImageUri = data.getData();
                    // With no Uri, the result is treated as a camera capture. The "data" bitmap is
                    // written to moko/ as "img" plus the current millis, with no extension, and
                    // that file's Uri is cropped.
                    if (selectedImageUri == null) {
                        Bitmap bitmap = data.getExtras().get("data") == null ? null : (Bitmap) data.getExtras().get("data");// 拿到拍摄的图片
                        byte[] imgData = ImageUtils.bitmapToByte(bitmap);
                        SdcardUtils sdUtil = new SdcardUtils();
                        File tempFile = sdUtil.ByteToFile(imgData, sdUtil.getSDCardPath() + "moko/", "img" + System.currentTimeMillis());
                        selectedImageUri = Uri.fromFile(tempFile);
                    }
                    // The cropped result returns under request 120.
                    phoneUtils.cropImage(this, selectedImageUri, 325, 350, 120);
                }
                break;
            case 120:
                Bitmap tempBit = null;
                if (data != null) {
                    // content方式返回数据
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        // A returned content Uri is tried first. The "data" extra is used only
                        // when the Uri is absent or lessenUriImage gives null.
                        String path = ImageUtils.getPath(this, photoUri);
                        tempBit = ImageUtils.lessenUriImage(path);
                    }
                    if (tempBit == null) {
                        // 裁剪过的图片
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            tempBit = (Bitmap) extra.get("data"); // 拿到裁剪后的图片
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            tempBit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                    // 保存裁剪后的图片
                    SdcardUtils cardUtils = new SdcardUtils();
                    String imgPath = cardUtils.getSDCardPath() + "moko/";
                    String imgName = "img" + System.currentTimeMillis() + ".jpg";
                    cardUtils.bitmapToFile(tempBit, imgPath, imgName);
                    // This check caps the grid at nine pictures. With 8 pictures plus the
                    // placeholder (size 9), the placeholder is removed, the new picture is added,
                    // and addIcon sees size 9, so no placeholder returns. With no add tile left,
                    // onItemClick can no longer start the picker.
                    if (allBit.size() < 10) {
                        allBit.remove(allBit.size() - 1);
                    }
                    ArtWorkItem item = new ArtWorkItem();
                    item.imgPath = "file://" + imgPath + imgName;
                    item.showBit = tempBit;
                    allBit.add(item);
                    addIcon();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titls_left:
                Intent intent = new Intent();
                intent.putExtra("isChange", isChange);
                // Result code 8 carries whether any work save succeeded.
                setResult(8, intent);
                this.finish();
                break;
            case R.id.tv_right_text:
                // More than one entry is required before submitting. Only the tokens, one per
                // picture, are requested here; each upload starts once its token arrives.
                if (allBit.size() > 1) {
                    uploadIndex = 0;
                    for (ArtWorkItem item : allBit)
                        if (!TextUtils.isEmpty(item.imgPath))
                            HttpUtils.doMethodAsyn(this, "GET", "/upload/token/mbIMAGE/jpg");
                }
                break;
        }
    }

}
