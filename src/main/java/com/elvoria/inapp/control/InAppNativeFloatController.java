/*
 * Shows a small floating native ad over the main activity when the other strategy has a "float"
 * object with a non-zero native_status. showNativeFloat reads position, area id and refresh
 * interval from that object. showFloat builds a 50 dp square container once, places it by screen
 * percentage and adds it to the activity. loadNative then creates a native ad whose
 * FloatNativeListener renders into that container. After each show result, refresh schedules a new
 * load, so ads keep cycling in the same container.
 */
package com.elvoria.inapp.control;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvoria.common.framework.SDKContext;
import com.elvoria.common.task.SDKTask;
import com.elvoria.common.utils.DensityUtil;
import com.elvoria.common.utils.ResourceUtil;
import com.elvoria.gameadapter.api.JCNativeAd;
import com.elvoria.gameadapter.listener.JCNativeListener;
import com.elvoria.inapp.InAppContext;
import com.elvoria.router.JCRouter;
import com.elvoria.router.service.ADService;

import org.json.JSONObject;

public class InAppNativeFloatController {

    private static class InnerSingletonHolder {
        private static final InAppNativeFloatController instance = new InAppNativeFloatController();
    }

    public static InAppNativeFloatController getInstance() {
        return InAppNativeFloatController.InnerSingletonHolder.instance;
    }

    // 浮窗容器的宽高
    private int floatWidth;
    private int floatHeight = 0;
    // 原生浮窗参数
    private int floatNativePacing = 10000; // 浮窗原生刷新间隔
    private int floatNativeX = 0;
    private int floatNativeY = 0;
    private String floatNativeAreaId;
    private JCNativeAd mNativeAd;
    // 浮窗底容器
    private FrameLayout mNativeFloatLay;
    private boolean isShowing = false;

    public void showNativeFloat() {
        try {
            // isShowing is set in showFloat and never cleared in this class, so the container is
            // added at most once; later calls return here.
            if (isShowing) return;

            // 从other策略中获取相关信息
            String strategy = InAppContext.getInstance().getOtherStrategy();
            JSONObject json = new JSONObject(strategy);
            JSONObject floatJson = json.optJSONObject("float");

            if (floatJson == null) return;

            boolean nativeEnabled = floatJson.optInt("native_status", 0) != 0;
            if (!nativeEnabled) return;

            // optInt yields 0 for missing keys. A missing native_pacing replaces the 10000 ms
            // default with 0, and refresh() then schedules nothing. A missing native_x or native_y
            // puts the float at the left or top edge.
            floatNativePacing = floatJson.optInt("native_pacing");
            floatNativeX = floatJson.optInt("native_x");
            floatNativeY = floatJson.optInt("native_y");
            floatNativeAreaId = floatJson.optString("native_area_id");

            showFloat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null main activity, which tryShowInAppAds checks before calling. The container is
     * created once and reused.
     */
    private void showFloat() {
        // 拿到当前Activity
        final Activity activity = SDKContext.getInstance().getELVORIAMainActivity();
        // 获取手机的分辨率，以便动态计算浮窗的位置和大小
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 加载原生
        if (this.mNativeFloatLay == null) {
            // 浮窗容器的底容器
            this.mNativeFloatLay = new FrameLayout(activity);
            this.mNativeFloatLay.setBackground(
                    activity.getResources()
                            .getDrawable(ResourceUtil.getDrawableId(activity, "jc_inapp_float_native_bg"))
            );
        }

        // 设置浮窗容器的宽高50dp，50dp
        floatWidth = DensityUtil.dip2px(activity, 50.0F);
        floatHeight = DensityUtil.dip2px(activity, 50.0F);
        // 浮窗容器Params参数
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                floatWidth,
                floatHeight
        );
        // 设置浮窗的位置
        layoutParams.gravity = Gravity.NO_GRAVITY;
        // x and y are percentages of the free space, multiplied before dividing to keep integer
        // precision. Example: on a 1080 px wide screen with a 150 px float (50 dp at density 3)
        // and native_x 50, (1080 - 150) * 50 / 100 = 465 px. Values from 0 to 100 keep the float
        // fully on screen.
        layoutParams.leftMargin = (dm.widthPixels - floatWidth) * floatNativeX / 100;
        layoutParams.topMargin = (dm.heightPixels - floatHeight) * floatNativeY / 100;
        // Posted to the main thread with a zero delay. The params are final so the runnable can
        // capture them.
        SDKTask.getInstance().runOnMainThreadDelay(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(InAppNativeFloatController.this.mNativeFloatLay, layoutParams);
            }
        }, 0L);

