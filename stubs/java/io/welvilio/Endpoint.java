// Stand-in for the VRtc engine's native endpoint (one peer session): no media engine and no ICE. It
// answers the signalling with a plain local description; once the remote description (or a remote
// candidate) names a host candidate it opens a plain TCP link there, reports the connection and the
// "control" data channel, and carries the data channel's messages over it (a kind byte 'D', a 4-byte
// length, the bytes). A unit of kind 'V' from the far end is handed to the observer's decode path as
// one encoded key frame, as the engine does for received video. Not the real engine.
package io.welvilio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Endpoint {
    private static final Pattern CANDIDATE = Pattern.compile("candidate:\\S+ \\d+ \\S+ \\d+ (\\S+) (\\d+) typ host");

    private final String id;
    private final EndpointObserver observer;
    /** The engine's own thread: every observer callback comes from it, as from the native side. */
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private CallProfile callProfile;
    private int[] audioCodecs;
    private int[] videoCodecs;
    private volatile boolean hungUp;
    private String remoteHost;
    private int remotePort;
    private boolean described;
    private Socket link;
    private DataOutputStream out;
    private boolean decoderReady;

    public Endpoint(String id, EndpointObserver observer) {
        this.id = id;
        this.observer = observer;
    }

    public String getId() {
        return id;
    }

    public void setSupportAudioCodecs(int[] codecs) {
        audioCodecs = codecs;
    }

    public void setSupportVideoCodecs(int[] codecs) {
        videoCodecs = codecs;
    }

    /** With no remote sdp this offers; with one it answers and connects. */
    public void callOrAnswer(final CallProfile profile, final String type, final String sdp) {
        callProfile = profile;
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (sdp == null) {
                    describe("offer");
                } else {
                    readCandidate(sdp);
                    described = true;
                    describe("answer");
                    connect();
                }
            }
        });
    }

    public void addRemoteDescription(String type, final String sdp) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                readCandidate(sdp);
                described = true;
                connect();
            }
        });
    }

    public void addRemoteIceCandidate(String sdpMid, int sdpMLineIndex, final String sdp) {
        engine.execute(new Runnable() {
            @Override
            public void run() {
                readCandidate(sdp);
                if (described) {
                    connect();
                }
            }
        });
    }

    public boolean deliverData(String label, ByteBuffer data, long timestamp, long sendTime) {
        DataOutputStream stream = out;
        if (hungUp || stream == null) {
            return false;
        }
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try {
            synchronized (stream) {
                stream.writeByte('D');
                stream.writeInt(bytes.length);
                stream.write(bytes);
                stream.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void hangup() {
        hungUp = true;
        close();
        engine.shutdown();
    }

    static void nativeOnDecodedFrame(long nativeAndroidEndpoint, VideoFrame frame, Integer decodeTimeMs,
                                     Integer qp, boolean isSlice) {
    }

    private void describe(String type) {
        String sdp = "v=0\r\no=endpoint 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=application 9 TCP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n";
        observer.onLocalDescription(id, type, sdp);
        observer.onIceCandidate(id, "0", 0, "candidate:1 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active");
    }

    private void readCandidate(String sdp) {
        Matcher matcher = CANDIDATE.matcher(sdp == null ? "" : sdp);
        if (matcher.find()) {
            remoteHost = matcher.group(1);
            remotePort = Integer.parseInt(matcher.group(2));
        }
    }

    private void connect() {
        if (hungUp || link != null || remoteHost == null) {
            return;
        }
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(remoteHost, remotePort), 5000);
            link = socket;
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            observer.onError(id, -1, "connect " + remoteHost + ":" + remotePort + " failed: " + e.getMessage());
            observer.onDisconnected(id);
            return;
        }
        observer.onConnected(id);
        observer.onDataOpened(id, "control");
        final Socket socket = link;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, "endpoint-" + id);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!hungUp) {
                final int kind = in.readByte();
                final byte[] data = new byte[in.readInt()];
                in.readFully(data);
                engine.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (kind == 'V') {
                            receiveVideo(data);
                        } else {
                            observer.onDataMessage(id, "control", ByteBuffer.wrap(data), true);
                        }
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            if (!hungUp) {
                engine.execute(new Runnable() {
                    @Override
                    public void run() {
                        observer.onDataClosed(id, "control");
                        observer.onDisconnected(id);
                    }
                });
            }
        }
    }

    /** The stand-in server's plain key frame carries its picture size after the SPS header. */
    private void receiveVideo(byte[] data) {
        ByteBuffer frame = ByteBuffer.wrap(data);
        int width = data.length > 11 ? frame.getShort(8) : 0;
        int height = data.length > 11 ? frame.getShort(10) : 0;
        if (!decoderReady) {
            decoderReady = true;
            observer.onVideoDecodeInit(id, new VideoDecoderSettings(1, width, height, false),
                    new VideoCodecInfo(VideoCodecMimeType.H264.name(), null), new VideoDecoderCallback(0));
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data).rewind();
        long now = System.nanoTime();
        observer.onVideoDecodeFrame(id, new EncodedImage(buffer, width, height, now,
                EncodedImage.FrameType.VideoFrameKey, 0, new VideoFrameTiming(0, 0, now, 0, 0, 0, 0)));
    }

    private void close() {
        Socket socket = link;
        link = null;
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
