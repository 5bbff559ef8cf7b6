/*
 * Shows a draggable overlay window above other apps while the web page activity is open, and turns
 * taps on its buttons into messages for a handler held by the application. onStart checks
 * NewNetAppWebViewActivity.isWebViewOpend. If it is set, onStart fetches that handler, registers
 * finish and UI-change callbacks with the activity, inflates a FloatViewWeb, wires its buttons and
 * adds it to the WindowManager; otherwise the service stops itself. The activity's UI-change
 * callback posts to mHandler, which swaps the zoom button icons. The overlay is removed either by
 * the activity's finish callback or in onDestroy, and each path that removes it clears
 * NewNetAppWebViewActivity.isShowFloat.
 */
package com.garbenor.base.baseviews;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.agora_media.FloatingWindowService;
import com.garbenor.gocom.utils.AppUtils;

public class FloatingWebViewService extends Service {
    /**
     * Codes sent to mHandler to restyle the zoom buttons; onUiChanged maps index 0, 1 and 2 to
     * NORMAL, SMALLEST and BIGEST.
     */
    public static final int BACK_FLOATWEB_NORMAL = 29803;
    public static final int BACK_FLOATWEB_SMALLEST = 29802;
    public static final int BACK_FLOATWEB_BIGEST = 29801;

    private FloatViewWeb viewFloating;
    private int widthPixels;
    private WindowManager mWindowManger;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Codes posted to specialHandler by the overlay buttons; the handler obtained from
     * GCApplication acts on them, not this service.
     */
    public static final int FLOATWEB_EXIT = 19800;
    public static final int FLOATWEB_BIGGER = 19801;
    public static final int FLOATWEB_SMALLER = 19802;
    public static final int FLOATWEB_REFRESH = 19803;
    public static final int FLOATWEB_SCREEN = 19804;


    /**
     * Set in onStart before initFloatView, because the button listeners wired there post to it.
     */
    private Handler specialHandler;
    /**
     * Zoom button icons and their containers, assigned in initFloatView and restyled later by
     * mHandler.
     */
    private ImageView biggerLeft;
    private ImageView biggerRight;
    private RelativeLayout biggerRightRL;
    private RelativeLayout biggerLeftRL;
    private ImageView smallLeft;
    private ImageView smallRight;
    private RelativeLayout smallLeftRL;
    private RelativeLayout smallRightRL;
    @Override
    public void onCreate() {
        super.onCreate();

        // The service is promoted to foreground, with notification id 2, only when the helper
        // returns a notification; otherwise it stays a plain started service.
        Notification notification = AppUtils.createNotificationChannel(FloatingWebViewService.this);
        if (notification != null) {
            startForeground(2, notification);
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The overlay is built only while the web page activity reports itself open; otherwise the
        // service ends at once, so a late start request shows nothing.
        if (NewNetAppWebViewActivity.isWebViewOpend) {
            specialHandler = ((GCApplication) getApplication()).getSpecialHandler();

            initFloatView();
        } else {
            stopSelf();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static FloatViewWeb.layoutChanged flag, which the close buttons also clear,
        // so its value does not carry over to the next overlay.
        FloatViewWeb.layoutChanged = false;
        // If initFloatView never ran, viewFloating is null; the exception is caught and printed,
        // and isShowFloat is then left unchanged here.
        try {
            viewFloating.setVisibility(View.GONE);
            // The finish callback may already have removed the view, so removal happens only while
            // it is still attached.
            if (viewFloating.isAttachedToWindow())
                mWindowManger.removeViewImmediate(viewFloating);
            NewNetAppWebViewActivity.isShowFloat = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built with the looper of the thread that constructs the service, which is the main thread,
     * so the icon changes run on the UI thread whichever thread sends the message. NORMAL restores
     * both zoom pairs; SMALLEST and BIGEST restyle only their own pair. Returning false lets
     * Handler.handleMessage run afterwards as well.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_FLOATWEB_NORMAL:
                    smallLeft.setImageResource(R.drawable.webfv_small);
                    smallRight.setImageResource(R.drawable.webfv_small);
                    biggerLeft.setImageResource(R.drawable.webfv_bigger);
                    biggerRight.setImageResource(R.drawable.webfv_bigger);
                    biggerLeftRL.setBackgroundResource(R.drawable.selector_floatweb_bg);
                    biggerRightRL.setBackgroundResource(R.drawable.selector_floatweb_left_bg);
                    smallLeftRL.setBackgroundResource(R.drawable.selector_floatweb_bg);
                    smallRightRL.setBackgroundResource(R.drawable.selector_floatweb_bg);
                    break;
                case BACK_FLOATWEB_SMALLEST:
                    smallLeft.setImageResource(R.drawable.floatweb_smallest);
                    smallRight.setImageResource(R.drawable.floatweb_smallest);
                    smallLeftRL.setBackgroundResource(R.color.transparent);
                    smallRightRL.setBackgroundResource(R.color.transparent);
                    break;
                case BACK_FLOATWEB_BIGEST:
                    biggerLeft.setImageResource(R.drawable.floatweb_bigest);
                    biggerRight.setImageResource(R.drawable.floatweb_bigest);
                    biggerLeftRL.setBackgroundResource(R.color.transparent);
                    biggerRightRL.setBackgroundResource(R.drawable.bg_left2);
                    break;
            }
            return false;
        }
    })
            ;

