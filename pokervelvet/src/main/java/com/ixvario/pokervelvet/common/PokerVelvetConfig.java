package com.ixvario.pokervelvet.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton for properties reading
 */
public final class PokerVelvetConfig implements  FileChangeListener{

    private static Logger trace = LoggerFactory.getLogger(PokerVelvetConfig.class);

    public static final String PROPERTIES_FULL_PATH = "/opt/SmartFoxServer_2X/SFS2X/config/pokervelvet.properties";
    public static final String RB_CONFIG_CHECKPERIOD = "pokervelvet.config.checkPeriod";

    /**
     * Replaced as a whole on each successful load and never modified in place; volatile makes the
     * new object visible to reader threads without locking.
     */
    private volatile Properties velvetPokerProperties = new Properties();
    private long checkPeriod ;

    /**
     * The singleton instance
     */
    private static volatile PokerVelvetConfig pokerVelvetConfig = null;

    /**
     * Runs once, from getInstance(); if the file cannot be read, the error is logged and the
     * instance starts with no properties.
     */
    private PokerVelvetConfig() {
        reloadProperties();
    }

    /**
     * return of PokerVelvetConfig singleton
     */
    public static PokerVelvetConfig getInstance() {

        // Double-checked locking: the volatile field lets threads skip the lock once the instance
        // is published, and the second check stops two threads from both constructing it.
        if (pokerVelvetConfig == null) {
            synchronized (PokerVelvetConfig.class) {
                if (pokerVelvetConfig == null) {
                    trace.info("PokerVelvetConfig getInstance() - loading configuration");
                    pokerVelvetConfig = new PokerVelvetConfig();
                }
            }
        }
        return pokerVelvetConfig;
    }

    private void reloadProperties() {
        trace.info("PokerVelvetConfig reloadProperties() - start");
        // readers keep the former settings until the new ones are loaded in full
        Properties properties = new Properties();
        try(InputStream in = new FileInputStream(PROPERTIES_FULL_PATH)) {
            properties.load(in);
            velvetPokerProperties = properties;
            // The new properties are already in use at this point, so a missing or non-numeric
            // check period skips only the listener registration; the exception is logged below.
            setCheckPeriod(Long.parseLong(velvetPokerProperties.getProperty(RB_CONFIG_CHECKPERIOD)));
            trace.info("PokerVelvetConfig reloadProperties() - finished successfully");
            traceConfiguration();
        }  catch (Exception e) {
            trace.error("PokerVelvetConfig reloadProperties() - exception happened during reading config", e);
        }
    }

    /**
     * Synchronized so that concurrent reloads set the period and register the listener one at a
     * time.
     */
    private synchronized void setCheckPeriod(long checkPeriodVal){
        trace.info("PokerVelvetConfig setCheckPeriod() - checkPeriod: {}", checkPeriodVal);
        this.checkPeriod = checkPeriodVal;
        try {
            // Called on every successful load, including the reloads started by fileChanged().
            FileMonitor.getInstance().addFileChangeListener(this,PROPERTIES_FULL_PATH,this.checkPeriod);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * A routine that decides what to do in case of file changed
     */
    @Override
    public void fileChanged(String filename) {
        trace.info("PokerVelvetConfig fileChanged() - fileName={}", filename);
        // Rereads the whole file, so keys removed from it disappear from the settings.
        reloadProperties();
    }

    private String getValue(String key) {
        return velvetPokerProperties.getProperty(key);
    }

    /**
     * Returning a string value from a properties file
     * @param key the key
     * @return the string
     */
    public static String getStringValue(String key) {
        // Returns null for an absent key.
        return getInstance().getValue(key);
    }

    /**
     * Returning int value from a properties file
     * @param key the key
     * @return the int value
     */
    public static int getIntValue(String key) {
        // Throws NumberFormatException when the key is absent or the value is not an int;
        // getLongValue behaves the same for long.
        return Integer.parseInt(getInstance().getValue(key));
    }

    /**
     * Returning long value from a properties file
     * @param key the key
     * @return the long value
     */
    public static long getLongValue(String key) {
        return Long.parseLong(getInstance().getValue(key));
    }
    /**
     * Returning boolean value from a properties file
     * @param key the key
     * @return the boolean value
     */
    public static boolean getBoolValue(String key) {
        // An absent key, or any value other than "true" in any letter case, gives false.
        return Boolean.parseBoolean(getInstance().getValue(key));
    }

    private void traceConfiguration(){
        for(Object key: velvetPokerProperties.keySet()){
            // The cast holds because Properties.load stores only String keys.
            trace.info("PokerVelvetConfig traceConfiguration() {}={}", key, velvetPokerProperties.getProperty((String) key));
        }
    }
}
