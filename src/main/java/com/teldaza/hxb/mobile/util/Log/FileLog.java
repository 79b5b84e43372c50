/*
 * Wraps microlog4android loggers and caches one FileLog per name in a static map, so getLogger
 * with the same class or name returns the same object.
 */
package com.teldaza.hxb.mobile.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.HashMap;

public class FileLog {

    private String globalName;
    private static HashMap<String,FileLog> map = new HashMap<String,FileLog>();
    /**
     * Built directly rather than through getLogger, so it is not stored in the map;
     * getLogger("singleInstance") creates a separate FileLog.
     */
    public static FileLog instance = new FileLog("singleInstance");
    Logger logger ;
    
    private FileLog(String name) {
        this.globalName = name;
        logger = LoggerFactory.getLogger(name);
    }
    
    /**
     * A class is keyed by its fully qualified name, so a class and its name string share one map
     * entry.
     */
    public static FileLog getLogger(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("The clazz must not be null.");
        }

        return getLogger(clazz.getName());
    }

    public static FileLog getLogger(String name) {
        if (name == null) {
            throw new IllegalArgumentException("The Logger name must not be null.");
        }
        
        if(!map.containsKey(name))
        {
            FileLog log = new FileLog(name);
            map.put(name, log);
        }
        return map.get(name);
    }
    
    
    public void info(Object msg)
    {
        logger.info(msg);
    }
    
    public void error(Object msg)
    {
        logger.error(msg);
    }
    
}
