/*
 * File helpers for the creative cache: deleting a file, and writing a stream to a file through a
 * ".tmp" sibling that is renamed into place.
 */
package com.norvabex.sspsdk.component.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存文件工具
 */
public class CacheFileUtils {

    /**
     * 删除文件；不存在时返回false
     */
    public static boolean deleteFile(File file) {
        // A null file, a missing file or a failed delete all give false.
        return file != null && file.exists() && file.delete();
    }

    /**
     * 把流写入文件：先写临时文件，写完再改名，所以目标文件要么完整要么不存在
     */
    public static boolean writeFile(InputStream in, File target) {
        File parent = target.getParentFile();
        // Missing parent directories are created; if that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(target.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The incomplete temp file is removed and the target is left as it was.
            temp.delete();
            return false;
        }
        // The result is the rename's. The input stream is not closed here; the caller owns it.
        return temp.renameTo(target);
    }
}
