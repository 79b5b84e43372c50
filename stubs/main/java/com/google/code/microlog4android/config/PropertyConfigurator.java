// Replacement for microlog4android's PropertyConfigurator (the library is on no registry): reads
// the level from the app's assets/microlog.properties (key microlog.level: DEBUG, INFO, WARN or
// ERROR); without that file the level stays DEBUG.
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import com.google.code.microlog4android.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {
    private static final String FILE = "microlog.properties";

    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
        } catch (IOException e) {
            return;
        }
        String level = properties.getProperty("microlog.level", "DEBUG").trim().toUpperCase();
        switch (level) {
            case "INFO": Logger.setLevel(Log.INFO); break;
            case "WARN": Logger.setLevel(Log.WARN); break;
            case "ERROR": Logger.setLevel(Log.ERROR); break;
            default: Logger.setLevel(Log.DEBUG);
        }
    }
}