        loadNative();
        // 标记浮窗已展示了
        isShowing = true;
    }

    private void loadNative() {
        try {
            Activity activity = SDKContext.getInstance().getELVORIAMainActivity();
            ADService ad = JCRouter.getInstance().getADService();
            FloatNativeListener listener = new FloatNativeListener(this.mNativeFloatLay);
            // Each load, refreshes included, creates a new native ad on the same container and
            // replaces mNativeAd, so onResume and onPause reach only the newest one.
            this.mNativeAd = ad.createNativeAd(activity, this.floatNativeAreaId, listener);
            // 设置广告对象给事件处理器，用于请求成功后render
            listener.setNativeAd(this.mNativeAd);
            // The pixel size is converted back to dp, so the ad is requested at about 50 by 50.
            this.mNativeAd.loadNativeAd(
                    DensityUtil.px2dip(activity, floatWidth),
                    DensityUtil.px2dip(activity, floatHeight)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新浮窗
     */
    private void refresh() {
        // A non-positive interval turns refreshing off. Otherwise loadNative runs again after
        // floatNativePacing milliseconds; 10000, for example, gives a new ad ten seconds after
        // each show result.
        if (this.floatNativePacing > 0) {
            SDKTask.getInstance().runOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    InAppNativeFloatController.this.loadNative();
                }
            }, floatNativePacing);
        }
    }

    public void onResume() {
        if (this.mNativeAd != null) {
            this.mNativeAd.onResume();
        }
    }

    public void onPause() {
        if (this.mNativeAd != null) {
            this.mNativeAd.onPause();
        }
    }

    /**
     * Bound to one container at construction. The ad reference is set only after createNativeAd
     * returns, and a request success arriving while it is still null renders nothing.
     */
    public class FloatNativeListener implements JCNativeListener {
        private final ViewGroup mFloatLay;
        private JCNativeAd mNativeAd;

        public FloatNativeListener(ViewGroup floatLay) {
            this.mFloatLay = floatLay;
        }

        // 记录要渲染的广告对象
        public void setNativeAd(JCNativeAd nativeAd) {
            this.mNativeAd = nativeAd;
        }

        @Override
        public void onShowNativeSuccess() {

            // Both show outcomes schedule the next load; a failed request or render schedules
            // nothing, so cycling stops there.
            InAppNativeFloatController.this.refresh();
        }

        @Override
        public void onShowNativeFailure(String errCode, String errMsg) {
            // 展示失败，进行刷新操作
            InAppNativeFloatController.this.refresh();
        }

        @Override
        public void onRequestNativeSuccess() {
            if (this.mNativeAd != null) {
                this.mNativeAd.render();
            }
        }

        @Override
        public void onRequestNativeFailure(String errCode, String errMsg) {

        }

        @Override
        public void onRenderSuccess(View view) {
            // The container keeps only the latest rendered view, since each render removes all
            // earlier children; a null view just empties it.
            if (this.mFloatLay != null) {
                // 删除上一次添加的
                this.mFloatLay.removeAllViews();
                // 将view显示在浮窗中
                if (view != null) {
                    // view已有父布局时，先从该父布局中移除view
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    this.mFloatLay.addView(view);
                }
            }
        }

        @Override
        public void onRenderFailure(String errCode, String errMsg) {

        }

        @Override
        public void onNativeClicked() {

        }

        @Override
        public void onNativeClose() {

        }
    }
}
