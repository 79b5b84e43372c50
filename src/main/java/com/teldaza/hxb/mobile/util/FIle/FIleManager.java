/*
 * Static helper that dumps raw bytes to up to two files in the external storage root. fos targets
 * a file named receiveHDMI and is fed by write and writeString; filenamefos targets a caller-named
 * file and is fed by writeOther. A create call must come first, since writes to a stream that is
 * still null are silently dropped, and close shuts both streams and nulls them. Every method
 * returns at once when isWrite is false, and I/O errors are only printed.
 */
package com.teldaza.hxb.mobile.util.FIle;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FIleManager {
    private static FileOutputStream fos;
    private static FileOutputStream filenamefos;
    /**
     * Starts true and no code here changes it, so it works as a fixed switch for all methods.
     */
    private static boolean isWrite = true;

    public static void create()
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "receiveHDMI");
        try {
            // FileOutputStream without append truncates an existing receiveHDMI file.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void create(String name)
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        // The named stream is opened once; later calls with any name are ignored until close nulls
        // it.
        if(filenamefos == null)
        {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + name);
            try {
                filenamefos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    public static void close()
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        try {
            if(fos != null) {
                fos.close();
            }
            if(filenamefos != null)
            {
                filenamefos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        fos = null;
        filenamefos = null;
    }

    public static void write(byte[] data)
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        try {
            if(fos != null) {
                fos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeString(String string)
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        try {
            if(fos != null) {
                // getBytes uses the platform default charset.
                fos.write(string.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeOther(byte[] data)
    {
        if(!FIleManager.isWrite)
        {
            return;
        }
        try {
            if(filenamefos != null) {
                filenamefos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
