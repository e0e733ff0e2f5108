package com.draletro.core.gameFlow;

import java.util.LinkedHashMap;

/**
 * Contract for one flow status, created by GameStatus.createInstance() and driven by the flow
 * manager.
 */
public interface GameStatusApi {
    /**
     * status out interface.
     */
    interface StatusListener {
        /**
         * switch to new status event.
         *
         * @param newStatus new status type.
         * @param params    params.
         */
        void switchStatus(GameStatus newStatus, LinkedHashMap<String, Object> params);
    }

    /**
     * start status action after this api is called.
     */
    void start();

    /**
     * stop status behavior.
     */
    void stop();

    /**
     * update status.
     *
     * @param loop looper count.
     */
    void update(long loop);

    /**
     * called before start().
     *
     * @param type     current status type.
     * @param listener switch to new status event.
     * @param params   params;
     */
    void create(GameStatus type, StatusListener listener, LinkedHashMap<String, Object> params);

    /**
     * get current status type.
     *
     * @return status type.
     */
    GameStatus getType();
}
