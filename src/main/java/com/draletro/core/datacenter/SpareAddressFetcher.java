/*
 * Fetches spare LS addresses from the backend when the session's address list has run out, and
 * merges them into the shared PlaySessionData. requestSpareAddresses sends a protobuf request
 * through NetworkManager and moves the session to its next address at once, without waiting for a
 * reply. The static callback later handles the reply by its gerrcode, putting new addresses at the
 * front of the list and clearing in-use flags.
 */
package com.draletro.core.datacenter;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.utils.SystemUtils;
import com.pb.nano.Zennorio;

import java.util.concurrent.CopyOnWriteArrayList;

public class SpareAddressFetcher {


    public static void requestSpareAddresses() {
        final PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
        if(lsSession != null){
            // A request is sent only when the address list reports itself exhausted. The switch
            // below runs in every case, so with an exhausted list it happens before any reply can
            // add new entries.
            if(lsSession.isLsAddressExhausted()){
                VIULogger.water(VIULogger.WATER,"LsLaunch","to start get spare address form backend");
                final String sessionId = NetworkSessionHelper.newRequestId();
                Zennorio.CGMessage message = MessageBuilder.buildSpareAddressMessage(sessionId);
                NetworkManager.getInstance().sendMessageWithType(sessionId, message.cmdtype,
                        MessageNano.toByteArray(message), spareAddressCallback, 3000);
            }

            lsSession.switchToNextLsAddress();
        }
    }


    private static NetworkApi.NetworkCallback spareAddressCallback = new NetworkApi.NetworkCallback() {
        @Override
        public void onResponse( final int type,  final Object response,
                               NetworkError networkError) {
            if (response != null) {
                // The cast assumes the response for this command type is a CGRspAllocSpareAddress.
                // A null response or a null result is ignored.
                Zennorio.CGRspAllocSpareAddress rsp =
                        (Zennorio.CGRspAllocSpareAddress) response;
                if(rsp.result != null){
                    VIULogger.water(VIULogger.WATER,"LsLaunch",SystemUtils.cleanString(rsp.toString()));
                    int gErrorCode = rsp.result.gerrcode;
                    // Each gerrcode is matched exactly. 5700301 logs and returns; 5700302 turns
                    // domain checking off and falls through to the next test; 5700300 merges the
                    // addresses. Any other code is only logged above.
                    if(gErrorCode == 5700301){
                        VIULogger.water(VIULogger.WATER,"LsLaunch","get spare address form backend failed! gErrorCode : " + gErrorCode);
                        return;
                    }
                    if(gErrorCode == 5700302){
                        PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
                        if(lsSession != null){
                            lsSession.setCheckLsDomain(false);
                        }
                        VIULogger.water(VIULogger.WATER,"LsLaunch","get spare address form backend reach maxCount !");
                    }

                    if(gErrorCode == 5700300){
                        if(rsp.resourceAddresses != null){
                            if(rsp.resourceAddresses.length > 0 ){
                                VIULogger.water(VIULogger.WATER,"LsLaunch","get spare address form backend suc !");
                                PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
                                if(lsSession != null){
                                    CopyOnWriteArrayList<DomainParseEntity> playDomains = lsSession.getLsParseEntities();
                                    if(playDomains == null){
                                        playDomains = new CopyOnWriteArrayList<>();
                                    }
                                    // Each address is inserted at index 0, so the batch lands
                                    // before the old entries in reverse order: an old list [X] and
                                    // a reply [A, B] become [B, A, X]. On a CopyOnWriteArrayList
                                    // every add copies the backing array.
                                    for(int i = 0 ; i < rsp.resourceAddresses.length ; i++ ){
                                        playDomains.add(0,DomainParseEntity.parseFrom(rsp.resourceAddresses[i]));
                                    }
                                    // Setting the list back matters when a new list was made above
                                    // because the session held null.
                                    lsSession.setLsParseEntities(playDomains);
                                    lsSession.clearInUseFlags();
                                }

                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTimeout(NetworkError error) {
            VIULogger.water(VIULogger.WATER,"LsLaunch","get spare address form backend timeout !");
        }
    };



}
