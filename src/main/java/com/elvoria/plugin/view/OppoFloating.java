/*
 * Shows one floating app window placed from the top-left corner at half the screen width and 90
 * percent of its height; a tap anywhere on the inflated view calls
 * GameCenterSDK.jumpLeisureSubject. Both show and hide build and add the window on their first
 * call, guarded by rootView, and afterwards only switch its visibility, so once created the window
 * stays added.
 */
package com.elvoria.plugin.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elvoria.common.utils.ResourceUtil;
import com.nearme.game.sdk.GameCenterSDK;

public class OppoFloating extends FrameLayout {

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    /**
     * Screen size in pixels, filled in createView and used only for the initial position.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private View rootView;

    public OppoFloating(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    private View createView(Context context) {

        //获取WindowManager
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        //设置LayoutParams(全局变量）相关参数
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ;

        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;   // 调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        // Integer percentages of the screen offset from the top-left corner: on a 1080 by 2340
        // display, x = 1080*50/100 = 540 and y = 2340*90/100 = 2106.
        mWmParams.x=mScreenWidth*50/100; //悬浮窗口
        mWmParams.y=mScreenHeight*90/100;
        // 设置悬浮窗口长宽数据
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //加载悬浮窗布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "jc_oppo_floating_view"), null);
        // The listener sits on the inflated root itself, so any tap on the window triggers the
        // jump.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameCenterSDK.getInstance().jumpLeisureSubject();
            }
        });

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view .measure(w, h);
        return view;
    }

    // 显示悬浮窗
    public void show() {
        if (rootView == null) {
            rootView = createView(mContext);
            addView(rootView);

            mWindowManager.addView(this, mWmParams);
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    // 隐藏悬浮窗
    public void hide() {
        // A first hide still inflates and adds the window and then marks this view GONE, so a
        // later show only has to make it visible.
        if (rootView == null) {
            rootView = createView(mContext);
            addView(rootView);

            mWindowManager.addView(this, mWmParams);
        }

        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

}
