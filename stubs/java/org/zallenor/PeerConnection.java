// Stand-in for the peer connection of the WebRTC-based media engine (org.zallenor): keeps its configuration; makes no connection and no callbacks; not the real engine.
package org.zallenor;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnectionChange(IceConnectionState newState);

        void onDataChannel(DataChannel dataChannel);

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel(label);
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return false;
    }

    public boolean getStats(StatsObserver observer, MediaStreamTrack track) {
        return false;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public boolean setPropertyLong(String name, long value) {
        return false;
    }

    public void dispose() {
        senders.clear();
    }
}
