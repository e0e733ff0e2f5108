/*
 * Supplies the connection base class with a player: each call builds a new RtcPlayerImpl around a
 * fresh VrtcFullPresenter, initializes it, and then binds it to the stream view of the view
 * ViewManager currently holds.
 */
package com.draletro.adapter.xrtc.full;

import com.draletro.adapter.xrtc.base.StatsListener;
import com.draletro.adapter.xrtc.base.VRTCConnection;
import com.draletro.adapter.xrtc.base.VRTCPlayer;
import com.draletro.adapter.xrtc.base.impl.RtcPlayerImpl;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.video.ViewManager;

public class FullXrtcAdapter extends VRTCConnection {

    @Override
    protected VRTCPlayer createPlayer(StatsListener statsListener) {
        VrtcFullPresenter decodePresenter = new VrtcFullPresenter() ;
        VRTCPlayer player = new RtcPlayerImpl(statsListener , decodePresenter) ;

        //初始化
        player.init();

        // When no view is registered yet, the player is returned without a surface and nothing in
        // this method attaches one later.
        LightPlayView majorLightView = ViewManager.getInstance().getView();
        if (majorLightView != null){
            player.setSurface(majorLightView.getStreamView());
        }

        return player ;
    }
}
