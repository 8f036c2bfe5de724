/*
 * Part of the stand-in for Huawei's PPS ads SDK (an ad service, not rebuilt): the ad inventory.
 * The system property "pps.inventory" names a JSON file that maps each placement id to its ads,
 * {"placement": [{"title", "description", "label", "cta", "image"}]}; "image" names a file beside the
 * inventory, served from a loopback HTTP server so that the SDK's users download it for real.
 * A placement the inventory lacks has no fill.
 */
package com.huawei.openalliance.ad.inter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.NativeAd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdInventory {

    public static final String SETTING = "pps.inventory";
    /** The error code of a request for a placement without fill. */
    public static final int NO_FILL = 204;

    private static HttpServer server;
    private static File servedFolder;

    /** One ad of the inventory. */
    public static class Creative {
        public String title;
        public String description;
        public String label;
        public String cta;
        public String image;
    }

    private AdInventory() {
    }

    /** The ads of a placement, or null where it has none. */
    public static synchronized List<INativeAd> ads(String placementId) {
        String path = System.getProperty(SETTING);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        Map<String, List<Creative>> inventory;
        try {
            inventory = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Creative>>>() { }.getType());
        } catch (IOException e) {
            return null;
        }
        List<Creative> creatives = inventory == null ? null : inventory.get(placementId);
        if (creatives == null || creatives.isEmpty()) {
            return null;
        }
        List<INativeAd> ads = new ArrayList<>();
        for (Creative creative : creatives) {
            ads.add(new NativeAd(creative.title, creative.description, creative.label, creative.cta,
                    creative.image == null ? null : imageUrl(file.getAbsoluteFile().getParentFile(), creative.image)));
        }
        return ads;
    }

    /** The ads of each placement that has fill. */
    public static Map<String, List<INativeAd>> ads(String[] placementIds) {
        Map<String, List<INativeAd>> result = new HashMap<>();
        for (String id : placementIds) {
            List<INativeAd> ads = ads(id);
            if (ads != null) {
                result.put(id, ads);
            }
        }
        return result;
    }

    private static String imageUrl(File folder, String image) {
        try {
            if (server == null || !folder.equals(servedFolder)) {
                if (server != null) {
                    server.stop(0);
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", new FolderHandler(folder));
                server.start();
                servedFolder = folder;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot serve the creatives", e);
        }
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + image;
    }

    /** Serves the files of one folder. */
    private static final class FolderHandler implements HttpHandler {
        private final File folder;

        FolderHandler(File folder) {
            this.folder = folder;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
