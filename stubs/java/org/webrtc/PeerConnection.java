// Stand-in for the peer connection of the WebRTC-based media engine (org.webrtc): answers the remote
// offer with plain SDP made from it, gives one host candidate, and takes a TCP connection to the first
// remote candidate's address as ICE (CONNECTED once it is open); its data channels then carry their
// messages over that connection, and each video m-line of the offer becomes a remote track that
// delivers one plain frame a moment after it is connected; with an audio track added it sends what the audio device module
// records over that connection too. A proxy set on it (an HTTP CONNECT relay with
// basic credentials) carries the transport from then on (a live one is moved over); the network it is
// told to prefer is logged. No media, no native load; not the real engine.
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnection {
    private static final long FRAME_DELAY_MS = 200;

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

        /** The transport's path through the proxy of setProxy is up (true) or was refused or lost (false). */
        default void onProxyConnectionChange(boolean connected) {
        }
    }

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final AudioDeviceModule audioDevice;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private final List<VideoTrack> remoteVideo = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteHost;
    private int remotePort;
    private Socket transport;
    private DataOutputStream transportOut;
    private boolean disposed;
    private String proxyHost;
    private int proxyPort;
    private String proxyCredentials;

    PeerConnection(RTCConfiguration configuration, Observer observer, AudioDeviceModule audioDevice) {
        this.configuration = configuration;
        this.observer = observer;
        this.audioDevice = audioDevice;
    }

    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        // Init is ignored here; WebRTC applies its ordering, retransmit and id settings to the
        // channel.
        DataChannel channel = new DataChannel(label, this);
        channels.add(channel);
        if (transportOut != null) {
            open(channel);
        }
        return channel;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            remoteDescription = sdp;
        }
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=video")) {
                VideoTrack track = new VideoTrack();
                synchronized (this) {
                    remoteVideo.add(track);
                }
                observer.onAddTrack(new RtpReceiver(track), new MediaStream[0]);
            }
        }
        // Called on the caller's thread before returning; WebRTC calls SDP observers later from
        // its signaling thread.
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    /**
     * The answer to the remote offer: its lines, with the direction and DTLS role of the answering side.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription offer = remoteDescription;
        if (offer == null || offer.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        // Only the offer's text is changed; WebRTC builds the answer from the local tracks and
        // codecs.
        String answer = offer.description
                .replace("a=setup:actpass", "a=setup:active")
                .replace("a=sendonly", "a=recvonly");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            localDescription = sdp;
        }
        sdpObserver.onSetSuccess();
        // One fixed loopback candidate is given at once; WebRTC gathers candidates only after this
        // call.
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active"));
        connectIfReady();
    }

    /**
     * Takes "candidate:foundation component transport priority address port typ ..." lines.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        String[] fields = candidate.sdp.split(" ");
        if (fields.length < 6) {
            return false;
        }
        synchronized (this) {
            if (remoteHost == null) {
                remoteHost = fields[4];
                remotePort = Integer.parseInt(fields[5]);
            }
        }
        connectIfReady();
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        // Never removes anything; WebRTC's removes the candidates and returns its result.
        return false;
    }

    /**
     * The relay the transport goes through from now on (null host: straight to the remote); a live
     * transport is moved over to the new path.
     */
    public void setProxy(String host, int port, String username, String password) {
        Socket old;
        synchronized (this) {
            proxyHost = host;
            proxyPort = port;
            proxyCredentials = host == null ? null : java.util.Base64.getEncoder().encodeToString(
                    (username + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            old = transport;
            transport = null;
            transportOut = null;
        }
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                // already closed
            }
        }
        connectIfReady();
    }

    /** The network the transport prefers (logged: loopback is the only path here). */
    public void setPreferCellular(boolean cellular) {
        Logging.d("PeerConnection", "prefers " + (cellular ? "cellular" : "the default network"));
    }

    private void connectIfReady() {
        Socket socket;
        synchronized (this) {
            if (disposed || transport != null || localDescription == null || remoteDescription == null || remoteHost == null) {
                return;
            }
            socket = transport = new Socket();
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        Thread thread = new Thread(() -> runTransport(socket), "webrtc-transport");
        thread.setDaemon(true);
        thread.start();
    }

    /** Opens the path through the proxy: CONNECT to the remote, answered 200. */
    private void connectThroughProxy(Socket socket, String host, int port, String credentials) throws IOException {
        socket.connect(new java.net.InetSocketAddress(host, port), 5000);
        String target = remoteHost + ":" + remotePort;
        socket.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target
                + "\r\nProxy-Authorization: Basic " + credentials + "\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        StringBuilder head = new StringBuilder();
        java.io.InputStream in = socket.getInputStream();
        for (int c; !head.toString().endsWith("\r\n\r\n"); head.append((char) c)) {
            if ((c = in.read()) < 0) {
                throw new IOException("proxy closed");
            }
        }
        if (!head.toString().matches("HTTP/1\\.[01] 200[\\s\\S]*")) {
            throw new IOException("proxy refused: " + head.toString().split("\r\n")[0]);
        }
    }

    private void runTransport(Socket socket) {
        List<VideoTrack> tracks;
        String viaHost;
        try {
            int viaPort;
            String credentials;
            synchronized (this) {
                viaHost = proxyHost;
                viaPort = proxyPort;
                credentials = proxyCredentials;
            }
            if (viaHost != null) {
                try {
                    connectThroughProxy(socket, viaHost, viaPort, credentials);
                } catch (IOException e) {
                    observer.onProxyConnectionChange(false);
                    throw e;
                }
            } else {
                socket.connect(new java.net.InetSocketAddress(remoteHost, remotePort), 5000);
            }
            synchronized (this) {
                if (transport != socket) {
                    socket.close();
                    return;
                }
                transportOut = new DataOutputStream(socket.getOutputStream());
                for (DataChannel channel : channels) {
                    open(channel);
                }
                tracks = new ArrayList<>(remoteVideo);
            }
        } catch (IOException e) {
            Logging.e("PeerConnection", "ICE failed: " + e);
            observer.onIceConnectionChange(IceConnectionState.FAILED);
            return;
        }
        if (viaHost != null) {
            observer.onProxyConnectionChange(true);
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        if (audioDevice instanceof JavaAudioDeviceModule && senders.stream().anyMatch(sender -> sender.track() instanceof AudioTrack)) {
            ((JavaAudioDeviceModule) audioDevice).startRecording((data, offset, length) -> sendAudio(data, offset, length));
        }
        try {
            // media follows the connection (after its handshake): the frame must not reach the
            // renderer before the observer has passed the connection on
            Thread.sleep(FRAME_DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        for (VideoTrack track : tracks) {
            track.deliverFrame();
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (int kind; (kind = in.read()) >= 0; ) {
                String label = in.readUTF();
                if (kind == 'O') {
                    DataChannel channel = new DataChannel(label, this);
                    channels.add(channel);
                    observer.onDataChannel(channel);
                    channel.open();
                    continue;
                }
                boolean binary = in.readBoolean();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                for (DataChannel channel : channels) {
                    if (channel.label().equals(label)) {
                        channel.receive(bytes, binary);
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
        synchronized (this) {
            if (disposed || transport != socket) {
                // disposed, or moved to another path
                return;
            }
        }
        observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
    }

    private void open(DataChannel channel) {
        try {
            transportOut.write('O');
            transportOut.writeUTF(channel.label());
            transportOut.flush();
        } catch (IOException e) {
            return;
        }
        channel.open();
    }

    synchronized boolean send(DataChannel channel, byte[] bytes, boolean binary) {
        if (transportOut == null) {
            return false;
        }
        try {
            transportOut.write('M');
            transportOut.writeUTF(channel.label());
            transportOut.writeBoolean(binary);
            transportOut.writeInt(bytes.length);
            transportOut.write(bytes);
            transportOut.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An 'A' frame: the label "audio", the length and the recorded PCM bytes. */
    private synchronized int sendAudio(byte[] data, int offset, int length) {
        if (transportOut == null) {
            return -1;
        }
        try {
            transportOut.write('A');
            transportOut.writeUTF("audio");
            transportOut.writeInt(length);
            transportOut.write(data, offset, length);
            transportOut.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean getStats(StatsObserver observer, MediaStreamTrack track) {
        // The observer is never called here; WebRTC's reports through onComplete.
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
        Socket socket;
        synchronized (this) {
            disposed = true;
            senders.clear();
            socket = transport;
            transportOut = null;
        }
        if (audioDevice instanceof JavaAudioDeviceModule) {
            ((JavaAudioDeviceModule) audioDevice).stopRecording();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        for (DataChannel channel : channels) {
            channel.dispose();
        }
    }
}
