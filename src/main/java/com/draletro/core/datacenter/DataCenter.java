/*
 * Process-wide holder for six per-session data objects: session, connection, app settings, audio
 * config, stream state and debug settings. They are reached through a lazily created singleton,
 * and every object is created together with the instance. Each getter re-creates its object only
 * if the field is null, using the same DataCenter.class lock as getInstance and release. release
 * calls each object's reset method through releaseAll and then drops the instance, so the next
 * getInstance builds a fresh DataCenter with new objects.
 */
package com.draletro.core.datacenter;

import com.draletro.core.common.log.VIULogger;

public class DataCenter {
    private volatile PlaySessionData lsSession =new PlaySessionData();
    private volatile ConnectionInfo connectionInfo=new ConnectionInfo();
    private volatile AppData settings = new AppData();
    private volatile AudioConfig monitor = new AudioConfig();
    private volatile StreamState streamState = new StreamState();
    private volatile DebugSettings debugSettings = new DebugSettings();

    private static volatile DataCenter instance ;

    private DataCenter() {}

    /**
     * Double-checked creation. The volatile instance lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static DataCenter getInstance(){
        if(null == instance) {
            synchronized (DataCenter.class) {
                if (null == instance) {
                    VIULogger.water(VIULogger.DEBUG, "DataCenter", "API-> createInstance");
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }
    /**
     * releaseAll locks the same monitor again, which works because Java monitors are reentrant.
     * References already handed out keep pointing at the old, reset objects after the instance is
     * dropped.
     */
    public static void release(){
        synchronized (DataCenter.class) {
            if(null!=instance){
                VIULogger.water(VIULogger.DEBUG, "DataCenter", "API-> releaseInstance");
                instance.releaseAll();
                instance = null;
            }
        }
    }
    public AppData getSettings(){
        if(null==settings){
            synchronized (DataCenter.class){
                if(null==settings){
                    settings=new AppData();
                }
            }
        }
        return settings;
    }

    public AudioConfig getMonitor() {
        if(null==monitor){
            synchronized (DataCenter.class){
                if(null==monitor){
                    monitor=new AudioConfig();
                }
            }
        }
        return monitor;
    }

    public PlaySessionData getLsSession(){
        if (null==lsSession){
            synchronized (DataCenter.class){
                if(null== lsSession){
                    lsSession=new PlaySessionData();
                }
            }
        }
        return lsSession;
    }

    public DebugSettings getDebugSettings() {
        if(null==debugSettings){
            synchronized (DataCenter.class){
                if(null==debugSettings){
                    debugSettings=new DebugSettings();
                }
            }
        }
        return debugSettings;
    }

    public StreamState getStreamState() {
        if(null==streamState){
            synchronized (DataCenter.class){
                if(null==streamState){
                    streamState=new StreamState();
                }
            }
        }
        return streamState;
    }

    public ConnectionInfo getConnectionInfo() {
        if(null==connectionInfo){
            synchronized (DataCenter.class){
                if(null==connectionInfo){
                    connectionInfo=new ConnectionInfo();
                }
            }
        }
        return connectionInfo;
    }

    /**
     * Resets the contents without replacing the objects, so references taken earlier stay valid
     * and see the reset values; the null checks skip any field that is null.
     */
    public void releaseAll(){
        synchronized (DataCenter.class) {
            if (null != lsSession)lsSession.resetSession();
            if (null != connectionInfo) connectionInfo.resetSessionInfo();
            if (null != settings) settings.reset();
            if (null != monitor) monitor.reset();
            if (streamState != null)streamState.reset();
            if(debugSettings!=null)debugSettings.reset();
        }
    }
}
