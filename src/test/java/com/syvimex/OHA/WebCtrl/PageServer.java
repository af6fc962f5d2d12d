package com.syvimex.OHA.WebCtrl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A static file server on 127.0.0.1 over a folder, like the stand-in's python3 -m http.server. */
class PageServer implements AutoCloseable {

    private final HttpServer server;

    PageServer(File root) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Makes a server folder serve the given version as omass's config.js. */
    static void serveVersion(File root, String version) throws IOException {
        File config = new File(root, "omass/config.js");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "var config = {\"version\": \"" + version + "\"};\n");
    }

    /** The URL of the product's page on this server. */
    String pageUrl(String product) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + product + "/index.html";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
