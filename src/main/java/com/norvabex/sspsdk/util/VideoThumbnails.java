/*
 * Grabs one frame from a local or remote video and can shrink it to the platform's thumbnail
 * kinds. Any failure while reading the source, including a null path, yields null. The retriever
 * is released on every path through the method.
 */
package com.norvabex.sspsdk.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.Hashtable;

public class VideoThumbnails {

    private static final int TARGET_MINI_KIND_SIZE = 512;

    public static Bitmap getVideoFrame(String videoPath, int kind, long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (videoPath.startsWith("http://")
                    || videoPath.startsWith("https://")
                    || videoPath.startsWith("widevine://")) {
                // Network sources need the URL overload that takes a headers map, here empty;
                // local paths use the plain overload.
                retriever.setDataSource(videoPath, new Hashtable<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            // time is in microseconds, and the nearest sync frame is returned, which is not
            // necessarily the exact frame.
            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) { // release() declares IOException since API 29
                ex.printStackTrace();
            }
        }

        if (bitmap == null) {
            return null;
        }

        if (kind == MediaStore.Video.Thumbnails.MINI_KIND) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > TARGET_MINI_KIND_SIZE) {
                // The longest side is scaled to 512, keeping the aspect ratio: 1920x1080 gives a
                // scale of 0.2667 and a 512x288 result. Smaller frames are left as they are.
                float scale = TARGET_MINI_KIND_SIZE / (float)max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            // Center-crops to 96x96 and recycles the source frame; any other kind returns the
            // frame at full size.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

}
