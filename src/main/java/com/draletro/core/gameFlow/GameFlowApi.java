package com.draletro.core.gameFlow;

import com.draletro.core.datareport.appreport.ReportCode;

/**
 * Flow control used by the SDK; one implementation holds the single current status.
 */
public interface GameFlowApi {

    /**
     * start releasing.
     *
     * @param reportCode release code.
     */
    boolean startRelease(ReportCode reportCode);

    /**
     * judge current status is same as specific one.
     */
    boolean isInState(GameStatus status);

    /**
     * reset api.
     */
    void init();

    /**
     * get current status, none/prepareArea/allocResource/rePrepareArea/startGsmAndLs/playing/releasing
     */
    GameStatus getState();

    /**
     * judge status if has ever visited, such as rePrepareArea/allocResource
     *
     * @param status status
     * @return true or not
     */
    boolean hasVisited(GameStatus status);

    /**
     * judge idle or not after call ILightPlay.release().
     *
     * @return true or not.
     */
    boolean isIdle();

    /**
     * judge releasing or not after call IlightPlay.release() and not completed yet.
     */
    boolean isReleasing();

    /**
     * judge current status playing or not.
     *
     * @return true or not
     */
    boolean isPlaying();

}
