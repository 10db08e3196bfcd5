package com.norvabex.sspsdk.component.player.view;

import android.content.Context;
import android.view.TextureView;

/**
 * 渲染视频画面的TextureView，按视频宽高比在父布局内等比缩放(居中，不裁剪)。
 */
public class VideoTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * 视频尺寸变化时调用(主线程)，重新测量
     */
    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Without a known video size the view takes the size it is offered.
        if (videoWidth > 0 && videoHeight > 0) {
            // Fit inside: the side that would overflow is shrunk to keep the video's ratio.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