    private void initFloatView() {

        // When the activity finishes, this removes the overlay and stops the service, so onDestroy
        // later finds the view already detached.
        NewNetAppWebViewActivity.setOnFinishAction(new NewNetAppWebViewActivity.FinishAction() {

            @Override
            public void onFinish() {
                try {
                    viewFloating.setVisibility(View.GONE);
                    if (viewFloating.isAttachedToWindow())
                        mWindowManger.removeViewImmediate(viewFloating);
                    NewNetAppWebViewActivity.isShowFloat = false;
                } catch (Exception e) {
                    e.printStackTrace();


                }

                stopSelf();
            }
        });
        // Any index other than 0, 1 or 2 is ignored.
        NewNetAppWebViewActivity.setOnFloatingUIChanged(new NewNetAppWebViewActivity.OnFloatingUIChanged() {
            @Override
            public void onUiChanged(int indext) {

                if (indext==0) {
                    mHandler.sendEmptyMessage(BACK_FLOATWEB_NORMAL);
                }else if (indext==1) {
                    mHandler.sendEmptyMessage(BACK_FLOATWEB_SMALLEST);
                }else if (indext==2) {
                    mHandler.sendEmptyMessage(BACK_FLOATWEB_BIGEST);
                }
            }
        });
        mWindowManger = (WindowManager) getApplicationContext().getSystemService
                (Context.WINDOW_SERVICE);
        // Must exist before chooseVersionToBuildWindowType, which writes the window type into it.
        mWindowParams = new WindowManager.LayoutParams();
        /**
         * 根据版本创建窗口类型
         * */
        chooseVersionToBuildWindowType();
        // Inflating with a null parent returns the layout root itself, and that root must be a
        // FloatViewWeb for the cast to succeed.
        viewFloating = (FloatViewWeb) View.inflate(this, R.layout.floatview_web, null);

        final RelativeLayout ba_callmanage_ball = (RelativeLayout) viewFloating.findViewById(R.id.webfv_ball);
        final RelativeLayout ba_callmanage_bar_left = (RelativeLayout) viewFloating.findViewById(R.id.webfv_bar_left);
        final RelativeLayout ba_callmanage_bar_right = (RelativeLayout) viewFloating.findViewById(R.id.webfv_bar_right);
        ImageView ba_callmanage_left_x = (ImageView) viewFloating.findViewById(R.id.webfv_left_x);
        ImageView ba_callmanage_right_x = (ImageView) viewFloating.findViewById(R.id.webfv_right_x);
        RelativeLayout ba_callmanage_left_x_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_left_x_rl);

