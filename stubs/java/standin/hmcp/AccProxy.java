// Stand-in for the acceleration proxy of the second SDK's service (standin.hmcp.HmcpServers starts it):
// an HTTP CONNECT relay on the loopback address that the engine stand-in's connection goes through
// after connectAccProxy; it takes any credentials, records them and relays the bytes both ways.
// Not the real service.
package standin.hmcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class AccProxy {
    private final HmcpServers servers;
    private final ServerSocket server;

    AccProxy(HmcpServers servers) throws IOException {
        this.servers = servers;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HmcpServers.HOST), HmcpServers.ACC_PROXY_PORT));
    }

    void start() {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void shutdown() {
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
    }

    private void relay(Socket client) {
        try (Socket in = client) {
            String head = readHead(in.getInputStream());
            String[] request = head.split("\r\n")[0].split(" ");
            String user = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("proxy-authorization: basic ")) {
                    user = new String(Base64.getDecoder().decode(line.substring(27).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
                }
            }
            if (!"CONNECT".equals(request[0]) || request.length < 2) {
                in.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String[] target = request[1].split(":");
            servers.record("acc proxy CONNECT " + request[1] + " user=" + user);
            try (Socket out = new Socket(target[0], Integer.parseInt(target[1]))) {
                in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> pipe(out, in));
                pipe(in, out);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed");
            }
            head.append((char) c);
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        }
        try {
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "hmcp-acc-proxy");
        thread.setDaemon(true);
        thread.start();
    }
}
