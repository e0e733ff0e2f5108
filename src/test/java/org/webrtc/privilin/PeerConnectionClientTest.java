package org.webrtc.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * A client closed while its connection still waits on the acceleration proxy: the engine reports
 * the failed connection after the close, and no thread dies of it. The command channel's frames
 * name their message type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeerConnectionClientTest {
    @Test
    public void closeWhileTheProxyIsSilentCrashesNoEngineThread() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy.setSoTimeout(3000);
            PeerConnectionClient client = new PeerConnectionClient(RuntimeEnvironment.getApplication(), null, null,
                    (PeerConnectionClient.PeerConnectionEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{PeerConnectionClient.PeerConnectionEvents.class}, (p, method, args) -> {
                                events.add(method.getName());
                                return null;
                            }), null);
            client.createPeerConnectionFactory(new PeerConnectionFactory.Options());
            client.createPeerConnection(new ArrayList<>(), new ArrayList<>());
            client.ConnectAccProxy("127.0.0.1", proxy.getLocalPort(), "u", "p");
            client.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, "v=0"));
            client.addRemoteIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 1 127.0.0.1 9 typ host"));
            try (Socket silent = proxy.accept()) {
                client.close();
                for (int i = 0; i < 100 && !events.contains("onAccProxyConnectStateChange"); i++) {
                    Thread.sleep(20);
                }
                Thread.sleep(200);
            }
            assertTrue(events.contains("onAccProxyConnectStateChange"));
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T ignoring(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> null);
    }

    @Test
    public void binaryDataIsSentWithTheBinaryMessageType() throws Exception {
        try (ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            remote.setSoTimeout(3000);
            PeerConnection connection = PeerConnectionFactory.builder().createPeerConnectionFactory().createPeerConnection(
                    new PeerConnection.RTCConfiguration(new ArrayList<>()), ignoring(PeerConnection.Observer.class));
            connection.setRemoteDescription(ignoring(SdpObserver.class), new SessionDescription(SessionDescription.Type.OFFER, "v=0"));
            connection.setLocalDescription(ignoring(SdpObserver.class), new SessionDescription(SessionDescription.Type.ANSWER, "v=0"));
            connection.addIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 1 127.0.0.1 " + remote.getLocalPort() + " typ host"));
            CountDownLatch open = new CountDownLatch(1);
            HmTransDeviceImpl device = new HmTransDeviceImpl();
            try (Socket peer = remote.accept()) {
                assertTrue(device.init(connection, "command", 0, new HmTransDevice.Observer() {
                    public void onOpen() {
                        open.countDown();
                    }

                    public void onClose() {
                    }

                    public void onMessage(byte[] msg, boolean isBinary) {
                    }
                }));
                assertTrue(open.await(5, TimeUnit.SECONDS));
                assertTrue(device.sendData(new byte[]{5}, 0));

                DataInputStream in = new DataInputStream(peer.getInputStream());
                assertEquals('O', in.read());
                assertEquals("command", in.readUTF());
                assertEquals('M', in.read());
                assertEquals("command", in.readUTF());
                in.readBoolean();
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                assertEquals("[1, 1, 5]", Arrays.toString(frame));
            }
            connection.dispose();
        }
    }
}
