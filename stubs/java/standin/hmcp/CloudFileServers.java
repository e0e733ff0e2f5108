// Stand-in for the cloud instance's file service of the second SDK (part of standin.hmcp.HmcpServers);
// not the real instance. Files live in memory under /sdcard/Pictures/ of the instance:
//  - the upload socket: connections to the instance's ws server with proto=4 (BatchUploadTask); a start
//    order ({type:upload_image, code:start, fileName, fileSize, md5sum}) is answered "ready", the binary
//    segments are kept, the end order is answered "success" and the file is stored ("error" when size or
//    md5 do not match what the start order said);
//  - the file list: the ws server's {type:download_file, event:download_file_list} order is answered
//    with the stored files (name, cloudPath, size, fileType, url);
//  - the files over HTTP on port 18190: GET <cloudPath><name> with "Range: bytes=N-" gets 206 and the
//    bytes from N on.
package standin.hmcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CloudFileServers {
    static final int FILE_PORT = 18190;
    static final String CLOUD_PATH = "/sdcard/Pictures/";

    private final HmcpServers servers;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<WebSocket, Upload> uploads = new ConcurrentHashMap<>();
    private ServerSocket http;

    /** An upload socket: the file its start order announced and the bytes so far. */
    private static class Upload {
        JSONObject order;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    CloudFileServers(HmcpServers servers) {
        this.servers = servers;
    }

    void start() throws IOException {
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(InetAddress.getByName(HmcpServers.HOST), FILE_PORT));
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket socket = http.accept();
                    Thread serve = new Thread(() -> serve(socket), "hmcp-standin-file");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "hmcp-standin-file-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void shutdown() {
        try {
            http.close();
        } catch (IOException e) {
            servers.record("file close " + e);
        }
    }

    /** Where the instance's files are fetched from; a file's url is this, its cloudPath and name. */
    static String fileUrl() {
        return "http://" + HmcpServers.HOST + ":" + FILE_PORT;
    }

    /** A ws server connection: true when it is an upload socket. */
    boolean open(WebSocket conn, String resource) {
        if (!resource.contains("proto=4")) {
            return false;
        }
        uploads.put(conn, new Upload());
        servers.record("upload open " + resource);
        return true;
    }

    void close(WebSocket conn) {
        uploads.remove(conn);
    }

    /** A ws server text: true when it was an upload order or the file list order. */
    boolean text(WebSocket conn, String text) {
        JSONObject order;
        try {
            order = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return false;
        }
        Upload upload = uploads.get(conn);
        if (upload != null) {
            servers.record("upload got " + text);
            String code = order.getString("code");
            if ("start".equals(code)) {
                upload.order = order;
                upload.bytes.reset();
                ack(conn, order, "ready");
            } else if ("end".equals(code) && upload.order != null) {
                byte[] bytes = upload.bytes.toByteArray();
                String name = upload.order.getString("fileName");
                boolean whole = bytes.length == upload.order.getLongValue("fileSize")
                        && md5(bytes).equals(upload.order.getString("md5sum"));
                if (whole) {
                    files.put(CLOUD_PATH + name, bytes);
                }
                servers.record("upload stored " + CLOUD_PATH + name + " " + bytes.length + " bytes" + (whole ? "" : " (does not match the start order)"));
                ack(conn, order, whole ? "success" : "error");
            }
            return true;
        }
        if (!"download_file".equals(order.getString("type")) || !"download_file_list".equals(order.getString("event"))) {
            return false;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            JSONObject item = new JSONObject();
            String path = file.getKey();
            item.put("name", path.substring(path.lastIndexOf('/') + 1));
            item.put("cloudPath", path.substring(0, path.lastIndexOf('/') + 1));
            item.put("size", file.getValue().length);
            item.put("fileType", "image");
            item.put("url", fileUrl() + path);
            list.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("type", "download_file");
        answer.put("event", "download_file_list");
        answer.put("errorCode", 0);
        answer.put("data", list);
        servers.record("file list sent " + list.size() + " files");
        conn.send(answer.toJSONString());
        return true;
    }

    /** A ws server binary: true when it was a segment of an upload. */
    boolean binary(WebSocket conn, byte[] bytes) {
        Upload upload = uploads.get(conn);
        if (upload == null) {
            return false;
        }
        upload.bytes.write(bytes, 0, bytes.length);
        return true;
    }

    private void ack(WebSocket conn, JSONObject order, String code) {
        JSONObject ack = new JSONObject();
        ack.put("version", order.getIntValue("version"));
        ack.put("type", order.getString("type"));
        ack.put("code", code);
        ack.put("fileName", order.getString("fileName"));
        ack.put("message", "");
        conn.send(ack.toJSONString());
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            long from = 0;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    from = Long.parseLong(line.substring(13).split("-")[0].trim());
                }
            }
            String path = request.length > 1 ? request[1] : "";
            byte[] file = files.get(path);
            OutputStream out = s.getOutputStream();
            if (file == null || from > file.length) {
                servers.record("file GET " + path + " not found");
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            servers.record("file GET " + path + " from byte " + from + " of " + file.length);
            String head = "HTTP/1.1 206 Partial Content\r\nContent-Type: application/octet-stream\r\n"
                    + "Content-Range: bytes " + from + "-" + (file.length - 1) + "/" + file.length + "\r\n"
                    + "Content-Length: " + (file.length - from) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(file, (int) from, (int) (file.length - from));
            out.flush();
        } catch (IOException | RuntimeException e) {
            servers.record("file request error " + e);
        }
    }
}
