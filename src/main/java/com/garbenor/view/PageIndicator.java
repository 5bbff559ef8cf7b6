/*
 * Draws the dots in onDraw from mPageCount and mPageCurrent alone, so each setter stores its value
 * and calls invalidate. setPageCount also calls requestLayout, because onMeasure sizes the view
 * from the count. The registered LineLengthChange listener, if there is one, hears about every
 * count change before the new layout runs.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.SystemUtils;

/**
 * A centred row of dots, one a page, the current one in the select colour. Each dot is 6 dp wide
 * with 6 dp between dots; a listener is told the row's length and the page count.
 */
public class PageIndicator extends View {

	/**
	 * Dot diameter and gap in dp, converted through SystemUtils.dipToPixel wherever pixels are
	 * needed. Each dot takes a slot twice this size.
	 */
	private static final int DOT_DP = 6;

	private int mPageCount;
	private int mPageCurrent;
	private int mSelectColor = 0xFF999999;
	private int mNormalColor = 0xFFEAEAEA;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineLengthChange mLineLengthChange;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectColor(int color) {
		mSelectColor = color;
		invalidate();
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
		invalidate();
	}

	/**
	 * @param startPagerPosition the pager position of the first dot's page, or -1 when unchanged
	 */
	public void setPageCount(int count, int startPagerPosition) {
		mPageCount = count;
		// Keeps the current page inside a shrunk range: with count 3 and current 4, the first dot
		// becomes selected. A count of 0 also resets to 0, and then nothing is drawn.
		if (mPageCurrent >= count) {
			mPageCurrent = 0;
		}
		if (mLineLengthChange != null) {
			// The length goes out as count * DOT_DP * 2 without dipToPixel, so 5 pages give 60.
			// The second call passes the dot size through dipToPixel instead.
			mLineLengthChange.onChangeLineLength(count * DOT_DP * 2);
			mLineLengthChange.onChangePagerCount(count, SystemUtils.dipToPixel(getContext(), DOT_DP), startPagerPosition);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Not checked against the count: a page outside 0 to count-1 leaves every dot in the normal
	 * colour.
	 */
	public void setPageCurrent(int page) {
		mPageCurrent = page;
		invalidate();
	}

	public void onChangeLineLengthListener(LineLengthChange listener) {
		mLineLengthChange = listener;
	}

	public void removeChangeListener() {
		mLineLengthChange = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dot = SystemUtils.dipToPixel(getContext(), DOT_DP);
		// Asks for a full slot per dot, including the gap after the last one; resolveSize then
		// applies the parent's constraint.
		int width = resolveSize(mPageCount * dot * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(dot + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int dot = SystemUtils.dipToPixel(getContext(), DOT_DP);
		float radius = dot / 2f;
		// Subtracting the row width and adding one dot drops the trailing gap, which centres the
		// row. Example: 5 dots of 18 px in a 180 px view give left 9, the first centre at 18, and
		// the last dot ending at 171, leaving 9 px on each side.
		float left = (getWidth() - mPageCount * dot * 2 + dot) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mPageCount; i++) {
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(left + i * dot * 2 + radius, cy, radius, mPaint);
		}
	}

	public interface LineLengthChange {

		public void onChangeLineLength(int length);

		public void onChangePagerCount(int pagerCount, int lenght, int startPagerPosition);
	}
}
