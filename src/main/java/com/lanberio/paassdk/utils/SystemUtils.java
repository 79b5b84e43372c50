package com.lanberio.paassdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemUtils {


    /**
     * 获取CPU使用率（安卓8.0以后）
     */
    public static float getCpuDataForO() {
        // Reads "top" output. A header line containing "CPU" sets the column, and the first line
        // starting with this pid supplies the value. The value is divided by the core count, e.g.
        // "40%" on 4 cores → 10.0. Returns 0 when no line matches, or when the output cannot be read
        // or the chosen token is not a number.
        Process process = null;
        float cpuUsed = 0.0f;
        try {
            int myPid = android.os.Process.myPid();
            int cpuIndex = -1;
            // One refresh only: without -n top never ends its output.
            process = Runtime.getRuntime().exec(new String[]{"top", "-n", "1"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                int tempIndex = getCPUIndex(line);
                // A later header line replaces the column index, so process lines are always read
                // against the most recent header.
                if(tempIndex != -1){
                    cpuIndex = tempIndex;
                    continue;
                }

                if(line.startsWith(String.valueOf(myPid))){
                    // Process lines seen before any header are skipped because the CPU column is
                    // still unknown.
                    if(cpuIndex == -1){
                        continue;
                    }
                    String[] param = line.split("\\s+");
                    if (param.length <= cpuIndex) {
                        continue;
                    }
                    String cpu = param[cpuIndex];
                    if (cpu.endsWith("%")) {
                        cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                    }
                    cpuUsed = Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();
                    break;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }finally{
            if(process != null){
                // The loop can stop at the first match before top has written all its output, so
                // the process is destroyed here.
                process.destroy();
            }
        }

        return cpuUsed;
    }

    /**
     * 获取内存占用大小
     * @param context
     * @return 单位M
     */
    public static float  getMemoryData(Context context){
        if(context == null){
            return 0;
        }
        float memory = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int myPid = android.os.Process.myPid();
            int[] pids = {myPid};
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            if (memoryInfo.length > 0) {
                int pssSum = memoryInfo[0].getTotalPss();
                if(pssSum>=0) {
                    memory = pssSum / 1024.0F;
                }
            }
        }catch (Exception e){

        }
        return memory;
    }

    /**
     * Returns the index of the first whitespace-separated token containing "CPU", e.g. the "%CPU"
     * column. Returns -1 if there is none.
     */
    private static int getCPUIndex(String cpuInfo) {
        if(cpuInfo.contains("CPU")){
            String[] param = cpuInfo.split("\\s+");
            for (int i = 0; i < param.length; ++i) {
                if (param[i].contains("CPU")) {
                    return i;
                }
            }
        }
        return -1;
    }

}
