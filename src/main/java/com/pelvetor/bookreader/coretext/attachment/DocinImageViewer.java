/*
 * Shows one image full screen in a swipeable, zoomable pager. onCreate takes the image bytes from
 * ObjectCache, and getBitmap decodes and shrinks them into bitmapList. Only then does initView
 * build the pager, whose adapter reads that list, while the save button writes the first list
 * entry to the gallery. The back button and the pager's finish callback both end in finish, which
 * adds a slide transition. The activity is registered with DocinApplication for its lifetime and
 * reports page start and end to MobclickAgent.
 */
package com.pelvetor.bookreader.coretext.attachment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.zenvivel.mmpicturereader.HackyViewPager;
import com.umeng.analytics.MobclickAgent;

import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import app.cache.ObjectCache;

import net.simonvt.messagebar.MessageBar;

import util.Logger2;
import util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图查看
 */
public class DocinImageViewer extends Activity implements HackyViewPager.FinishCallback, View.OnClickListener {

    public Button BtnWX;
    // 返回按钮
    public ImageView BtnBack;
    public Button BtnSave;
    public MessageBar mMessageBar;
    public Bitmap bitmap;
    public byte[] buffer;

    private HackyViewPager mViewPager;

    /**
     * Holds the decoded images shown by the pager; getBitmap adds at most one entry, so the pager
     * has zero or one page.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    public RelativeLayout RlTop;

    /**
     * Decodes buffer into at most one bitmap and scales it down to fit. If buffer is null or
     * decoding fails, the list stays empty and the pager
     * shows no pages.
     */
    private void getBitmap() {

        if (buffer == null) {
            return;
        }
        ByteArrayInputStream inputStream_ = new ByteArrayInputStream(buffer);
        Bitmap mBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, halving the memory of a large image
        // but dropping alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        mBitmap = BitmapFactory.decodeStream(inputStream_, null, opt);
        if (mBitmap == null) {
            return;
        }

        // 先按宽缩放，再按高缩放，保持宽高比
        int width_ = mBitmap.getWidth();
        int height_ = mBitmap.getHeight();
        // The width limit comes from AppUtils.getLandscapeHeight and the height limit from
        // AppUtils.getPortraitHeight.
        float clientWidth = (float) AppUtils.getLandscapeHeight();
        float clientHeight = (float) AppUtils.getPortraitHeight();
        float tempW = 0f;
        float tempH = 0f;
        if (width_ > clientWidth) {
            tempW = clientWidth;
            tempH = clientWidth * height_ / width_;
            width_ = (int) tempW;
            height_ = (int) tempH;
        }
        // The height check uses the size already reduced by the width step, so both limits hold
        // afterwards. With limits 1000 and 1500, a 2000x4000 image becomes 1000x2000 in the width
        // step and 750x1500 here. An image within both limits keeps its size.
        if (height_ > clientHeight) {
            tempW = clientHeight * width_ / height_;
            tempH = clientHeight;
            width_ = (int) tempW;
            height_ = (int) tempH;
        }
        Bitmap scaledBitmap = AppUtils.scaleBitmap(mBitmap, width_, height_);
        bitmapList.add(scaledBitmap);
    }

    private void initView() {
        mViewPager = (HackyViewPager) this.findViewById(R.id.viewPager);
        mViewPager.setCallBack(this);

        // The adapter is never notified of later changes, so bitmapList must be filled before this
        // point; onCreate ensures this by calling getBitmap first.
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        mViewPager.setAdapter(adapter);
        BtnBack = (ImageView) this.findViewById(R.id.BTNBACK);
        BtnBack.setOnClickListener(this);

        BtnWX = (Button) this.findViewById(R.id.BtnWX);
        BtnWX.setOnClickListener(this);
        BtnWX.setVisibility(View.GONE);

        RlTop = (RelativeLayout) findViewById(R.id.RlTop);

        BtnSave = (Button) findViewById(R.id.BtnSave);
        BtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap = null;
                    // With no decoded image, null is passed to saveBitmapToGallery; any exception
                    // is only printed, and then no toast appears.
                    if (bitmapList != null && bitmapList.size() > 0) {
                        bitmap = bitmapList.get(0);
                    }
                    boolean result = AppUtils.saveBitmapToGallery(
                            DocinImageViewer.this, bitmap);
                    if (result) {
                        ToastUtil.show("保存成功");
                    } else {
                        ToastUtil.show("保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The back button and the pager callback both come here, so the slide transition plays on
     * either exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
    }

    /**
     * Called by HackyViewPager through the callback registered in initView.
     */
    @Override
    public void finishActivity() {
        finish();

    }

    /**
     * Null until initView has run in onCreate.
     */
    public RelativeLayout getTopBar(){
        return RlTop;
    }
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bitmapList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView that fills the pager. The view itself is the page
            // key, which isViewFromObject compares by identity.
            AppCompatImageView photoView = new PhotoView(container.getContext());
            photoView.setImageBitmap(bitmapList.get(position));

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 点击事件接口
     */

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; the save button has its own listener.
        if (v == BtnBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocinApplication.getInstance().addActivity(this);
        Logger2.e("MMPictureReader taskid:=" + getTaskId());
        // This must come before getBitmap, which reads buffer; if this yields null, getBitmap
        // returns early and the pager stays empty.
        buffer = (byte[]) ObjectCache.getInstance().takeValue(
                "DocinImageViewerBuffer");
        getBitmap();

        setContentView(R.layout.activity_pictureviewer);

        mMessageBar = new MessageBar(this);
        initView();
    }

    @Override
    public void onDestroy() {
        // Pairs with addActivity in onCreate.
        DocinApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page span opened in onResume under the same name.
        MobclickAgent.onPageEnd("DocinImageViewer");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocinImageViewer");
    }
}
