/*
 * Lets the user pick a local video, previews it, and publishes it together with a thumbnail.
 * Picking starts from a bottom popup, then goes either through a PhoneUtils helper (request code
 * 101) or the system picker (request code 100). Both paths try to set filePath and write a JPEG
 * thumbnail whose location is kept in thumbnailPath. Submitting runs a fixed chain of steps: fetch
 * an upload token, send the video file with the Qiniu UploadManager, upload the saved thumbnail
 * with UploadImageUtil, then POST both remote URLs to /me/addvideo. The fields videourl,
 * thumbnailurl and filePath carry state between these asynchronous callbacks, so each step depends
 * on the one before it having stored its value.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class MyShowActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,
        UploadImageUtil.UploadImageListener {

    /**
     * Bottom menu window; it is rebuilt on every open because hidePopw nulls it first.
     */
    private PopupWindow popupWindow;
    /**
     * Thumbnail taken on the request-code-101 path, which is also shown in iv_show.
     */
    Bitmap bit;
    private Uri uri;
    ImageView iv_show;
    /**
     * The file handed to the Qiniu upload; set only when submit is pressed with filePath present,
     * and read later inside the token callback.
     */
    private File choiceFile;
    /**
     * Remote URL of the uploaded video, set in the Qiniu completion handler and sent as "url" by
     * addVideoShow.
     */
    private String videourl;
    private String thumbnailPath;//本地缩略图地址
    /**
     * Remote thumbnail URL set in onUploadEnd and sent as "thumb" by addVideoShow.
     */
    private String thumbnailurl;
    /**
     * Local path of the chosen video; it stays null until a pick succeeds, and submission is
     * refused while it is null.
     */
    private String filePath;

    @Override
    public void initContentView() {
        setContentView(R.layout.fragment_myshow);
    }

    @Override
    public void initWeight() {
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText("个人视频");
        title.getMenuLeft().setOnClickListener(this);
        title.getMenuRightText().setText("提交");
        title.getMenuRightText().setOnClickListener(this);
        title.getMenuRightText().setVisibility(View.VISIBLE);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        iv_show.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    private void showPopupWindow(){
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popmenu, null);
        Button button = (Button) layout.findViewById(R.id.btn_phonePhoto);
        button.setText("从本地视频选择");
        button.setOnClickListener(this);
        Button bt_exit = (Button) layout.findViewById(R.id.btn_cancel);
        bt_exit.setOnClickListener(this);
        // The only caller runs hidePopw first, so popupWindow is null here and the window is
        // rebuilt with the layout just inflated; a kept window would keep showing its first
        // layout.
        if(popupWindow == null){
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(layout);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        popupWindow.showAtLocation(iv_show, Gravity.BOTTOM, 0, 0);
        popupWindow.update();

    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_cancel://退出
                hidePopw();
                break;
            case R.id.iv_show:
                hidePopw();
                showPopupWindow();
                break;
            case R.id.btn_phonePhoto:
                hidePopw();
                // Device models whose name contains "MX" pick through PhoneUtils and return with
                // request code 101; all others use the system chooser and return with code 100.
                if (android.os.Build.MODEL.contains("MX")) {
                    new PhoneUtils(this).getVideoForPhone(this, 101);
                } else {
                    reGainUri();
                }
                break;
            case R.id.tv_titls_left://返回
                finish();
                break;
            case R.id.tv_right_text://提交
                // Submission needs a local path from one of the pick paths; without one it stops
                // with a prompt.
                if (filePath == null) {
                    Utils.showToast(this, "请选择本地视频！");
                    break;
                }
                choiceFile = new File(filePath);
                // First step of the upload chain; the reply arrives in netWorkSuccess under this
                // same tag.
                HttpUtils.doMethodAsyn(this, "GET", "/upload/token/mbVIDEO/mp4");
                break;
            default:
                break;
        }
    }

    private void hidePopw(){
        if(popupWindow!=null){
            popupWindow.dismiss();
            // Nulling the field makes the next showPopupWindow build a fresh window.
            popupWindow = null;
        }
    }

    @Override
    public void netWorkSuccess(NetWorkMessage nwm) {
        String result[] = nwm.result;
        // "999" in the first slot marks a server error; the code in result[1] is turned into a
        // message.
        if (result[0].equals("999")) {
            Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
            return;
        }
        if (nwm.urlTag.equals("/me/addvideo")) {
            // A non-empty reply body is ignored without a message. Only an empty body counts as
            // success, which hands filePath back to the caller with result code 13.
            if (!TextUtils.isEmpty(result[1])) {
                return;
            }
            Utils.showToast(this, "提交成功");
            Intent intt = new Intent();
            intt.putExtra("filePath", filePath);
            setResult(13, intt);
            finish();
        } else if (nwm.urlTag.equals("/upload/token/mbVIDEO/mp4")) {
            // Failures while parsing the token reply end the chain with a failure toast, while
            // failures inside the completion handler are only logged.
            try {
                ObjectMapper mObjectMapper = new ObjectMapper();
                // The token reply supplies both the storage key and the upload token for this
                // single file.
                Token token = mObjectMapper.readValue(result[1], Token.class);
                UploadManager uploadManager = new UploadManager(HttpUtils.uploadConfiguration(this));
                uploadManager.put(choiceFile, token.getKey(), token.getToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.i("qiniu", "info========" + info.toString());
                        // A null response ends the chain here: no thumbnail upload and no
                        // /me/addvideo call.
                        if (response == null) {
                            Log.i("qiniu", "response=========");
                            return;
                        }
                        try {
                            ObjectMapper mObjectMapper = new ObjectMapper();
                            QiniuFile qiniuFile = mObjectMapper.readValue(response.toString(), QiniuFile.class);
                            Utils.logs(getClass(), qiniuFile.getKey() + " | " + qiniuFile.getUrl());
                            videourl = qiniuFile.getUrl();
                            // Next step is uploading the saved thumbnail; its result comes back in
                            // onUploadEnd.
                            upLoadThumbnail();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                }, null);
            } catch (IOException e) {
                e.printStackTrace();
                Utils.showToast(this, "提交失败");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Utils.showToast(this, "提交失败");
            }
        }
    }

    @Override
    public void netWorkError(NetWorkMessage nwm) {
        Utils.showToast(this, nwm.error);
    }

    /**
     * Builds {"video": {"url": videourl, "thumb": thumbnailurl}} and POSTs it; the reply returns
     * to netWorkSuccess under "/me/addvideo".
     */
    private void addVideoShow() {
        try {
            HashMap<String, Object> mHash = new HashMap<String, Object>();
            mHash.put("url", videourl);
            mHash.put("thumb", thumbnailurl);
            HashMap<String, Object> rHash = new HashMap<String, Object>();
            rHash.put("video", mHash);
            HttpUtils.doMethodAsyn(this, "POST", "/me/addvideo", new JSONObject(rHash).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, leaving the previous selection in place.
        if (data != null) {
            if (requestCode == 100) {
                uri = data.getData();
                if (uri != null) {
                    // Besides the preview, this call sets filePath and saves the thumbnail as side
                    // effects.
                    Drawable drawable = getVideoDrawableByUri(this, uri);
                    if (drawable != null) {
                        iv_show.setBackgroundDrawable(drawable);
                    }else{
                        Utils.showToast(this, "请选择本地视频！");
                    }
                }
            } else if (requestCode == 101) {
                uri = data.getData();
                String tempUri = uri.toString();
                // A returned URI whose text contains "images" is rejected.
                if (tempUri.contains("images")) {
                    Utils.showToast(this, "请选择本地文档中的视频文件！");
                } else {
                    // Keeps the text after the first "A" and appends it to the external video base
                    // URI; for "xA17" this gives .../video/media/17. With no "A", indexOf returns
                    // -1, so the whole string is kept.
                    tempUri = tempUri.substring(tempUri.indexOf("A") + 1);
                    String baseUri = "content://media/external/video/media/";
                    uri = Uri.parse(baseUri + tempUri);
                    if (uri != null) {
                        SdcardUtils utils = new SdcardUtils();
                        filePath = utils.uriToFile2(this, uri);//用来获取path路径
                        bit = getVideoThumbnail(uri);
                        // The soft reference only wraps the bitmap for saveVideoThumbnail; bit
                        // still holds it strongly.
                        SoftReference<Bitmap> srf = new SoftReference<Bitmap>(bit);
                        saveVideoThumbnail(srf);
                        iv_show.setImageBitmap(bit);
                    }

                }
            }
        }
    }

    private void reGainUri() {
        Intent wrapperIntent = Intent.createChooser(
                new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                null);
        // The chosen video returns to onActivityResult with request code 100.
        startActivityForResult(wrapperIntent, 100);

    }

    /**
     * Reads the DATA column of the first row into filePath, grabs a frame with
     * MediaMetadataRetriever at the default time, saves it as the thumbnail and returns it as a
     * drawable. Returns null when the query yields no row or the path is null; a null path also
     * reopens the picker.
     */
    private Drawable getVideoDrawableByUri(Activity cont, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = cont.getContentResolver().query(uri, proj, null, null, null);
        Drawable drawable = null;
        if (cursor != null && cursor.moveToNext()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(column_index);
            // Closed right after reading, so the later branch only has to close a cursor that had
            // no row.
            cursor.close();
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            if (filePath != null) {
                media.setDataSource(filePath);
                Bitmap bitmap = media.getFrameAtTime();
                SoftReference<Bitmap> srf = new SoftReference<Bitmap>(bitmap);
                drawable = new BitmapDrawable(srf.get());
                saveVideoThumbnail(srf);
            } else {
                reGainUri();
            }
            try {
                // Released on both the frame and no-path branches.
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return drawable;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to one fixed file in the app's private "videopic"
     * directory, so each pick overwrites the previous thumbnail. thumbnailPath changes only after
     * a successful write; a cleared reference or an I/O error leaves it as it was.
     */
    public void saveVideoThumbnail(SoftReference<Bitmap> srf) {
        if (srf.get() == null) {
            return;
        }
        File f = new File(this.getDir("videopic", MODE_PRIVATE), "videopic.jpg");
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            srf.get().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            thumbnailPath = f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the single saved thumbnail, using whatever thumbnailPath was last written; this
     * activity is the listener, so the result arrives in onUploadEnd.
     */
    private void upLoadThumbnail(){
        UploadImageUtil uploadImageUtil = new UploadImageUtil(this, userid, this);
        ArrayList<String> image = new ArrayList<String>();
        image.add(thumbnailPath);
        uploadImageUtil.startUpload(image);
    }


    /**
     * Only the first successful URL is used; with none, the chain stops and nothing is posted.
     */
    @Override
    public void onUploadEnd(ArrayList<String> successUrl, ArrayList<String> errorFile) {
        if (successUrl != null && successUrl.size() > 0) {
            thumbnailurl = successUrl.get(0);
            // A relative key becomes the server's file address. For example, "a.jpg" becomes
            // "<server_host>/file/a.jpg".
            if (!thumbnailurl.startsWith("http://")) {
                thumbnailurl = HttpUtils.fileUrl(this, thumbnailurl);
            }
            addVideoShow();
        }
    }
    /**
     * Looks up the video's _ID through the URI, then asks MediaStore for its MICRO_KIND thumbnail
     * decoded as ARGB_8888. Returns null when the query fails, is empty or gives a null ID; a
     * non-numeric ID makes Long.parseLong throw.
     */
    public Bitmap getVideoThumbnail(Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri,
                new String[]{MediaStore.Video.Media._ID},
                null,
                null,
                null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        cursor.close();
        if (videoId == null) {
            return null;
        }
        long videoIdLong = Long.parseLong(videoId);
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        return bitmap;
    }

}
