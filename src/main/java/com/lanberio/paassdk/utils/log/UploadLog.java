package com.lanberio.paassdk.utils.log;

import com.lanberio.paassdk.utils.FileUtil;
import com.lanberio.paassdk.utils.OkhttpUtils;

import java.io.File;

import okhttp3.FormBody;

/**
 * 上传日志
 */

public class UploadLog {
    private static final String URL_EX = "https://log.example/client/paas-sdk-android";

    /**
     * 将本地写入的日志上传服务器，提交后删除本地日志文件
     * **/
    public static void updateLocalLogFile(File path) {
        // Expects a directory. A plain file yields an empty string and nothing is sent.
        if (path != null && path.exists()) {
            String str = getLogStr(path);
            if (!"".equals(str) && str != null) {
                FormBody body = new FormBody
                        .Builder()
                        .addEncoded("result", str)
                        .build();
                String url;
                url = URL_EX;
                // Deletion follows the post call directly. The callback's result does not gate it.
                OkhttpUtils.getInstance().post(url, body, new OkhttpUtils.DefaultResultCallback());

                deleteLogFile(path);
            }


        }
    }

    /**
     * Only names containing ".log" are removed. This is the same filter used when reading, so
     * other files in the directory stay.
     */
    private static void deleteLogFile(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        File[] list = dir.listFiles();
        for (File f : list) {
            if (f.getName().contains(".log")) {
                FileUtil.deleteFile(f.getAbsolutePath());
            }
        }
    }

    /**
     * Concatenates every ".log" file in the directory in listFiles order, with no separator
     * between files.
     */
    private static String getLogStr(File path) {
        if (path.isDirectory()) {
            File[] list = path.listFiles();
            StringBuffer sb = new StringBuffer();
            if (list != null) {
                for (File f : list) {
                    if (!f.getName().contains(".log"))continue;
                    sb.append(FileUtil.readFile(f));
                }
            }
            if (sb.length() != 0) {
                return sb.toString();
            }
        }
        return "";
    }


}
