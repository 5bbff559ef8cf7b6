/*
 * Shows a one-time full-screen walkthrough of guide images that match the current app version. Up
 * to five drawables named from the version string are looked up first. If none exist, the activity
 * closes at once. Otherwise it records the version as the shown guide code and builds a ViewPager
 * over prebuilt image views, with page dots and an enter button on the last page. The only exit is
 * that button, because back is swallowed.
 */
package com.garbenor.gocom.activity.login_step;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends GCBaseActivity {

    private android.support.v4.view.ViewPager mViewPager;

    private LinearLayout llContainer;

    private ImageView start_btn;
    /**
     * Resource ids of the found guide images in page order; mImageViewList holds a matching
     * ImageView for each, in the same order.
     */
    List<Integer> guideList = new ArrayList<Integer>();

    private ArrayList<ImageView> mImageViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the size check, because it fills both lists.
        isGuidePhotoExists();
        if (guideList.size() > 0) {
            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_guide);
            try {
                // Stores the current version as the shown guide, before the views are built, so a
                // failure in initView still counts the guide as seen.
                SharedPreferencesUtils.getInstance().setShowGuideCode("" + AppUtils.getAppVersion(this));
                initView();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }


    }

    public void isGuidePhotoExists() {
        int i = 1;
        while (true) {
            try {
                // Probes indices 1 to 5 only; any exception stops the search and keeps the pages
                // found so far.
                if (i < 6) {
                    String version = AppUtils.getAppVersion(this);
                    // Version "2.1.0" becomes "2_1_0", so the first name probed is
                    // "guide_2_1_0_1".
                    version = version.replace(".", "_");
                    String photoName = "guide_" + version + "_" + i;
                    int identifier = getResources().getIdentifier(photoName, "drawable", AppUtils.getPackageName(this));

                    // getIdentifier returns 0 for a name with no drawable; found images are
                    // appended in order, so a gap (no _2 but a _3) just makes _3 the second page.
                    if (identifier > 0) {
                        guideList.add(identifier);

                        ImageView imageView = new ImageView(this);
                        Glide.with(GCApplication.getApp())
                                .load(identifier)
                                .asBitmap().into(imageView);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        mImageViewList.add(imageView);
                    } else if (i == 1) {
                        finish();
                    }
                    i++;
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    protected void initView() {
        mViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.vp_guide);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        start_btn = (ImageView) findViewById(R.id.start_btn);

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) start_btn.getLayoutParams();
        int mScreenWidth = XApplication.getScreenWidth();
        int width = mScreenWidth * 2 / 5;
        // The button is two fifths of the screen width and a quarter as tall: on a 1080 px wide
        // screen it is 432 by 108 px.
        int height = width / 4;
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        start_btn.setLayoutParams(mLayoutParams);

        // An optional "guide_enter" drawable replaces the layout's button image only when it
        // exists.
        int resId = getResources().getIdentifier("guide_enter","drawable",AppUtils.getPackageName(this));
        if (resId > 0)
            start_btn.setImageResource(resId);

        initData();

        GuideAdapter adapter = new GuideAdapter();
        mViewPager.setAdapter(adapter);
        // With at most five pages, a limit of 4 keeps every page attached, so the adapter never
        // has to rebuild the single ImageView each page owns.
        mViewPager.setOffscreenPageLimit(4);

        //滑动事件监听
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("state:" + state);
            }

            /**
             * 页面滚动过程中调用
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            /**
             * 页面选中时调用
             */
            @Override
            public void onPageSelected(int position) {
                System.out.println("position:" + position);
                // The enter button shows only on the last page and hides again if the user swipes
                // back.
                if (position == mImageViewList.size() - 1) {
                    start_btn.setVisibility(View.VISIBLE);
                } else {
                    start_btn.setVisibility(View.GONE);
                }

                //设置高亮
                if (llContainer.getChildCount() > 0) {
                    for (int i = 0; i < llContainer.getChildCount(); i++) {
                        ImageView view = (ImageView) llContainer.getChildAt(i);
                        if (position == i) {
                            view.setImageResource(R.drawable.shape_point1);
                        } else {
                            view.setImageResource(R.drawable.shape_point2);
                        }
                    }
                }
            }
        });
    }


    protected void initData() {
        // A single page never fires onPageSelected, so the enter button is shown here instead.
        if (guideList.size() == 1) {
            start_btn.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < guideList.size(); i++) {
                ImageView view = new ImageView(this);//创建小圆点
                // The first dot starts highlighted (shape_point1); the others get shape_point2 and
                // a 20 px left gap.
                view.setImageResource(R.drawable.shape_point1);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (i > 0) {
                    params.leftMargin = 20;
                    view.setImageResource(R.drawable.shape_point2);
                }

                view.setLayoutParams(params);

                llContainer.addView(view);
            }
        }
    }

    /**
     * Empty on purpose: back is swallowed, so only the enter button closes the guide.
     */
    @Override
    public void onBackPressed() {
    }

    class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViewList.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }



        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position rather than creating one; isViewFromObject
            // matches by identity because the same instance is returned as the key.
            ImageView view = mImageViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
