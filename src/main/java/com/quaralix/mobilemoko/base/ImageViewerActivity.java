/*
 * Shows a swipeable full-screen pager of images. Their URLs arrive as a serializable string list
 * in the launching intent, and the pager opens at EXTRA_POSITION. ImageAdapter turns each URL into
 * an ImageDetailFragment, which loads it through the shared ImageLoader and keeps a loading view
 * up until the bitmap arrives; tapping the image closes the activity. When EXTRA_SAVE is true, a
 * save button copies the current page's file from the loader's disk cache to the SD card under a
 * timestamp name. save() depends on onCreate having set mViewPager and mImages, and onCreate does
 * that only when the list extra is present.
 */
package com.quaralix.mobilemoko.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 大图查看
 */
public class ImageViewerActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Callers must store an ArrayList of String here, because onCreate casts the extra to
     * ArrayList<String>; any other Serializable type fails with ClassCastException at that cast.
     */
    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SAVE = "save";
    private ViewPager mViewPager;
    /**
     * This is the same list object the adapter pages over, so the pager's current item is also a
     * valid index here for save().
     */
    private ArrayList<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);

        Intent intent = getIntent();
        Serializable list = intent.getSerializableExtra(EXTRA_IMAGE_LIST);
        int currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        // Without a list the activity finishes at once, and the pager, adapter and save button are
        // never set up.
        if (list == null) {
            finish();
        } else {
            boolean isSave = intent.getBooleanExtra(EXTRA_SAVE, false);
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mImages = (ArrayList<String>) list;
            mViewPager.setAdapter(new ImageAdapter(getSupportFragmentManager(), mImages));
            mViewPager.setCurrentItem(currentPosition);

            // The button gets this activity as listener and becomes visible only when the extra
            // asks for saving; otherwise it stays as the layout declares it.
            View saveBtn = findViewById(R.id.save);
            if (isSave) {
                saveBtn.setOnClickListener(this);
                saveBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and detaches rather than
     * destroys them, so getItem runs only for a position that has no fragment yet.
     */
    public static class ImageAdapter extends FragmentPagerAdapter {
        private List<String> images;

        public ImageAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            // Rejecting null here surfaces a bad list at construction rather than at the first
            // getCount call.
            if (images == null) {
                throw new NullPointerException("images is null");
            }
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    /**
     * The view is built in onCreateView and the load starts in onActivityCreated, which runs
     * afterwards, so mImageView and mProgressBar are already set when the loader's callbacks use
     * them.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String EXTRA_URL = "url";
        private ImageView mImageView;
        private int mImageNum;
        private View mProgressBar;

        /**
         * The URL goes into the arguments bundle, which the framework hands back to a fragment it
         * re-creates, so onActivityCreated reads it from there.
         */
        public static ImageDetailFragment newInstance(String url) {
            final ImageDetailFragment f = new ImageDetailFragment();
            final Bundle args = new Bundle();
            args.putString(EXTRA_URL, url);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
            mImageView = (ImageView) v.findViewById(R.id.image);
            // The image stays hidden and the loading view shown until onLoadingComplete swaps
            // their visibility.
            mImageView.setVisibility(View.INVISIBLE);
            mProgressBar = v.findViewById(R.id.loading);
            mProgressBar.setVisibility(View.VISIBLE);
            mImageView.setTag(mImageNum);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture closes the whole viewer, not just this page.
                    getActivity().finish();
                }
            });
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final Bundle args = getArguments();
            // With no arguments no load starts, and the loading view stays visible.
            if (args != null) {
                // save() depends on disk caching, because it looks the URL up in this loader's
                // disk cache to find the file to copy.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .cacheInMemory(true).build();
                ImageLoader.getInstance().displayImage(args.getString(EXTRA_URL), mImageView, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mProgressBar.setVisibility(View.GONE);
                                mImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                save();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the current page's image from the loader's disk cache into the moko/ folder on the SD
     * card and names the copy after the current time in milliseconds. The result is reported only
     * by toast. It shows failure when the URL has no cached file, when opening that file throws
     * FileNotFoundException, or when writeFileToSDCard returns null.
     */
    private void save() {
        int position = mViewPager.getCurrentItem();
        String img = mImages.get(position);
        File file = ImageLoader.getInstance().getDiskCache().get(img);
        // The cache holds no file for a URL whose image was never fully loaded, for instance a
        // page not yet shown.
        if (file == null || !file.exists()) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }
        SdcardUtils sdcardUtils = new SdcardUtils();
        String path = sdcardUtils.getSDCardPath() + "moko/";

        // A millisecond timestamp becomes the file name, e.g. 1234567890123 gives
        // moko/1234567890123.
        String dir = System.currentTimeMillis() + "";
        if (TextUtils.isEmpty(dir)) {
            dir = System.currentTimeMillis() + "";
        }
        FileInputStream fis = null;
        File saved = null;
        try {
            fis = new FileInputStream(file);
            saved = sdcardUtils.writeFileToSDCard("moko/", dir, fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cache file's stream whether the copy finished or
            // threw.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved == null) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }
        // The shown path is rebuilt from getSDCardPath(), "moko/" and the timestamp, matching the
        // folder and name given to writeFileToSDCard.
        Toast.makeText(this, "图片下载成功，图片保存在 " + path + dir, Toast.LENGTH_LONG)
                .show();
    }
}
