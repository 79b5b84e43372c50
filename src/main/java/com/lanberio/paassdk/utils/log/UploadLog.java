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
            String logText = getLogStr(path);
            if (!"".equals(logText) && logText != null) {
                FormBody body = new FormBody
                        .Builder()
                        .add("result", logText)
                        .build();
                // The files are deleted only once the server has taken them, so a failed upload
                // loses no log.
                OkhttpUtils.getInstance().post(URL_EX, body, new OkhttpUtils.DefaultResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        deleteLogFile(path);
                    }
                });
            }


        }
    }

    /**
     * Only the daily ".txt" logs are removed. This is the same filter used when reading, so other
     * files in the directory, such as the writer's ".logCache", stay.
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
            if (f.getName().endsWith(".txt")) {
                FileUtil.deleteFile(f.getAbsolutePath());
            }
        }
    }

    /**
     * Concatenates every daily ".txt" log in the directory in listFiles order, with no separator
     * between files.
     */
    private static String getLogStr(File path) {
        if (path.isDirectory()) {
            File[] list = path.listFiles();
            StringBuffer sb = new StringBuffer();
            if (list != null) {
                for (File f : list) {
                    if (!f.getName().endsWith(".txt"))continue;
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
