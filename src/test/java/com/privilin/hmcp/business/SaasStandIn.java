package com.privilin.hmcp.business;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in of the SaaS HTTP API for tests: answers each PostJson with the next queued
 * answer (HTTP status and body), and keeps the requests it got.
 */
class SaasStandIn {
    final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    SaasStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/s/rest/api", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                requests.add(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
            } catch (Exception e) {
                requests.add(new JSONObject());
            }
            Object[] answer = answers.isEmpty() ? new Object[]{200, "{\"code\":0}"} : answers.remove(0);
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    void answer(int status, String body) {
        answers.add(new Object[]{status, body});
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/s/rest/api";
    }

    int actionId(int index) throws Exception {
        return requests.get(index).getJSONObject("action").getInt("actionId");
    }

    JSONObject data(int index) throws Exception {
        return new JSONObject(requests.get(index).getString("data"));
    }

    void stop() {
        server.stop(0);
    }
}
