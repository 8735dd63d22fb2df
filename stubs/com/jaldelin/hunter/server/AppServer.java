/*
 * Loopback stand-in for the app's server, which takes GCM registration ids: POST /register with
 * the form field regId. It listens where the server_url setting points, keeps the ids it took and
 * logs each under the tag AppServer.
 */
package com.jaldelin.hunter.server;

import android.content.Context;
import android.util.Log;

import com.jaldelin.hunter.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppServer {
    public final List<String> ids = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AppServer(Context context) throws IOException {
        URI uri = URI.create(context.getString(R.string.server_url));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/register", this::register);
        server.start();
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String regId = null;
        for (String field : body.split("&")) {
            if (field.startsWith("regId=")) {
                regId = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
            }
        }
        boolean taken = "POST".equals(exchange.getRequestMethod()) && regId != null && !regId.isEmpty();
        if (taken) {
            ids.add(regId);
            Log.i("AppServer", "took " + regId);
        }
        exchange.sendResponseHeaders(taken ? 200 : 400, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