        RelativeLayout ba_callmanage_right_x_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_right_x_rl);

        biggerLeft = (ImageView) viewFloating.findViewById(R.id.webfv_left_bigger);
        biggerRight = (ImageView) viewFloating.findViewById(R.id.webfv_right_bigger);
        biggerLeftRL = (RelativeLayout) viewFloating.findViewById(R.id.webfv_left_bigger_rl);
        biggerRightRL = (RelativeLayout) viewFloating.findViewById(R.id.webfv_right_bigger_rl);

        ImageView ba_callmanage_left_exit = (ImageView) viewFloating.findViewById(R.id.webfv_left_exit);
        ImageView ba_callmanage_right_exit = (ImageView) viewFloating.findViewById(R.id.webfv_right_exit);
        RelativeLayout ba_callmanage_left_exit_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_left_exit_rl);
        RelativeLayout ba_callmanage_right_exit_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_right_exit_rl);
        ImageView ba_callmanage_left_refresh = (ImageView) viewFloating.findViewById(R.id.webfv_left_refresh);
        ImageView ba_callmanage_right_refresh = (ImageView) viewFloating.findViewById(R.id.webfv_right_refresh);
        RelativeLayout ba_callmanage_left_refresh_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_left_refresh_rl);
        RelativeLayout ba_callmanage_right_refresh_rl = (RelativeLayout) viewFloating.findViewById(R.id.webfv_right_refresh_rl);

        smallLeft = (ImageView) viewFloating.findViewById(R.id.webfv_left_small);
        smallRight = (ImageView) viewFloating.findViewById(R.id.webfv_right_small);
        smallLeftRL = (RelativeLayout) viewFloating.findViewById(R.id.webfv_left_small_rl);
        smallRightRL = (RelativeLayout) viewFloating.findViewById(R.id.webfv_right_small_rl);




        // onClickDone's parameters are positional. The first pair gets the bigger action, then
        // exit, then refresh, and the last pair gets the smaller action.
        onClickDone(
                biggerLeftRL,
                biggerRightRL,
                ba_callmanage_left_exit_rl,
                ba_callmanage_right_exit_rl,
                ba_callmanage_left_refresh_rl,
                ba_callmanage_right_refresh_rl,
                smallLeftRL,
                smallRightRL
        );
        // FloatViewWeb reports a tap with a side flag: true shows only the left bar and false only
        // the right. The ball becomes INVISIBLE, so it still keeps its layout space.
        viewFloating.setmOnClickAction(new FloatViewWeb.OnClickAction() {

            @Override
            public void onClick(boolean mLeft) {
                if (mLeft) {
                    ba_callmanage_ball.setVisibility(View.INVISIBLE);
                    ba_callmanage_bar_left.setVisibility(View.VISIBLE);
                    ba_callmanage_bar_right.setVisibility(View.GONE);
                } else {
                    ba_callmanage_ball.setVisibility(View.INVISIBLE);
                    ba_callmanage_bar_left.setVisibility(View.GONE);
                    ba_callmanage_bar_right.setVisibility(View.VISIBLE);
                }
            }

        });
        // Both close buttons collapse the bar back to the ball and clear
        // FloatViewWeb.layoutChanged.
        ba_callmanage_left_x_rl.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                ba_callmanage_ball.setVisibility(View.VISIBLE);
                ba_callmanage_bar_left.setVisibility(View.GONE);
                ba_callmanage_bar_right.setVisibility(View.GONE);
                FloatViewWeb.layoutChanged = false;
            }
        });
        ba_callmanage_right_x_rl.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                ba_callmanage_ball.setVisibility(View.VISIBLE);
                ba_callmanage_bar_left.setVisibility(View.GONE);
                ba_callmanage_bar_right.setVisibility(View.GONE);
                FloatViewWeb.layoutChanged = false;
            }
        });



        /**
         * 控制悬浮窗口的位置
         * */
        int heightViewFloatBall = CommonUtils.dip2px(this, 60);
        int heightViewFloatBar = CommonUtils.dip2px(this, 8);


        // Screen size in pixels from the default display, used for the horizontal placement below.
        DisplayMetrics metics = new DisplayMetrics();
        mWindowManger.getDefaultDisplay().getMetrics(metics);
        int screenWidth = metics.widthPixels;
        int screenHeight = metics.heightPixels;

        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With Gravity.CENTER, x and y are offsets from the screen centre. On a 1080-pixel-wide
        // screen x is -540, which moves the overlay's centre half a screen to the left; y = 500
        // puts it 500 pixels below centre.
        mWindowParams.x = -(screenWidth / 2);
        mWindowParams.y = 500;
        // Height is fixed to the 60dp ball size, while width follows the content, so the expanded
        // bar can be wider than the ball.
        mWindowParams.height = heightViewFloatBall;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL send key events, and touches outside the overlay, to
        // the windows behind it.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mWindowParams.gravity = Gravity.CENTER;
        // The view gets the same params object and window manager before it is added.
        viewFloating.initFoatView(mWindowParams, mWindowManger);
        try {
            // addView can throw, for example when overlay permission is not granted. The exception
            // is printed and the service keeps running with no visible overlay.
            mWindowManger.addView(viewFloating, mWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Attaches one listener per container. The left and right copies of each button post the same
     * code, so both bars behave alike, and the actual work happens wherever specialHandler handles
     * the message.
     */
    private void onClickDone(RelativeLayout ba_callmanage_left_pause_rl,
                             RelativeLayout ba_callmanage_right_pause_rl,
                             final RelativeLayout ba_callmanage_left_exit_rl,
                             RelativeLayout ba_callmanage_right_exit_rl,
                             final RelativeLayout ba_callmanage_left_refresh_rl,
                             RelativeLayout ba_callmanage_right_refresh_rl,
                             RelativeLayout ba_callmanage_left_speaker_rl,
                             RelativeLayout ba_callmanage_right_speaker_rl
    ) {


        ba_callmanage_left_exit_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialHandler.sendEmptyMessage(FLOATWEB_EXIT);

            }
        });
        ba_callmanage_right_exit_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialHandler.sendEmptyMessage(FLOATWEB_EXIT);
            }
        });
        //放大
        ba_callmanage_left_pause_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialHandler.sendEmptyMessage(FLOATWEB_BIGGER);

            }
        });
        ba_callmanage_right_pause_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialHandler.sendEmptyMessage(FLOATWEB_BIGGER);
            }
        });
        ba_callmanage_right_speaker_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                specialHandler.sendEmptyMessage(FLOATWEB_SMALLER);
            }
        });

        ba_callmanage_left_speaker_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                specialHandler.sendEmptyMessage(FLOATWEB_SMALLER);
            }
        });


        ba_callmanage_left_refresh_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialHandler.sendEmptyMessage(FLOATWEB_REFRESH);

            }
        });
        ba_callmanage_right_refresh_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                specialHandler.sendEmptyMessage(FLOATWEB_REFRESH);
            }
        });
    }

    /**
     * 根据版本创建窗口类型
     */
    private void chooseVersionToBuildWindowType() {
        // On API 26 and newer, unless CommonUtils.cellphoneIdentityInit() returns 1013, the window
        // uses TYPE_APPLICATION_OVERLAY, the type apps must use for overlays from API 26 on. Every
        // other case uses TYPE_SYSTEM_ALERT and may show a toast.
        int sysVersion = Build.VERSION.SDK_INT;
        if (sysVersion >= Build.VERSION_CODES.O && CommonUtils.cellphoneIdentityInit() != 1013) {
            if (sysVersion >= Build.VERSION_CODES.O) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                int type = WindowManager.LayoutParams.TYPE_PHONE;
                mWindowParams.type = type;
            }
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // The toast is shown only while FloatingWindowService.uniqueAccessFlag is set, and the
            // flag is then cleared. Because that flag is shared with the other service, the toast
            // appears at most once across both services until it is set again.
            if (FloatingWindowService.uniqueAccessFlag) {
                Toast.makeText(this, R.string.alert_floatview_open, Toast.LENGTH_LONG)
                        .show();
                FloatingWindowService.uniqueAccessFlag = false;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start requests.
        return null;
    }
}
