/*
 * onCreate builds only the layout: a title bar with back, the page counter and the send button,
 * above a full-size ViewPager. A subclass fills photos and current, then calls initListener and
 * bindData; after that, paging updates current and the counter through onPageSelected. send hands
 * the photos on by event, as one list for the moment screen and as one event per photo elsewhere,
 * then sets mNeedFinish and closes the activity.
 */
package com.garbenor.view.sendmorephoto;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentIssueActivity;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through photos full screen with "n/total" in the title bar; a tap on a photo hides or shows
 * the bar. "发送" sends the photos shown to the screen that opened the picker, as the picker does,
 * and closes the picker too (mNeedFinish).
 */
public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener {

	/** Set when the preview sent the photos; the picker closes itself when it sees it. */
	public static boolean mNeedFinish;

	/**
	 * Filled by subclasses before bindData; the pager, the counter and send all read it.
	 */
	protected List<PhotoModel> photos = new ArrayList<PhotoModel>();
	/**
	 * Zero-based index of the page shown; the counter displays it plus one.
	 */
	protected int current;
	/** Whether the page listeners are set already. */
	protected boolean bool;

	private ViewPager mViewPager;
	private LinearLayout mTitleBar;
	private TextView mTextViewPercent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it runs before the layout is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = SystemUtils.dipToPixel(this, 10);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mTitleBar = new LinearLayout(this);
		mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
		mTitleBar.setPadding(padding, padding, padding, padding);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes without sending and leaves mNeedFinish as it was.
				finish();
			}
		});
		mTitleBar.addView(back);
		mTextViewPercent = new TextView(this);
		mTextViewPercent.setGravity(Gravity.CENTER);
		mTextViewPercent.setTextColor(Color.WHITE);
		mTitleBar.addView(mTextViewPercent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		mTitleBar.addView(send);
		root.addView(mTitleBar);
		mViewPager = new ViewPager(this);
		root.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	protected void initListener() {
		// Without this listener, paging would not update current or the counter.
		mViewPager.addOnPageChangeListener(this);
		bool = true;
	}

	/**
	 * Shows the photos from the current one on.
	 */
	protected void bindData() {
		// The adapter is a field set at construction, so it exists before any subclass calls this.
		mViewPager.setAdapter(mPagerAdapter);
		// setCurrentItem comes after setAdapter because the pager needs its pages before it can
		// move to one.
		mViewPager.setCurrentItem(current);
		updatePercent();
	}

	protected void updatePercent() {
		// With current at 2 and 5 photos, this shows "3/5".
		mTextViewPercent.setText((current + 1) + "/" + photos.size());
	}

	private void send() {
		Bundle extras = getIntent().getExtras();
		// The opening screen's class name arrives as an extra; missing extras give null, which
		// takes the per-photo branch.
		String sourceClass = extras == null ? null : extras.getString("sourceclass");
		// With no photos, nothing is sent and the preview stays open.
		if (photos.isEmpty()) {
			return;
		}
		if (MomentIssueActivity.class.getName().equals(sourceClass)) {
			// A new list is passed, so later changes to photos do not reach the event.
			AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE,
					new ArrayList<PhotoModel>(photos));
		} else {
			for (PhotoModel photo : photos) {
				// Passes the original path as both path arguments, plus the source class name.
				AndroidEventManager.getInstance().pushEvent(EventCode.SEND_PHOTO, photo.getOriginalPath(),
						photo.getOriginalPath(), sourceClass);
			}
		}
		mNeedFinish = true;
		finish();
	}

	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the right test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Creates a new PhotoPreview for each page; destroyItem removes it when the pager
			// drops the page.
			PhotoPreview preview = new PhotoPreview(BasePhotoPreviewActivity.this);
			preview.loadImage(photos.get(position));
			preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// GONE rather than INVISIBLE lets the pager take over the bar's space.
					mTitleBar.setVisibility(mTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			container.addView(preview);
			return preview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps current in step with swipes, so the counter and any later reads see the page
		// shown.
		current = position;
		updatePercent();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
