/*
 * Draws whiteboard strokes into an offscreen bitmap that onDraw copies to the screen, both from
 * local touches and from point arrays passed to the private setPathPoints, setPointerPoints and
 * setPointerPoint methods. handlePaint routes each MotionEvent by the current tool: eraser touches
 * only go out through sendPoints, while other touches extend a smoothed Path per key in
 * pathDataMap, are drawn onto mCanvas and are also passed through sendPoints to TouchEventHandler.
 * Received points are divided by tailScale, and sent points are multiplied by it in annotation
 * mode, so points map between the remote board width and this view's width. setCanvasSize or
 * reSize must run first to create the bitmap and canvas; until then strokes only build paths and
 * nothing is drawn into a bitmap. A laser pointer circle kept under key -2 is drawn over the
 * strokes, and an optional Movie is animated underneath them.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WhiteboardBaseView extends ImageView {
    private static final String TAG = "WhiteboardBaseView";
    private static final String TAG_PRINT = "WBPrint";
    /**
     * Zero means every new point, even one equal to the last, passes the distance checks below and
     * adds a quadratic segment.
     */
    private static final float TOUCH_TOLERANCE = 0f;
    private Size boardSize;
    /**
     * Offscreen ARGB_4444 bitmap that holds the drawn strokes; reSize and setCanvasSize recreate
     * it, and onDraw copies it to the view at the top-left corner.
     */
    private Bitmap mBitmap;
    /**
     * Size of the drawing bitmap in view pixels; the pointer tool only follows moves that stay
     * within it.
     */
    private int canvasRight;
    private int canvasBottom;
    /**
     * Shared paint for strokes, dots and the pointer circle; drawing steps call setPaintStyle
     * before use because onDraw may leave it in FILL mode for the pointer.
     */
    private Paint mPaint;
    /**
     * Only created when isDebug is true; it paints the color number next to a stroke's first
     * point.
     */
    private Paint mColorPaint;
    private boolean isDebug = false;
    private int fontSize = 18;
    private int xOffset = 30;
    private int yOffset = -30;
    private int defaultColor = Color.BLACK;
    private int defaultStrokeWidth = 1;
    private Path pointerPath;
    /**
     * Canvas bound to mBitmap; it stays null until the first reSize or setCanvasSize, so every
     * drawing step checks it first.
     */
    private Canvas mCanvas;
    private StringBuilder pointBuilder;
    private int pointCount;
    private WhiteboardBaseView.WhiteboardCallback mWhiteboardCallback;
    private Movie movie;
    private long movieStart;
    private int currentAnimationTime;
    /**
     * Tool type codes compared with currentToolType; the pointer tool uses key -2 in pathDataMap
     * and the eraser draws nothing locally.
     */
    private final static int NONE = 0;
    private final static int GRAFFITI = 5;
    private final static int POINTER = 6;
    private final static int ERASER = 9;
    private final static int TAIL = 10;
    /**
     * Keys are touch pointer ids for local strokes, -1 for the stroke from setPathPoints, -2 for
     * the laser pointer and -3 for strokes passed to setPointerPoints and setPointerPoint.
     */
    private Map<Integer, PathData> pathDataMap = new HashMap<>(); //支持多指

    /**
     * One stroke in progress: its Path plus the last raw point, which becomes the control point of
     * the next quadratic segment so the curve runs through the midpoints between samples.
     */
    private class PathData {
        private Path mPath;
        private float primaryX;
        private float primaryY;

        private PathData(Path mPath, float primaryX, float primaryY) {
            this.mPath = mPath;
            this.primaryX = primaryX;
            this.primaryY = primaryY;
        }

        private float getPrimaryX() {
            return primaryX;
        }

        private float getPrimaryY() {
            return primaryY;
        }

        private Path getmPath() {
            return mPath;
        }

        private void setPrimaryX(float primaryX) {
            this.primaryX = primaryX;
        }

        private void setPrimaryY(float primaryY) {
            this.primaryY = primaryY;
        }

        private void setmPath(Path mPath) {
            this.mPath = mPath;
        }
    }

    /**
     * Removing key -2 is what stops onDraw from drawing the pointer circle; the invalidate applies
     * that on the next frame.
     */
    private void deletePointer() {
        isPointer = false;
        if (null != pathDataMap) {
            pathDataMap.remove(-2);
        }
        invalidate();
    }

    /**
     * Erasing is done only by the receiver: the single point goes to sendPoints with the given
     * action code (handlePaint uses 0 for down, 2 for move, 1 for up) and nothing is drawn here.
     */
    private void doErase(int type, float x, float y) {
        float[] points_x = new float[]{x};
        float[] points_y = new float[]{y};
        sendPoints(type, 1, points_x, points_y, 0, null, null);
    }

    /**
     * Display density, e.g. 2.0 on a screen of twice the baseline density; falls back to 1 when
     * there is no context.
     */
    private float getDeviceScale() {
        float density = 1;
        Context context = getContext();
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    private String getFormatPoint(float x, float y) {
        // For example, 12.5 formats as "12.50000", eight characters, and gets two leading spaces.
        String px = String.format("%4.5f", x);
        String py = String.format("%4.5f", y);
        // Each number is left-padded with spaces to ten characters so that logged columns line up.
        // A value that is already ten characters or wider is left as it is.
        while (px.length() < 10) {
            px = " " + px;
        }
        while (py.length() < 10) {
            py = " " + py;
        }

        return px + ',' + py;
    }


    /**
     * Listener for bitmap size changes, reported in pixels by reSize and setCanvasSize, and for
     * document changes passed through notifyDocumentChanged.
     */
    public interface WhiteboardCallback {
        void onDocumentChanged(String remove);

        void onCanvasSizeChanged(int canvasRight, int canvasBottom);
    }

    public WhiteboardBaseView(Context context) {
        super(context);
        init();
    }

    public WhiteboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteboardBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Round joins and caps make single points and sharp turns render smoothly; every constructor
     * calls this, so mPaint and pointerPath exist before any touch arrives.
     */
    private void init() {
        Log.i(TAG, "init WhiteboardBaseView");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//;反锯齿
        mPaint.setDither(true);//设置防抖动
        mPaint.setColor(defaultColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(defaultStrokeWidth);
        pointerPath = new Path();
        if (isDebug) {
            mColorPaint = new Paint();
            mColorPaint.setAntiAlias(true);//;反锯齿
            mColorPaint.setTextSize(fontSize);
            mColorPaint.setColor(Color.WHITE);
        }
    }

    private void notifyDocumentChanged(String v) {
        if (getWhiteboardCallback() != null) {
            getWhiteboardCallback().onDocumentChanged(v);
        }
    }

    /**
     * Rewinds the id's existing Path, or a new one, to the down point and replaces its map entry;
     * the pointer tool always reuses pointerPath. When a touch has set responseActionDown, a dot
     * is drawn at once so a tap leaves a mark, and the point is then sent as action 0.
     */
    private void onTouchDown(int id, float x, float y) {
        Log.d(TAG, "onTouchDown id=" + id + " (" + x + ", " + y + ")");
        Path path;
        if (currentToolType == POINTER) {
            path = pointerPath;
        } else {
            if (pathDataMap.containsKey(id)) {
                path = pathDataMap.get(id).getmPath();
            } else {
                path = new Path();
            }
        }
        path.rewind();
        path.moveTo(x, y);
        PathData pathData = new PathData(path, x, y);
        pathDataMap.put(id, pathData);
        if (responseActionDown) {
            setPaintStyle(currentSelfColor, currentSelfLineWidth, Paint.Style.STROKE);
            if (mCanvas != null) {
                mCanvas.drawPoint(x, y, mPaint);
            }
        }
        if (isDebug && mCanvas != null) { //debug
            mCanvas.drawText("" + currentSelfColor, x + xOffset, y + yOffset, mColorPaint);
        }
        sendPoints(0, 1, new float[]{x}, new float[]{y}, 0, null, null);
    }

    /**
     * Extends each tracked stroke whose key is a pointer id present in this event; keys not found
     * give index -1 and are skipped. Example: last point (10,10) and new point (20,30) add a curve
     * with control (10,10) ending at (15,20). The whole path is redrawn on mCanvas and the point
     * is sent as action 2.
     */
    private void onTouchMove(MotionEvent event) {
        for (int id : pathDataMap.keySet()) {
            int pointerIndex = event.findPointerIndex(id);
            PathData pathData = pathDataMap.get(id);
            if (pointerIndex == -1) {
                continue;
            }
            float x0 = pathData.getPrimaryX();
            float y0 = pathData.getPrimaryY();
            float x1 = event.getX(pointerIndex);
            float y1 = event.getY(pointerIndex);
            float dx = Math.abs(x1 - x0);
            float dy = Math.abs(y1 - y0);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                pathData.getmPath().quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
                pathData.setPrimaryX(x1);
                pathData.setPrimaryY(y1);
            }
            setPaintStyle(currentSelfColor, currentSelfLineWidth, Paint.Style.STROKE);
            if (mCanvas != null) {
                mCanvas.drawPath(pathData.getmPath(), mPaint);
            }

            Log.v(TAG, "x ,y : " + x1 + " ," + y1);

            sendPoints(2, 1, new float[]{x1}, new float[]{y1}, 0, null, null);
        }
    }

    /**
     * Only reports the lift as action 1; the stroke's Path stays in pathDataMap until a later down
     * for the same id rewinds it.
     */
    private void onTouchUp(int id, float x, float y) {
        Log.d(TAG, "onTouchUp id=" + id + " (" + x + ", " + y + ")");
        sendPoints(1, 1, new float[]{x}, new float[]{y}, 0, null, null);
    }

    /**
     * Exceptions from the base draw are caught and logged with the background bitmap and its
     * recycled state, which is reported as true also when there is no bitmap.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Bitmap bitmap = null;
            Drawable drawable = getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            GNetTangLogger.info(String.format(Locale.CHINESE, "draw exception:%s bitmap=%s recycled=%s",
                    e.getMessage(), String.valueOf(bitmap),
                    bitmap != null && !bitmap.isRecycled() ? "false" : "true"));
        }
    }

    /**
     * Draws in layers: the movie frame scaled to fill the view, then the stroke bitmap, then the
     * filled pointer circle, and last ImageView's own drawable through super.onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (null != movie) {
            long now = SystemClock.uptimeMillis();
            // The animation clock starts at the first frame drawn after a movie is set.
            if (0 == movieStart) {
                movieStart = now;
            }
            int dur = movie.duration();
            // A movie reporting zero length is looped over 2000 ms; e.g. 4500 ms after start with
            // length 2000 gives frame time 500.
            if (0 == dur) {
                dur = 2000;
            }
            currentAnimationTime = (int) ((now - movieStart) % dur);
            movie.setTime(currentAnimationTime);
            canvas.save();
            // Each axis is scaled separately so the movie fills the view, e.g. a 200x100 movie in
            // a 400x400 view is scaled by 2 across and 4 down.
            canvas.scale(getWidth() / (movie.width() * 1.0F), getHeight() / (movie.height() * 1.0F));
            movie.draw(canvas, 0, 0);
            canvas.restore();
        }
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            // The pointer circle is drawn only while key -2 exists; onTouchDown in pointer mode
            // and setPointerPoint add it, deletePointer removes it.
            if (pathDataMap.containsKey(-2)) {
                //绘制激光
                setPaintStyle(Color.parseColor(pointerColor), 1, Paint.Style.FILL);
                canvas.drawPath(pointerPath, mPaint);
            }
        } else {
            Log.i(TAG, "mBitmap == null");
        }
        if (null != movie) {
            // Requests another frame whenever a movie is set, so it keeps animating;
            // postInvalidateOnAnimation is only available from Jelly Bean on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
        // ImageView draws its drawable here, over the strokes; failures are logged the same way as
        // in draw.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Bitmap bitmap = null;
            Drawable drawable = getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            GNetTangLogger.info(String.format(Locale.CHINESE, "onDraw exception:%s bitmap=%s recycled=%s",
                    e.getMessage(), String.valueOf(bitmap),
                    bitmap != null && !bitmap.isRecycled() ? "false" : "true"));
        }
    }

    private void printReceivedPoints(float x, float y, boolean isFirstPoint) {
        Log.d("PointsReceived", getFormatPoint(x, y) + " " + (isFirstPoint ? "第一个点" : ""));
    }

    /**
     * Compares the unmasked action, so events such as a second finger going down or up land in the
     * last branch.
     */
    private void printSendingPoints(MotionEvent event) {
        String tag;
        Object message;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e("PointsSend down", getFormatPoint(event.getX(), event.getY()) + "  PointerId=" + event.getPointerId(event.getActionIndex()));
            return;
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            tag = "PointsSend move";
            message = getFormatPoint(event.getX(), event.getY()) + "  PointerId=" + event.getPointerId(event.getActionIndex());
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            tag = "PointsSend up";
            message = getFormatPoint(event.getX(), event.getY()) + "  PointerId=" + event.getPointerId(event.getActionIndex());
        } else {
            tag = "PointsSend ????";
            message = getFormatPoint(event.getX(), event.getY());
        }
        Log.d(tag, String.valueOf(message));
    }

    public final void print() {
        Log.d(TAG_PRINT, String.format(Locale.CHINESE, "canvasRight=%d canvasBottom=%d tailScale=%f " +
                        "mBitmap[%d-%d]\n" +
                        "background=%s src=%s scaleType=%s",
                canvasRight, canvasBottom, tailScale,
                mBitmap != null ? mBitmap.getWidth() : 0,
                mBitmap != null ? mBitmap.getHeight() : 0,
                String.valueOf(getBackground()),
                String.valueOf(getDrawable()),
                String.valueOf(getScaleType())
        ));
    }

    /**
     * Creates a fresh bitmap of exactly the given size and rebinds mCanvas, which drops all drawn
     * strokes. tailScale becomes remote width over new width, e.g. 1920 / 960 = 2, and is kept
     * when either is zero. The own line width is 6 times the density truncated to an int, so
     * density 2.75 gives 12. The callback fires only when the bitmap was created.
     */
    public void reSize(int newWidth, int newHeight) {
        if (whiteboardOtherWidth != 0 && newWidth != 0) {
            tailScale = (float) whiteboardOtherWidth / newWidth;
        }
        GNetTangLogger.info("WhiteboardBaseView reSize newWidth=" + newWidth + " newHeight=" + newHeight + " otherWidth=" + whiteboardOtherWidth + " tailScale=" + tailScale);
        Log.e(TAG, "WhiteboardBaseView reSize newWidth=" + newWidth + " newHeight=" + newHeight + " otherWidth=" + whiteboardOtherWidth + " tailScale=" + tailScale);
        float deviceScale = getDeviceScale();
        currentSelfLineWidth = 6 * (int) deviceScale;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        canvasRight = newWidth;
        canvasBottom = newHeight;
        try {
            mBitmap = Bitmap.createBitmap(canvasRight, canvasBottom, Bitmap.Config.ARGB_4444);
            if (getWhiteboardCallback() != null) {
                getWhiteboardCallback().onCanvasSizeChanged(canvasRight, canvasBottom);
            }
        } catch (Exception e) {
            GNetTangLogger.error("reSize createBitmap error " + e.getMessage());
        }
        // The canvas object is reused across resizes and only rebound; if bitmap creation failed
        // it is bound to null.
        if (mCanvas == null)
            mCanvas = new Canvas();

        mCanvas.setBitmap(mBitmap);
    }

    /**
     * Frees the bitmap pixels and drops the canvas, pointer path and paint references, then the
     * view's drawing cache.
     */
    public void recycle() {
        Log.i(TAG, "recycle all");
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mCanvas != null) {
            mCanvas = null;
        }
        if (pointerPath != null) {
            pointerPath = null;
        }
        if (mPaint != null) {
            mPaint = null;
        }
        destroyDrawingCache();
    }

    /**
     * Draws a whole received stroke at once under key -1, replacing any earlier one there. Points
     * are converted in place by dividing by tailScale, e.g. x 600 at scale 2 becomes 300. xs needs
     * at least one point and ys at least as many as xs. The cumulative path is drawn after each
     * segment; the last point only ends the final midpoint, and a single point draws nothing.
     */
    private void setPathPoints(float[] xs, float[] ys, int lineWidth, int lineColor) {
        GNetTangLogger.info("setPathPoints V([F[FII)");
        Log.i(TAG, "WhiteboardBaseView setPathPoints  V([F[FII) " + mBitmap + " " + (mBitmap != null ? mBitmap.getWidth() : 0) + " " + (mBitmap != null ? mBitmap.getHeight() : 0) + " " + xs[0] + " " + ys[0] + " " + tailScale);
        for (int i = 0; i < xs.length; i++) {
            xs[i] = xs[i] / tailScale;
            ys[i] = ys[i] / tailScale;
        }
        isPointer = false;
        setPaintStyle(lineColor, lineWidth, Paint.Style.STROKE);
        Path path;
        if (pathDataMap.containsKey(-1)) {
            path = pathDataMap.get(-1).getmPath();
        } else {
            path = new Path();
        }
        path.rewind();
        path.moveTo(xs[0], ys[0]);
        PathData pathData = new PathData(path, xs[0], ys[0]);
        pathDataMap.put(-1, pathData);
        for (int i = 0; i < xs.length - 1; ++i) {
            float dx = Math.abs(xs[i + 1] - xs[i]);
            float dy = Math.abs(ys[i + 1] - ys[i]);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(xs[i], ys[i], (xs[i + 1] + xs[i]) / 2, (ys[i + 1] + ys[i]) / 2);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
            if (mCanvas != null) {
                mCanvas.drawPath(path, mPaint);
            }
        }
        invalidate();
    }

    /**
     * Decides how handlePaint treats later touches; choosing the pointer tool also sets isPointer.
     */
    private void setToolType(int type) {
        GNetTangLogger.info("WhiteboardBaseView setToolType " + type);
        currentToolType = type;
        isPointer = (currentToolType == POINTER);
    }

    /**
     * Extends the received stroke under key -3 with a batch. A batch flagged isStart, or any batch
     * while needResetFirstPoint is set, restarts the path at its first point; with isStart that
     * point is skipped in the loop since it already starts the path. Width is divided by tailScale
     * only above 1: width 8 at scale 2 draws 4, at scale 0.5 stays 8. An empty batch does nothing.
     */
    private void setPointerPoints(float[] xs, float[] ys, int count, boolean isStart, int lineColor, float lineWidth) {
        GNetTangLogger.info("setPathPoints V([F[FIZIF) type=" + count);
        Log.d(TAG, "setPointerPoints V([F[FIZIF)");

        if (xs.length > 0) {
            for (int i = 0; i < xs.length; i++) {
                // Logs the raw received coordinates before they are scaled.
                printReceivedPoints(xs[i], ys[i], isStart);

                xs[i] = xs[i] / tailScale;
                ys[i] = ys[i] / tailScale;
            }

            Log.i(TAG, "isFirstPoint : " + isStart);
            isPointer = false;

            setPaintStyle(lineColor, (int) (lineWidth / (tailScale < 1 ? 1 : tailScale)), Paint.Style.STROKE);
            Path path = null;
            if (isStart || needResetFirstPoint) {
                needResetFirstPoint = false;

                if (pathDataMap.containsKey(-3)) {
                    path = pathDataMap.get(-3).getmPath();
                } else {
                    path = new Path();
                }
                path.rewind();
                path.moveTo(xs[0], ys[0]);
                PathData pathData = new PathData(path, xs[0], ys[0]);
                pathDataMap.put(-3, pathData);
                if (isDebug && null != mCanvas) { //debug
                    mCanvas.drawText("" + lineColor, xs[0] + xOffset, ys[0] + yOffset, mColorPaint);
                }
            }

            PathData pathData = pathDataMap.get(-3);
            for (int i = 0; i < xs.length; ++i) {
                if (isStart == true && i == 0) {
                    continue;
                }

                float x0 = pathData.getPrimaryX();
                float y0 = pathData.getPrimaryY();
                float x = xs[i];
                float y = ys[i];
                float dx = Math.abs(x - x0);
                float dy = Math.abs(y - y0);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    pathData.getmPath().quadTo(x0, y0, (x + x0) / 2, (y + y0) / 2);
                    pathData.setPrimaryX(x);
                    pathData.setPrimaryY(y);
                }
            }
            if (mCanvas != null) {
                mCanvas.drawPath(pathData.getmPath(), mPaint);
            }
            invalidate();
        }
    }

    /**
     * Draws a batch as a complete stroke: the -3 path is always restarted at the first point,
     * which then adds a zero-length first segment, and later points extend it as in the other
     * overload.
     */
    private void setPointerPoints(float[] xs, float[] ys, int count, int lineColor, float lineWidth) {
        GNetTangLogger.info("setPathPoints V([F[FIIF) type=" + count);
        Log.d(TAG, "setPointerPoints V([F[FIIF)");
        if (xs.length > 0) {

            Log.v(TAG, "later in meeting call setPointerPoints.");
            isPointer = false;
            setPaintStyle(lineColor, (int) (lineWidth / (tailScale < 1 ? 1 : tailScale)), Paint.Style.STROKE);

            for (int i = 0; i < xs.length; i++) {
                xs[i] = xs[i] / tailScale;
                ys[i] = ys[i] / tailScale;
                Log.v(TAG, "setPointerPoints.   x, y = " + xs[i] + ", " + ys[i] + ", tailScale : " + tailScale);
            }

            Path path = null;
            if (pathDataMap.containsKey(-3)) {
                path = pathDataMap.get(-3).getmPath();
            } else {
                path = new Path();
            }
            path.rewind();
            path.moveTo(xs[0], ys[0]);
            PathData pathData = new PathData(path, xs[0], ys[0]);
            pathDataMap.put(-3, pathData);

            for (int i = 0; i < xs.length; ++i) {
                float x0 = pathData.getPrimaryX();
                float y0 = pathData.getPrimaryY();
                float x = xs[i];
                float y = ys[i];
                float dx = Math.abs(x - x0);
                float dy = Math.abs(y - y0);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    pathData.getmPath().quadTo(x0, y0, (x + x0) / 2, (y + y0) / 2);
                    pathData.setPrimaryX(x);
                    pathData.setPrimaryY(y);
                }
            }
            if (mCanvas != null) {
                mCanvas.drawPath(pathData.getmPath(), mPaint);
            }
            invalidate();

        }
    }

    /**
     * Tool set through setToolType; NONE and any other value behave like a pen in handlePaint,
     * since only ERASER and POINTER are handled separately.
     */
    private int currentToolType = NONE;
    /**
     * Color and width for local strokes; setTailColor and reSize derive the width from the
     * density.
     */
    private int currentSelfColor = Color.BLACK;
    private int currentSelfLineWidth = 1;
    /**
     * Pointer circle color, parsed on every frame that draws the pointer.
     */
    private String pointerColor = "#F11A02";
    private float pointerRadius = 11f;
    private boolean isPointer = false;

    private void setPaintColor(int paintColor) {
        currentSelfColor = paintColor;
    }

    private void setPaintStrokeWidth(int paintStrokeWidth) {
        currentSelfLineWidth = paintStrokeWidth;
    }

    /**
     * Changes the shared mPaint, so the last call holds for every later draw that does not set it
     * again.
     */
    private void setPaintStyle(int paintColor, int paintStrokeWidth, Paint.Style style) {
        mPaint.setStyle(style);
        mPaint.setColor(paintColor);
        mPaint.setStrokeWidth(paintStrokeWidth);
    }

    /**
     * Handles one received point, first divided by tailScale. For types other than POINTER it
     * works on key -3: a first point restarts the path without drawing, a later one adds a
     * midpoint segment and redraws the path, and needs an earlier first point to have created the
     * entry. For POINTER, onTouchDown(-2) also sends the point as action 0, then pointerPath
     * becomes a circle of pointerRadius there.
     */
    private void setPointerPoint(float x, float y, int type, boolean isFirstPoint, int lineColor, float lineWidth) {
        GNetTangLogger.info("setPathPoints V(FFIZIF)");
        x = x / tailScale;
        y = y / tailScale;
        Log.v(TAG, "setPointerPoint.   x, y = " + x + ", " + y + ", tailScale : " + tailScale);
        if (type != POINTER) {
            Log.i(TAG, "isFirstPoint : " + isFirstPoint);
            isPointer = false;
            setPaintStyle(lineColor, (int) (lineWidth / (tailScale < 1 ? 1 : tailScale)), Paint.Style.STROKE);
            Path path = null;
            if (isFirstPoint) {
                if (pathDataMap.containsKey(-3)) {
                    path = pathDataMap.get(-3).getmPath();
                } else {
                    path = new Path();
                }
                path.rewind();
                path.moveTo(x, y);
                PathData pathData = new PathData(path, x, y);
                pathDataMap.put(-3, pathData);
            } else {
                PathData pathData = pathDataMap.get(-3);
                float x0 = pathData.getPrimaryX();
                float y0 = pathData.getPrimaryY();
                float dx = Math.abs(x - x0);
                float dy = Math.abs(y - y0);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    pathData.getmPath().quadTo(x0, y0, (x + x0) / 2, (y + y0) / 2);
                    pathData.setPrimaryX(x);
                    pathData.setPrimaryY(y);
                }
                if (mCanvas != null) {
                    mCanvas.drawPath(pathData.getmPath(), mPaint);
                }
            }
        } else {
            isPointer = true;
            onTouchDown(-2, x, y);
            pointerPath.rewind();
            pointerPath.moveTo(x, y);
            PathData pathData = new PathData(pointerPath, x, y);
            pathDataMap.put(-2, pathData);
            pointerPath.addCircle(x, y, pointerRadius, Path.Direction.CW);
        }
        invalidate();
    }

    /**
     * Empties every tracked path, the pointer circle included, and wipes the bitmap to transparent
     * with CLEAR mode; the map entries remain, so onDraw still draws the now empty pointer path
     * while key -2 exists.
     */
    public void clear() {
        Log.i(TAG, "WhiteboardBaseView call clear " + this.hashCode());
        GNetTangLogger.info("WhiteboardBaseView clear " + this.hashCode());
        if (pathDataMap != null) {
            for (PathData pathData : pathDataMap.values()) {
                pathData.getmPath().rewind();
            }
        }
        if (mCanvas != null && mBitmap != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            GNetTangLogger.info("WhiteboardBaseView clear but mCanvas is null.");
            Log.d(TAG, "in clear. mCanvas == null");
        }
        invalidate();
    }

    /**
     * A movie switches the view to a software layer and saves the previous layer type in
     * sdk_int_level; passing null restores the saved type, or does nothing if none was saved (-1).
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        int layerType;
        if (null == this.movie) {
            if (-1 == this.sdk_int_level) {
                return;
            }
            layerType = this.sdk_int_level;
        } else {
            this.sdk_int_level = getLayerType();
            layerType = View.LAYER_TYPE_SOFTWARE;
        }
        setLayerType(layerType, null);
    }

    public WhiteboardBaseView.WhiteboardCallback getWhiteboardCallback() {
        return mWhiteboardCallback;
    }

    public void setWhiteboardCallback(WhiteboardBaseView.WhiteboardCallback whiteboardCallback) {
        this.mWhiteboardCallback = whiteboardCallback;
    }

    /**
     * Only the first finger starts drawing: ACTION_DOWN sets responseActionDown and ACTION_UP
     * clears it, moves and ups without a preceding down are ignored, and secondary finger downs
     * and ups are dropped. Eraser touches send the primary pointer's position.
     */
    public void handlePaint(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        int pointerIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                responseActionDown = true;
                if (currentToolType == ERASER) {
                    Log.e(TAG, "down. x : " + event.getX() + ", y : " + event.getY());
                    doErase(0, event.getX(), event.getY());
                } else {
                    // The pointer tool keeps its path under key -2 so onDraw draws it; otherwise
                    // the finger's pointer id is the key.
                    int id = currentToolType == POINTER ? -2 : event.getPointerId(pointerIndex);
                    onTouchDown(id, event.getX(pointerIndex), event.getY(pointerIndex));
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                printSendingPoints(event);

                if (!responseActionDown) {
                    break;
                }
                if (currentToolType == ERASER) {
                    Log.e(TAG, "move. x : " + event.getX() + ", y : " + event.getY());
                    doErase(2, event.getX(), event.getY());
                    break;
                }
                if (currentToolType == POINTER) {
                    // The circle follows the finger only inside the bitmap area, e.g. with a
                    // 1080x607 canvas a move at y 700 neither moves the circle nor sends a point.
                    if (canvasRight >= event.getX() && canvasBottom >= event.getY()) {
                        pointerPath.rewind();
                        pointerPath.addCircle(event.getX(), event.getY(), pointerRadius, Path.Direction.CW);
                        isPointer = true;
                        float[] points_x = new float[]{event.getX()};
                        float[] points_y = new float[]{event.getY()};
                        sendPoints(2, 1, points_x, points_y, 0, null, null);
                    }
                } else {
                    isPointer = false;
                    onTouchMove(event);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                printSendingPoints(event);

                if (!responseActionDown) {

                } else if (currentToolType == ERASER) {
                    Log.e(TAG, "up. x : " + event.getX() + ", y : " + event.getY());
                    doErase(1, event.getX(), event.getY());
                } else {
                    onTouchUp(event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
                }

                // Cleared on every up, so moves after it are ignored until the next down.
                responseActionDown = false;

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                GNetTangLogger.info("handlePaint unknown MotionEvent action " + action);
                Log.e(TAG, "unknown MotionEvent action " + action);
                break;
        }
    }

    /**
     * Passes points to TouchEventHandler, only while it reports this view as existing. In video or
     * whiteboard annotation mode the arrays are scaled in place from view to remote units, e.g. x
     * 300 at scale 2 is sent as 600; every caller passes freshly created arrays, so the change is
     * not seen elsewhere.
     */
    private void sendPoints(int action, int count, float[] points_x, float[] points_y, int color, @Nullable float[] points_z, @Nullable float[] points_f) {
        if (isVideoAnnotation || isWhiteboardAnnotation) {
            for (int i = 0; i < points_x.length; ++i) {
                points_x[i] = (points_x[i]) * tailScale;
                points_y[i] = (points_y[i]) * tailScale;
            }
        }
        GNetTangLogger.info("WhiteboardBaseView sendPoints. tailScale = " + tailScale);
        Log.d(TAG, "sendPoints. tailScale = " + tailScale);
        if (TouchEventHandler.isViewExist(this)) {
            TouchEventHandler.handleTouchEvent(TouchEventHandler.getCPtr(this), action, count, points_x, points_y, color, points_z, points_f);
        }
    }

    /**
     * Fits a bitmap with the remote aspect ratio into the view and records the remote width. The
     * view size comes from layout params, or the laid-out size when they are negative, as for
     * MATCH_PARENT. A view narrower than tall keeps its width: 1080x1920 with remote 1280x720
     * gives 1080x607 and tailScale 1280/1080 ≈ 1.185. Otherwise the height is kept: a 1920x1080
     * view gives 1920x1080.
     */
    private void setCanvasSize(int otherWidth, int otherHeight) {
        GNetTangLogger.info(String.format(Locale.getDefault(), "setCanvasSize newWidth=%d newHeight=%d",
                otherWidth, otherHeight));
        int pw = 0;
        int ph = 0;
        View parent = (View) getParent();
        if (parent != null) {
            pw = parent.getMeasuredWidth();
            ph = parent.getMeasuredHeight();
        }
        GNetTangLogger.info(String.format(Locale.getDefault(),
                "setCanvasSize newWidth=%d newHeight=%d width=%d height=%d pw=%d ph=%d",
                otherWidth, otherHeight, getWidth(), getHeight(), pw, ph));
        whiteboardOtherWidth = otherWidth;

        int gxViewWidth = getLayoutParams().width;
        int gxViewHeight = getLayoutParams().height;
        String message = String.format(Locale.getDefault(),
                "setCanvasSize viewWidth=%d viewHeight=%d", gxViewWidth, gxViewHeight);
        GNetTangLogger.info(message);
        Log.i(TAG, message);

        if (gxViewWidth < 0 || gxViewHeight < 0) {
            gxViewWidth = getWidth();
            gxViewHeight = getHeight();
        }
        //尺寸为0时不计算缩放比例
        if (0 != gxViewWidth && 0 != otherWidth) {
            tailScale = (float) otherWidth / gxViewWidth;
        }
        message = String.format(Locale.getDefault(), "setCanvasSize tailScale=%f", tailScale);
        GNetTangLogger.info(message);
        Log.i(TAG, message);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (gxViewWidth < gxViewHeight) {
            canvasRight = gxViewWidth;
            // Integer division truncates; a zero remote width or height gives a zero side, so no
            // bitmap is created and the canvas is bound to null.
            canvasBottom = otherWidth != 0 ? gxViewWidth * otherHeight / otherWidth : 0;
        } else {
            canvasRight = otherHeight != 0 ? gxViewHeight * otherWidth / otherHeight : 0;
            canvasBottom = gxViewHeight;
        }

        message = String.format(Locale.getDefault(),
                "setCanvasSize canvasRight=%d canvasBottom=%d newWidth=%d newHeight=%d " +
                        "viewWidth=%d viewHeight=%d " +
                        "otherWidth=%d tailScale=%f",
                canvasRight, canvasBottom, otherWidth, otherHeight, gxViewWidth, gxViewHeight,
                whiteboardOtherWidth, tailScale);
        GNetTangLogger.info(message);
        Log.i(TAG, message);
        try {
            // The callback gets the new size before the bitmap exists, even when a side is zero.
            if (getWhiteboardCallback() != null) {
                getWhiteboardCallback().onCanvasSizeChanged(canvasRight, canvasBottom);
            }
            if (canvasRight > 0 && canvasBottom > 0) {
                mBitmap = Bitmap.createBitmap(canvasRight, canvasBottom, Bitmap.Config.ARGB_4444);
            }
        } catch (Exception e) {
            message = String.format(Locale.getDefault(),
                    "setCanvasSize createBitmap error=%s", e.getMessage());
            GNetTangLogger.error(message);
            Log.e(TAG, message, e);
        }
        if (mCanvas == null)
            mCanvas = new Canvas();

        mCanvas.setBitmap(mBitmap);
    }

    /**
     * True between an ACTION_DOWN and the next ACTION_UP; gates moves, ups and the tap dot in
     * onTouchDown.
     */
    private boolean responseActionDown = false;

    /**
     * Remote board width last passed to setCanvasSize; reSize uses it to recompute tailScale.
     */
    private int whiteboardOtherWidth = 0;
    /**
     * Remote units per view pixel: received points are divided by it and, in annotation mode, sent
     * points multiplied by it. Starts at 1 and is left unchanged when a size is zero.
     */
    private float tailScale = 1f;
    /**
     * Layer type in use before setMovie switched to software; -1 while none has been saved.
     */
    private int sdk_int_level = -1;
    /**
     * When set, the next batch passed to the six-argument setPointerPoints restarts the -3 path,
     * which clears it again.
     */
    private boolean needResetFirstPoint = false;

    /**
     * Turns on video annotation, so sendPoints scales outgoing points, and sets the own color.
     * Width is 6 times the truncated density divided by the truncated scale, floored at 1: density
     * 3 with tailScale 2.5 gives 3 * 6 / 2 = 9.
     */
    public void setTailColor(int color) {
        isVideoAnnotation = true;
        currentSelfColor = color;

        Log.i(TAG, "setTailColor. tailScale = " + tailScale);

        final int tailLineWidth = 6;
        currentSelfLineWidth = (int) getDeviceScale() * tailLineWidth / (int) (tailScale < 1 ? 1 : tailScale);

        Log.i(TAG, "currentSelfLineWidth : " + currentSelfLineWidth);
    }

    private boolean isVideoAnnotation = false;

    private boolean isWhiteboardAnnotation = false;

    /**
     * Turns scaling of outgoing points on or off apart from video annotation, which setTailColor
     * only ever turns on.
     */
    public void setWhiteboardAnnotation(boolean whiteboardAnnotation) {
        this.isWhiteboardAnnotation = whiteboardAnnotation;
    }
}
