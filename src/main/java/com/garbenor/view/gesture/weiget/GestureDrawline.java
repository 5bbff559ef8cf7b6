/*
 * Touch events add each grid point the finger enters to mSelected, once and in order, and onDraw
 * joins their centers; while drawing is on, it also draws a trailing segment to the finger. On
 * ACTION_UP with at least one point, drawing is switched off and the point numbers are joined into
 * the code. The callback always gets the code, and only in verify mode is the code compared with
 * the password. Drawing stays off after a gesture until clearDrawlineState runs, so the owner must
 * call it to take another gesture.
 */
package com.garbenor.view.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.view.gesture.constant.PointState;
import com.garbenor.view.gesture.entity.GesturePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the line through the touched points of the gesture grid. When the finger lifts, the points'
 * numbers form the code: it goes to onGestureCodeInput and, when verifying, is compared with the
 * password (checkedSuccess / checkedFail; a wrong path turns red).
 */
public class GestureDrawline extends View {

	private static final int COLOR_LINE = 0xFF3D7BC4;
	private static final int COLOR_ERROR = 0xFFFF3153;

	/**
	 * Grid points supplied by the owner; findPoint searches them in list order and returns the
	 * first match.
	 */
	private List<GesturePoint> mPoints;
	/**
	 * Points in the order touched; each appears once, so the code never repeats a number.
	 */
	private List<GesturePoint> mSelected = new ArrayList<GesturePoint>();
	private boolean mIsVerify;
	private String mPassWord;
	private GestureCallBack mCallBack;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Last finger position, the end of the trailing segment drawn from the last selected point.
	 */
	private int mMoveX;
	private int mMoveY;
	/**
	 * Turned off by a finished gesture and by clearDrawlineState; while it is off, touches are
	 * consumed but ignored.
	 */
	private boolean mIsDrawEnable = true;
	/**
	 * Set by a failed check; it switches the line to the error color until the state is cleared.
	 */
	private boolean mIsError;
	/**
	 * Uses the main looper so the delayed reset runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		mPoints = list;
		mIsVerify = isVerify;
		mPassWord = passWord;
		mCallBack = callBack;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsDrawEnable) {
			// Still returns true so the touch stream is consumed and does not reach views below.
			return true;
		}
		mMoveX = (int) event.getX();
		mMoveY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			GesturePoint point = findPoint(mMoveX, mMoveY);
			// A point already in the path is skipped, so going back over it does not add it again;
			// a move over empty space only redraws the trailing segment.
			if (point != null && !mSelected.contains(point)) {
				point.setPointState(PointState.SELECTED);
				mSelected.add(point);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A lift with no point touched does nothing and leaves drawing on, so a stray tap is
			// not reported.
			if (mSelected.isEmpty()) {
				break;
			}
			mIsDrawEnable = false;
			StringBuilder code = new StringBuilder();
			// Points 1, 5 and 9, touched in that order, give the code "159".
			for (GesturePoint p : mSelected) {
				code.append(p.getNum());
			}
			GesturePoint last = mSelected.get(mSelected.size() - 1);
			mMoveX = last.getCenterX();
			mMoveY = last.getCenterY();
			invalidate();
			mCallBack.onGestureCodeInput(code.toString());
			if (mIsVerify) {
				// In verify mode the whole code, including its order, must equal the password
				// string.
				if (code.toString().equals(mPassWord)) {
					mCallBack.checkedSuccess();
				} else {
					mIsError = true;
					// All path points turn to the error picture, and the line redraws in the error
					// color.
					for (GesturePoint p : mSelected) {
						p.setPointState(PointState.ERROR);
					}
					invalidate();
					mCallBack.checkedFail();
				}
			}
			break;
		}
		return true;
	}

	private GesturePoint findPoint(int x, int y) {
		for (GesturePoint point : mPoints) {
			if (point.contains(x, y)) {
				return point;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mIsError ? COLOR_ERROR : COLOR_LINE);
		// Segments join consecutive points, so n points give n - 1 lines.
		for (int i = 1; i < mSelected.size(); i++) {
			GesturePoint a = mSelected.get(i - 1);
			GesturePoint b = mSelected.get(i);
			canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), mPaint);
		}
		// The trailing segment is drawn only while drawing is on, so it disappears once the
		// gesture ends.
		if (!mSelected.isEmpty() && mIsDrawEnable) {
			GesturePoint last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(last.getCenterX(), last.getCenterY(), mMoveX, mMoveY, mPaint);
		}
	}

	/**
	 * Clears the drawn path after delayTime ms; until then no new gesture is taken.
	 */
	public void clearDrawlineState(long delayTime) {
		// Turned off at once so that no touch starts a gesture before the delayed reset runs.
		mIsDrawEnable = false;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (GesturePoint p : mSelected) {
					p.setPointState(PointState.NORMAL);
				}
				mSelected.clear();
				mIsError = false;
				mIsDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	public interface GestureCallBack {

		public void onGestureCodeInput(String inputCode);

		public void checkedSuccess();

		public void checkedFail();
	}
}
