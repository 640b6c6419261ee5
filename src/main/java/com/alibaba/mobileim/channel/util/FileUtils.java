/*
 * Copies the bytes of one file to another and reports the outcome as a boolean.
 */
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 复制文件
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean flag = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // The result of createNewFile is ignored; an existing target is truncated when the
            // output stream opens, so its old contents are replaced.
            targetFile.createNewFile();
            in = new FileInputStream(sourceFile);
            if (in != null) {
                out = new FileOutputStream(targetFile);
                // 缓冲区
                byte[] buf = new byte[1024];
                int len;
                // 循环写入数据
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        } catch (IOException e) {
            // An IOException from creating, opening, reading or writing yields false; failures on
            // close are only logged and leave the result as it is.
            flag = false;
            LogHelper
                    .e("WxException", e.getMessage(), e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    LogHelper
                            .e("WxException", e.getMessage(), e);
                }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogHelper
                            .e("WxException", e.getMessage(), e);
                }
                
            }
        }
        return flag;
    }
}
