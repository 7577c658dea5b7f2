/*
 * Stand-in (not the real servers): one small server for every host the app names.
 * Listens on 127.0.0.1 ports 80 and 443 (TLS, keystore made by the build), and routes each
 * request by its Host header and the longest matching path prefix to the site that serves it.
 * The sites keep their state in memory, seeded from the data files in stubs/server/data.
 */
package com.dradetor.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** A site: answers the calls routed to it. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<Route>();
    private static boolean started = false;

    /** Every host and path prefix the app calls, and the site that answers it. */
    private static void routes() {
        route("storage.vendor.example", "/team/hospital/", new MemoSite());
        route("push.vendor.example", "/APNSupporter/", new PushSite());
        route("app.vendor.example", "/hospital/", new RemindSite());
        route("rt01.clinic.example", "/portal/pgm/", new DrugSite());
        route("rt01.hospital.example", "/main/CPReservation/", new CPReservationSite());
        route("reports.clinic.example", "/portal/pgm/", new ReportSite());
        route("rt01.hospital.example", "/main/pgm/eia/", new ReportSite());
        BookingSite.routes();
        route("member.vendor.example", "/fhc/", new MemberSite());
        route("www.hospital.example", "/", new NewsSite());
        route("rt01.hospital.example", "/main/netpgm/NowNumber/", new RegisterSite());
        route("storage.example", "/team/clinic/doctor/", new PictureSite());
        route("blob-storage.example", "/team/clinic/doctor/", new PictureSite());
        route("storage.example", "/team/hospital/doctor/", new PictureSite());
        route("social.example", "/hospital.", new PageSite());
        route("content.example", "/team/hospital/marquee.html", new PageSite());
        route("mhb.vendor.example", MhbSite.PREFIX, new MhbSite());
    }

    public static void route(String host, String prefix, Handler handler) {
        ROUTES.add(new Route(host, prefix, handler));
    }

    static Handler find(String host, String path) {
        Route best = null;
        for (Route r : ROUTES) {
            if (r.host.equalsIgnoreCase(host) && path.startsWith(r.prefix)
                    && (best == null || r.prefix.length() > best.prefix.length())) {
                best = r;
            }
        }
        return best == null ? null : best.handler;
    }

    public static synchronized void startOnce() throws Exception {
        if (started) {
            return;
        }
        started = true;
        routes();
        HttpHandler root = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                Call call = new Call(exchange);
                try {
                    Handler handler = find(call.host, call.path);
                    if (handler == null) {
                        call.send(404, "not found: " + call.host + call.path);
                    } else {
                        handler.handle(call);
                    }
                    if (!call.isSent()) {
                        call.send(404, "not found: " + call.host + call.path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!call.isSent()) {
                        call.send(500, "error: " + e);
                    }
                } finally {
                    exchange.close();
                }
            }
        };
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            for (int port : new int[] {80}) {
                HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
                server.createContext("/", root);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            SSLContext ssl = sslContext();
            // Makes the JDK's TLS classes ready now: once Robolectric has put Conscrypt first among
            // the security providers, their first use fails (NamedGroup cannot take its EC groups).
            ssl.createSSLEngine();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", root);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            System.err.println("stand-in servers: ports taken, using the servers already running (" + e.getMessage() + ")");
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls/stub.p12"));
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Starts the stand-in servers alone and keeps them running. */
    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in servers on 127.0.0.1 ports 80 and 443");
        Thread.currentThread().join();
    }
}
