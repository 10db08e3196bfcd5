/*
 * Shows up to two floating app windows: a left-docked window (this FrameLayout hosting an inflated
 * layout) whose inner view pops a contact toast, and a right-docked recommend window whose inner
 * view calls GameCenterSDK.jumpLeisureSubject. Both are built lazily, and a non-null rootView or
 * mRecommendParams marks which window is currently added. showRecommend always ensures the left
 * window first, so hide can remove the recommend window inside its rootView check and then remove
 * this view's own window.
 */
package com.elvoria.plugin.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;

public class FloatNormalView extends FrameLayout {

    /**
     * Kept from the constructor; every window-service lookup and every inflation in show and
     * showRecommend goes through it.
     */
    private Context mContext;
    /**
     * Assigned only inside createView and showRecommendView, so show, showRecommend and hide rely
     * on one of them having run before they call addView or removeView.
     */
    private WindowManager mWindowManager;
    /**
     * Layout for this view's own window, rebuilt each time createView runs.
     */
    private WindowManager.LayoutParams mWmParams;

    /**
     * Inflated content attached as this FrameLayout's child; null means the left window is not
     * added.
     */
    private View rootView;
    /**
     * Root of the recommend window, which is added directly to the WindowManager rather than to
     * this FrameLayout.
     */
    private ViewGroup recommendView;
    private WindowManager.LayoutParams mRecommendParams;

    public FloatNormalView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Builds the left window's LayoutParams and content but adds nothing itself; callers attach
     * the returned view to this FrameLayout and then add this FrameLayout to the window, using the
     * mWindowManager and mWmParams set here.
     */
    private View createView(Context context) {

        //获取WindowManager
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        //设置LayoutParams(全局变量）相关参数
        mWmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION);
        mWmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and
        // FLAG_LAYOUT_IN_SCREEN positions the window against the full screen.
        mWmParams.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ;

        mWmParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;   // 悬浮窗口靠左、垂直居中
        // 设置悬浮窗口长宽数据
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The layout is looked up by resource name in the host package; getIdentifier returns 0
        // when no layout of that name exists, and inflating 0 throws.
        View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("float_normal_view", "layout", context.getPackageName()), null);
        ViewGroup viewGroup = (ViewGroup) view;
        // Assumes the layout root is a ViewGroup whose first child is also a ViewGroup; the click
        // target is that child's first child, and any other nesting breaks these casts.
        ViewGroup contactParent = (ViewGroup) viewGroup.getChildAt(0);
        View contactView = contactParent.getChildAt(0);
        contactView.setOnClickListener(v -> {
            Toast.makeText(context, "联系方式：support@example.com", Toast.LENGTH_SHORT).show();
        });

        // Measuring with UNSPECIFIED specs gives the view its natural size before it is attached
        // to the WRAP_CONTENT window.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view .measure(w, h);
        return view;
    }

    /**
     * Adds the recommend layout as a separate window on the right. A non-null mRecommendParams afterwards
     * marks that this window exists.
     */
    private void showRecommendView(Context context) {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        //设置LayoutParams(全局变量）相关参数
        mRecommendParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION);
        mRecommendParams.format = PixelFormat.RGBA_8888;
        mRecommendParams.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ;

        mRecommendParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;   // 悬浮窗口靠右、垂直居中
        mRecommendParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mRecommendParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //加载推荐窗口布局
        recommendView = (ViewGroup) LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier("float_recommend_view", "layout", context.getPackageName()), null);
        // Same nesting assumption as createView: the first child of the root's first child is the
        // view that triggers jumpLeisureSubject.
        ViewGroup root = (ViewGroup) recommendView.getChildAt(0);
        root.getChildAt(0).setOnClickListener(v -> {
            GameCenterSDK.getInstance().jumpLeisureSubject();
        });
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        recommendView .measure(w, h);
        // Added straight to the WindowManager, so hide has to remove recommendView separately from
        // this FrameLayout's own window.
        mWindowManager.addView(recommendView, mRecommendParams);
    }

    // 显示客服按钮
    public void show() {
        // rootView doubles as the shown flag, so repeated show calls add the window once; addView
        // must follow createView because that is where mWindowManager and mWmParams are set.
        if (rootView == null) {
            rootView = createView(mContext);
            addView(rootView);

            mWindowManager.addView(this, mWmParams);
        }
    }

    public void showRecommend() {
        // The left window is ensured first, which is what lets hide reach the recommend window
        // from inside its rootView check.
        if (rootView == null) {
            rootView = createView(mContext);
            addView(rootView);

            mWindowManager.addView(this, mWmParams);
        }
        // A null mRecommendParams means there is no recommend window yet, so it is built and added.
        // Otherwise the existing one is only made visible again.
        if (mRecommendParams == null) {
            showRecommendView(mContext);
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }
    }

    // 移除推荐窗口和客服按钮窗口
    public void hide() {
        // On an instance that was never shown there is nothing to remove.
        if (rootView != null) {
            if (recommendView != null) {
                mWindowManager.removeView((recommendView));
                // 已移除，下次显示时重新创建
                recommendView = null;
                // Clearing mRecommendParams makes the next showRecommend re-inflate and re-add the window
                // instead of touching the removed view.
                mRecommendParams = null;
            }
            // This FrameLayout's window is removed before rootView is detached, and clearing
            // rootView lets the next show or showRecommend rebuild both steps.
            mWindowManager.removeView(this);
            removeView(rootView);
            rootView = null;
        }
    }

}
