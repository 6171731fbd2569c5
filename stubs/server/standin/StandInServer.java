package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTPS server on 127.0.0.1:443 per JVM (and plain HTTP on port 80 for the OSS
 * uploads), bound to the address that stubs/hosts gives the app's hosts, answering every host of stubs/hosts
 * from the in-memory State seeded by stubs/server/data.json. The key store comes from -Dstandin.keystore
 * (PKCS12, password changeit, alias standin), made by the build's keytool step.
 */
public final class StandInServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final ObjectName NAME = name();
    private static State state;
    private static final Router router = new Router();
    /** Bodies that the next request to a path gets as a 200 answer instead of its route's (see Control.answerOnce). */
    private static final Map<String, String> once = new HashMap<>();

    static {
        AppRoutes.register(router);
        HomeRoutes.register(router);
        ShopRoutes.register(router);
        UserRoutes.register(router);
        OrderRoutes.register(router);
        FreshRoutes.register(router);
        MessageRoutes.register(router);
        AddressRoutes.register(router);
        SearchRoutes.register(router);
        CheckoutRoutes.register(router);
    }

    private StandInServer() {
    }

    private static ObjectName name() {
        try {
            return new ObjectName("standin:type=Server");
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server once per JVM; later calls do nothing. Each Robolectric sandbox loads its own copy of this
     * class, so the running server registers itself in the JVM's MBean server, which all copies share.
     */
    public static void start() throws Exception {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            if (beans.isRegistered(NAME)) {
                return;
            }
            state = State.load(new File(DATA_FILE));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.foodapp.example"), 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", StandInServer::handle);
            https.start();
            // plain HTTP on port 80 of the same address, for the OSS SDK's uploads to http://cdn.example
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("cdn.example"), 80), 50);
            http.createContext("/", StandInServer::handle);
            http.start();
            beans.registerMBean(new StandardMBean(new Control() {
                @Override
                public String signIn(String mobile) {
                    synchronized (state) {
                        return state.signIn(mobile);
                    }
                }

                @Override
                public String smsCode(String mobile) {
                    synchronized (state) {
                        JsonObject sent = state.find("sms_codes", "mobile", mobile);
                        return sent == null ? null : sent.get("code").getAsString();
                    }
                }

                @Override
                public String weChatAuthorize(String openid, String nickname) {
                    synchronized (state) {
                        return UserRoutes.weChatAuthorize(state, openid, nickname);
                    }
                }

                @Override
                public String user(String mobile) {
                    synchronized (state) {
                        JsonObject user = state.find("users", "mobile", mobile);
                        return user == null ? null : user.toString();
                    }
                }

                @Override
                public void answerOnce(String path, String body) {
                    synchronized (state) {
                        once.put(path, body);
                    }
                }

                @Override
                public void reset() throws IOException {
                    State fresh = State.load(new File(DATA_FILE));
                    synchronized (state) {
                        state.replaceWith(fresh);
                    }
                }
            }, Control.class), NAME);
        }
    }

    /** What tests may do to the running server from any sandbox. */
    public interface Control {
        String signIn(String mobile);

        /** The SMS code last sent to the mobile (what the user reads on the phone), or null. */
        String smsCode(String mobile);

        /** The WeChat app's part of WeChat sign-in: a one-time authorization code for the account. */
        String weChatAuthorize(String openid, String nickname);

        /** The user row with this mobile as JSON, or null. */
        String user(String mobile);

        /** The next request to this path is answered 200 with this body, as a faulty backend might answer. */
        void answerOnce(String path, String body);

        void reset() throws IOException;
    }

    /** Signs the user with this mobile in (creating the user if new) and returns the token the app sends back. */
    public static String signIn(String mobile) throws Exception {
        return (String) ManagementFactory.getPlatformMBeanServer().invoke(NAME, "signIn", new Object[]{mobile},
                new String[]{String.class.getName()});
    }

    /** Calls a method of {@link Control} on the running server from any sandbox. */
    public static Object control(String method, String... args) throws Exception {
        String[] types = new String[args.length];
        java.util.Arrays.fill(types, String.class.getName());
        return ManagementFactory.getPlatformMBeanServer().invoke(NAME, method, args, types);
    }

    /** Drops every change since start: the state is read again from the data file and all tokens are forgotten. */
    public static void reset() throws Exception {
        ManagementFactory.getPlatformMBeanServer().invoke(NAME, "reset", new Object[0], new String[0]);
    }

    /** The live state when this sandbox started the server (else null), for tests; hold its lock while using it. */
    public static State state() {
        return state;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (state) {
                Request req = new Request(ex, body, state);
                Router.Match match = router.match(req.method, req.path);
                String canned = once.remove(req.path);
                if (canned != null) {
                    reply = Reply.bytes("application/json; charset=utf-8", canned.getBytes(StandardCharsets.UTF_8));
                } else if (match == null) {
                    System.err.println("[standin] no route for " + req.method + " " + req.host + req.path);
                    reply = Reply.error(404, "no stand-in for " + req.method + " " + req.path);
                } else {
                    req.pathParams = match.pathParams;
                    reply = match.handler.handle(req, state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "stand-in failed: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.body.length == 0) {
                ex.sendResponseHeaders(reply.httpStatus, -1);
            } else {
                ex.sendResponseHeaders(reply.httpStatus, reply.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
