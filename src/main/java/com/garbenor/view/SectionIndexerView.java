/*
 * Splits the view's height into equal slots, one per section key. onDraw writes each key centred
 * in its slot. onTouchEvent maps the finger's y to a slot and reports it only when the slot
 * changes. The prompt view and listener are optional and are checked for null on every use.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar of section keys (letters). Touching it tells the listener the touched
 * section's index and shows its key in the prompt view until the finger lifts.
 */
public class SectionIndexerView extends View {

	private List<String> mSections = new ArrayList<String>();
	private OnSectionListener mListener;
	private TextView mTextViewPrompt;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no section is selected for the current touch. It is reset on lift so that touching
	 * the same section again reports it again.
	 */
	private int mLastIndex = -1;

	public SectionIndexerView(Context context) {
		super(context);
		init(context);
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPaint.setColor(0xFF666666);
		mPaint.setTextSize(SystemUtils.dipToPixel(context, 12));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(List<String> sections) {
		// Copies the list, so later changes to the caller's list do not reach the bar until
		// setSections is called again.
		mSections = new ArrayList<String>(sections);
		invalidate();
	}

	public void setOnSectionListener(OnSectionListener listener) {
		mListener = listener;
	}

	public void setTextViewPrompt(TextView textView) {
		mTextViewPrompt = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSections.isEmpty()) {
			return;
		}
		float itemHeight = (float) getHeight() / mSections.size();
		for (int i = 0; i < mSections.size(); i++) {
			// The baseline sits at the slot's middle plus half the text size, which roughly
			// centres the glyphs vertically in the slot.
			canvas.drawText(mSections.get(i), getWidth() / 2f, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2,
					mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSections.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: height 520 with 26 sections and y 130 gives 6.5, truncated to index 6. A
			// finger above the view, y -30, gives -1, which the clamp raises to 0.
			int index = (int) (event.getY() / getHeight() * mSections.size());
			index = Math.max(0, Math.min(mSections.size() - 1, index));
			// Moving within one slot sends nothing, so the listener and prompt update only on a
			// slot change.
			if (index != mLastIndex) {
				mLastIndex = index;
				if (mTextViewPrompt != null) {
					mTextViewPrompt.setText(mSections.get(index));
					mTextViewPrompt.setVisibility(VISIBLE);
				}
				if (mListener != null) {
					mListener.onSectionSelected(this, index);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastIndex = -1;
			if (mTextViewPrompt != null) {
				mTextViewPrompt.setVisibility(GONE);
			}
			break;
		}
		// Returns true for every event once sections exist, so this view keeps receiving the rest
		// of the gesture up to the lift.
		return true;
	}

	public interface OnSectionListener {

		public void onSectionSelected(SectionIndexerView sectionIndexerView, int sectionIndex);
	}
}
