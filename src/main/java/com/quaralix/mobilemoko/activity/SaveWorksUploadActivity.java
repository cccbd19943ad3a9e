package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.GridImageAdapter;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.GetPhotoPopuUtil;
import com.quaralix.mobilemoko.util.SystemInfoUtil;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.view.Alert;
import com.quaralix.mobilemoko.view.TitleBar;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveWorksUploadActivity extends ActivitySupport implements View.OnClickListener,
        UploadImageUtil.UploadImageListener, GetPhotoPopuUtil.GetPhotoClickListener{
    private GridView gridView;
    private GetPhotoPopuUtil getPhotoPopuUtil;
    private UploadImageUtil uploadImageUtil;
    private Uri cropUri;
    private int addDrawableId;
    /**
     * Replaced in onCreate by the "pages" extra, which may be absent; checkDataNull then supplies
     * an empty instance. Its items are meant to line up with dataList minus the placeholder.
     */
    private ShowItem showItems = new ShowItem();
    /**
     * Grid entries in display order, each the placeholder, a remote URL or a local cropped file
     * path; the same list backs the adapter and the upload.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private ArrayList<String> successList = new ArrayList<String>();
    /**
     * Maps an image path or URL to its type, 2 for a landscape crop and 1 otherwise; filled from
     * the incoming gallery and from each accepted crop.
     */
    private Map<String, Integer> typeMap = new HashMap<String, Integer>();
    /**
     * Chosen in the crop dialog and read later in checkCopImageData, after the crop activity
     * returns.
     */
    private int newImageType;
    private boolean isUploading;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_upload_layout);
        addDrawableId = getIntent().getIntExtra("addDrawableId", -1);
        showItems = (ShowItem) getIntent().getSerializableExtra("pages");
        uploadImageUtil = new UploadImageUtil(SaveWorksUploadActivity.this, preferences.getString("userid", ""), this);
        getPhotoPopuUtil = new GetPhotoPopuUtil(this, this, new int[]{R.id.delete});
        isUploading = false;
        // Must follow the "pages" lookup, because that extra can set showItems to null.
        checkDataNull();
        dataList.clear();
        typeMap = new HashMap<String, Integer>();
        WorksModel model = (WorksModel) getIntent().getSerializableExtra("dataList");
        // Seeds the grid and the type map from the gallery already saved, keyed by each image's
        // large URL.
        if(model != null && model.getGallery() != null && model.getGallery().size() > 0){
            for(WorksModel.Gallery g : model.getGallery()){
                typeMap.put(g.getLarge(), g.getType());
                dataList.add(g.getLarge());
            }
        }
        
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText("个人代表作");
        title.getMenuLeft().setOnClickListener(this);
        title.getMenuRightText().setText("保存");
        title.getMenuRightText().setVisibility(View.VISIBLE);
        title.getMenuRightText().setOnClickListener(this);
 
        gridView = (GridView) findViewById(R.id.myGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startPickPicture(position);
            }
        });

        // Inserts the placeholder at index 0 and binds the adapter.
        changeData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_titls_left:
                onBackPressed();
                break;
            case R.id.tv_right_text:
                startUploadData();
                break;
        }
    }

    /**
     * Does nothing while an upload is running or when no local image was added. In those cases the
     * toast tells the user to add a new work first.
     */
    private void startUploadData(){
        if(!isUploading){
            if(canSubmit()){
                isUploading = true;
                showDialog("正在保存...", true);
                uploadImageUtil.startUpload(dataList);
            }else{
                isUploading = false;
                Toast.makeText(SaveWorksUploadActivity.this, "请先添加新作品！", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean canSubmit(){
        boolean b = false;
        if(dataList != null && dataList.size() > 0){
            for(String s : dataList){
                if(!s.startsWith("http://") && !s.equals("camera_default")){
                    b = true;
                    break;
                }
            }
        }

        return b;
    }

    /**
     * The tapped entry decides the action: the placeholder opens the source popup, a saved URL
     * opens the viewer, and a local file is removed at once.
     */
    private void startPickPicture(int position){
        if(!isUploading){
            if(position >= 0 && position < dataList.size()){
                if(dataList.get(position).equals("camera_default")){
                    if(SystemInfoUtil.avaiableSdcard()){
                        getPhotoPopuUtil.show(findViewById(R.id.selectLayout), Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
                    }else{
                        showToast("SD卡不可用");
                    }
                }else if(dataList.get(position).startsWith("http://")){
                    Intent intt = new Intent(this, ImagesActionActivity.class);
                    ShowItem tempItemShow = showItems;
                    intt.putExtra("actionType", 3);
                    intt.putExtra("allPage", tempItemShow);
                    // Subtracts one because dataList has the placeholder at position 0 and
                    // showItems.items has none. So tapping grid position 3 opens viewer item 2.
                    intt.putExtra("index", position - 1);
                    intt.putExtra("showShare", false);
                    intt.putExtra("showMove", false);
                    intt.putExtra("showSave", false);
                    intt.putExtra("showKill", true);
                    startActivityForResult(intt, 8);
                }else{
                    String removed = dataList.remove(position);
                    // Walks backwards so that removing an item does not shift the indices still to
                    // be checked.
                    for(int i = showItems.items.size() - 1; i >= 0; i--){
                        if(removed.equals(showItems.items.get(i).src)){
                            showItems.items.remove(i);
                        }
                    }
                    changeData();
                }
            }
        }
    }

    /**
     * Dispatches the three popup choices to the matching source in GetPhotoPopuUtil.
     */
    @Override
    public void onClick(int i) {
        switch (i){
            case R.id.cPhoto:
                getPhotoPopuUtil.goCamera();
                break;
            case R.id.lPhoto:
                getPhotoPopuUtil.goPhonePhoto();
                break;
            case R.id.cloudPhoto:
                getPhotoPopuUtil.goSelectAlbum();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 1001) {//拍照时
            String str = getPhotoPopuUtil.getCameraFilePath();
            File file = str == null ? null : new File(str);
            if (str == null || str.trim().length() <= 0 || file == null || !file.exists()) {
                Toast.makeText(this, "获取照片失败，请重试！", Toast.LENGTH_LONG).show();
            } else {
                showCropAlert(Uri.fromFile(file));
            }
        }else if(requestCode == 1004) {//本地选图片
            if(data != null && data.getData() != null){
                showCropAlert(data.getData());
            }
        }else if(requestCode == 1005) {//选择云图片
            // Only the first chosen cloud path is used; an empty list passes "" to the download.
            if(data != null && data.getStringArrayListExtra("paths") != null){
                ArrayList<String> paths = data.getStringArrayListExtra("paths");
                String tempPath = "";
                if(paths != null && paths.size() > 0){
                    tempPath = paths.get(0);
                }

                uploadImageUtil.startDownBitmap(tempPath, downImageListener);
            }
        }else if(requestCode == 1006) {//对本地图片进行裁切
            // 1006 is the crop result; 518 by 673 is the size floor. Width or height alone is
            // enough: for example, a 600x400 crop passes because 600 is at least 518.
            String tempPath = data != null ? data.getStringExtra("path") : "";
            checkCopImageData(tempPath, 518, 673);
        }else if(requestCode == 8) {//查看图片
            // The viewer returns one of three things: isRemoveAll, a single url that was deleted,
            // or a replacement list of images.
            if(data != null){
                String url = data.getStringExtra("url");
                ArrayList<String> images = data.getStringArrayListExtra("dataList");
                checkDataNull();
                if(data.getBooleanExtra("isRemoveAll", false)){
                    dataList.clear();
                    showItems.items.clear();
                }else if(url != null && !url.equals("")){
                    for(int i = 0; i < dataList.size(); i++){
                        if(dataList.get(i).equals(url)){
                            dataList.remove(i);
                        }
                        if(showItems.items.size() > i && showItems.items.get(i).src.equals(url)){
                            showItems.items.remove(i);
                        }
                    }
                }else if(images != null && images.size() > 0){
                    dataList.clear();
                    showItems.items.clear();
                    for(String s : images){
                        dataList.add(s);
                        ShowItem.Items item = new ShowItem.Items();
                        // Checking for null before comparing avoids unboxing a missing Integer;
                        // any type other than 2 becomes 1.
                        item.type = typeMap.get(s) != null && typeMap.get(s) == 2 ? 2 : 1;
                        item.src = s;
                        showItems.items.add(item);
                    }
                }
                // Puts the placeholder back at index 0, since the branches above may have cleared
                // or replaced dataList.
                changeData();
            }
        }
    }

    /**
     * A downloaded cloud bitmap is turned into a Uri and sent to the same crop dialog; a null
     * bitmap gives a retry toast.
     */
    private UploadImageUtil.DownImageListener downImageListener = new UploadImageUtil.DownImageListener() {
        @Override
        public void onDownEnd(Bitmap b) {
            if(b != null){
                showCropAlert(getPhotoPopuUtil.getImageUri(b));
            }else{
                Toast.makeText(SaveWorksUploadActivity.this, "下载作品云图片失败，请重试!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The Uri is kept in cropUri for the dialog callback. The dialog cannot be cancelled, so the
     * user must pick an orientation.
     */
    private void showCropAlert(Uri uri){
        cropUri = uri;
        String[] items = {"竖版裁图", "横版裁图"};
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setItems(items, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int id) {
                // Choice 1 is landscape, giving type 2 and a crop 1039 wide. Choice 0 is portrait,
                // giving type 1 and a crop 518 wide. Both crops are 673 high.
                newImageType = id == 1 ? 2 : 1;
                getPhotoPopuUtil.goMySelfCropper(cropUri, true, false, id == 1 ? 1039 : 518, 673);
            }
        }).create().show();
    }

    private void checkCopImageData(String path, int maxW, int maxH){
        boolean isCanAdd = false;
        if(path != null && path.trim().length() > 0){
            try{
                Bitmap b = BitmapFactory.decodeFile(path);
                // Decodes the whole file only to read its dimensions.
                isCanAdd = b != null && (b.getWidth() >= maxW || b.getHeight() >= maxH);

                // If decoding failed, b is null and this line throws; the catch then leaves
                // isCanAdd false.
                Log.i("", "getWidth:" + b.getWidth() + " getHeight:" + b.getHeight());
            }catch(Exception e){
                isCanAdd = false;
            }

            if(isCanAdd){
                // Strips the placeholder first so the list rebuilt below matches dataList one to
                // one; changeData adds it back at index 0.
                killDefault();
                checkDataNull();
                dataList.add(path);
                // Rebuilds every item from dataList so that viewer indices and types stay in step
                // after the append.
                showItems.items.clear();
                typeMap.put(path, newImageType);
                for(String s : dataList){
                    ShowItem.Items item = new ShowItem.Items();
                    item.type = typeMap.get(s) != null && typeMap.get(s) == 2 ? 2 : 1;
                    item.src = s;
                    showItems.items.add(item);
                }
                changeData();
            }else{
                Toast.makeText(this, "图片像素太低，请保证图片的质量!", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, "裁剪失败，请重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The errorFile list is not read; only successful uploads become gallery entries.
     */
    @Override
    public void onUploadEnd(ArrayList<String> successUrl, ArrayList<String> errorFile) {
        successList = successUrl;
        if(successList != null && successList.size() > 0){
            try{
                AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface(){
                    @Override
                    public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                        // Passes the task's return code to the handler, which runs on the main
                        // thread where the activity was created.
                        handler.sendEmptyMessage(retCode);
                    }
                }, this);

                WorksModel worksModel = new WorksModel();
                List<WorksModel.Gallery> galleys = new ArrayList<WorksModel.Gallery>();
                for(String s : successList){
                    WorksModel.Gallery gallery = new WorksModel.Gallery();
                    if(s.startsWith("http://") || s.startsWith("https://")){
                        gallery.setLarge(s);
                    }else{
                        // A relative upload result is turned into a full URL with
                        // HttpUtils.fileUrl.
                        gallery.setLarge(HttpUtils.fileUrl(this, s));
                    }
                    // Looks up the type under the key given by getTypeKey for this result; a
                    // missing or non-2 type becomes 1.
                    gallery.setType(typeMap.get(uploadImageUtil.getTypeKey(s)) != null && typeMap.get(uploadImageUtil.getTypeKey(s)) == 2 ? 2 : 1);
                    galleys.add(gallery);
                }
                worksModel.setGallery(galleys);
                task.setShowDialog(false);
                task.setWorksModel(worksModel);
                task.setUser(preferences.getString("userid", ""));
                task.setOperationName(AsynNetworkTask.operName.saveWorks);
                task.execute();
            }catch(Exception e){
                e.printStackTrace();
                // Code 0 reaches the handler's failure branch, which clears the dialog and resets
                // isUploading.
                handler.sendEmptyMessage(0);
            }
        }else{
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each of the three structures is created only if it is null; existing contents are kept.
     */
    private void checkDataNull(){
        if(dataList == null){
            dataList = new ArrayList<String>();
        }
        if(showItems == null){
            showItems = new ShowItem();
        }
        if(showItems.items == null){
            showItems.items = new ArrayList<ShowItem.Items>();
        }
    }

    /**
     * Adds a placeholder at index 0 only when none is present. An empty or null list becomes just
     * the placeholder, and a new adapter is bound each time.
     */
    private void changeData(){//更新显示
        if(dataList != null && dataList.size() > 0){
            if(!dataList.contains("camera_default")){
                dataList.add(0, "camera_default");
            }
        }else{
            dataList = new ArrayList<String>();
            dataList.add("camera_default");
        }
        gridView.setAdapter(new GridImageAdapter(this, dataList, addDrawableId));
    }

    /**
     * Created from a field initializer, so it is tied to the main thread. Code 1 with uploads
     * present returns the URLs and finishes. Code 204 asks for at least one portrait image, and
     * anything else shows a failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            cancelDialog();
            if (msg.what == 1 && successList != null && successList.size() > 0) {
                Toast.makeText(SaveWorksUploadActivity.this, "保存作品成功!", Toast.LENGTH_SHORT).show();
                ArrayList<String> newData = new ArrayList<String>();
                for(String s : successList){
                    if(s.startsWith("http://") || s.startsWith("https://")){
                        newData.add(s);
                    }else{
                        newData.add(HttpUtils.fileUrl(SaveWorksUploadActivity.this, s));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("dataList", newData));
                finish();
            }else if(msg.what == 204){
                Toast.makeText(SaveWorksUploadActivity.this, "至少上传一张竖版图片!",
                        Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(SaveWorksUploadActivity.this, "保存作品失败,请重试!",
                        Toast.LENGTH_SHORT).show();
            }
            // Resets the upload guard after every result, so a failed save can be retried.
            isUploading = false;
        }
    };

    /**
     * Removes one placeholder per call and then calls itself, so every copy is gone when it
     * returns.
     */
    private void killDefault(){
        if(dataList != null && dataList.size() > 0 && dataList.contains("camera_default")){
            int index = -1;
            for(int i = 0; i < dataList.size(); i++){
                if(dataList.get(i).equals("camera_default")){
                    index = i;
                    break;
                }
            }
            if(index >= 0 && index < dataList.size()){
                dataList.remove(index);
            }
            killDefault();
        }
    }

    @Override
    public void onBackPressed(){
        if(canSubmit()){
            new Alert.Builder(this)
                    .setCancelable(true)
                    .setMessage("你新增了一些图片,保存了才会生效")
                    .setOkButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startUploadData();
                        }
                    })
                    .setCloseButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    })
                    .createShow();
        }else{
            if (dataList != null && dataList.size() > 0) {
                ArrayList<String> newData = new ArrayList<String>();
                for(String s : dataList){
                    if(s.startsWith("http://")){
                        newData.add(s);
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("dataList", newData));
            } else {
                // With nothing to return, the caller is told that every image was removed.
                setResult(RESULT_OK, new Intent().putExtra("isRemoveAll", true));
            }
            finish(); 
        }

    }
}
