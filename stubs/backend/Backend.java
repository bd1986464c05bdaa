package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's server (IPUtil's address): answers the FunctionX.aspx transport of
 * net/TcpClient (gzip, AES/ECB with "EduYunClientPack", Base64) and plain URLs added by route().
 */
public class Backend {
    private static final byte[] KEY = "EduYunClientPack".getBytes(StandardCharsets.US_ASCII);
    private static final Map<Integer, String> ASPX = new HashMap<>();
    private static Backend instance;

    static {
        String[] names = {"3 Login", "4 Attendance", "5 Homework", "6 Exam", "7 Config", "8 Syllabus",
                "9 Activity", "10 Notice", "11 Phone", "12 Message", "15 Map", "16 AskLeave", "17 AppAbout",
                "18 GrowUp", "19 Voice", "20 ClassChat", "21 HomeSchool", "22 Contacts", "23 Album", "24 Show",
                "25 NetEase", "26 PayAbout", "27 SchoolLive", "28 Terminal", "29 Appraise", "30 Movies"};
        for (String n : names) {
            String[] p = n.split(" ");
            ASPX.put(Integer.valueOf(p[0]), "Function" + p[1] + ".aspx");
        }
    }

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            try {
                transport(ex);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                ex.close();
            }
        });
        FunctionConfig.register(this);
        FunctionContacts.register(this);
        FunctionClassChat.register(this);
        FunctionClassChatChat.register(this);
        FunctionClassChatClass.register(this);
        FunctionClassChatJoin.register(this);
        FunctionClassChatSetting.register(this);
        FunctionContactsSearch.register(this);
        FunctionAlbum.register(this);
        FunctionAlbumUpload.register(this);
        Oss.register(this);
        FunctionAppAbout.register(this);
        FunctionLogin.register(this);
        FunctionLoginUser.register(this);
        FunctionClassChatUser.register(this);
        FunctionContactsPrivacy.register(this);
        FunctionHomeSchoolNotice.register(this);
        FunctionLoginAccount.register(this);
        FunctionConfigHome.register(this);
        FunctionConfigHomePage.register(this);
        FunctionMessage.register(this);
        FunctionHomeSchool.register(this);
        FunctionHomeSchoolAttendance.register(this);
        FunctionHomeSchoolAttendanceClass.register(this);
        FunctionHomeSchoolAttendanceManual.register(this);
        FunctionHomeSchoolAttendanceStat.register(this);
        FunctionMovies.register(this);
        FunctionConfigDevice.register(this);
        FunctionSyllabus.register(this);
        FunctionHomeSchoolSwitch.register(this);
        FunctionAppraise.register(this);
        FunctionHomeSchoolOffice.register(this);
        MarkServer.register(this);
        FunctionAttendanceWork.register(this);
        FunctionAttendanceOffice.register(this);
        FunctionHomeSchoolExam.register(this);
        FunctionHomeSchoolActivities.register(this);
        FunctionHomeSchoolHomework.register(this);
        FunctionAttendanceOAHome.register(this);
        FunctionAttendanceMeeting.register(this);
        FunctionAttendanceOAForm.register(this);
        FunctionNetEaseLive.register(this);
        FunctionNetEaseCall.register(this);
        FunctionSchoolLive.register(this);
        FunctionMap.register(this);
        FunctionConfigFence.register(this);
        FunctionShow.register(this);
        FunctionConfigMap.register(this);
        FunctionGrowUp.register(this);
        FunctionConfigPayPassword.register(this);
        Thread starter = new Thread(server::start);// a daemon starter makes the server's own thread a daemon
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized Backend start(int port) {
        if (instance == null) {
            try {
                instance = new Backend(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend cannot listen on port " + port, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend listening on " + b.address());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        synchronized (Backend.class) {
            server.stop(0);
            if (instance == this)
                instance = null;
        }
    }

    /** Registers the handler of a transport command; it must be posted to that command's aspx. */
    public synchronized void handle(int command, int command2, Handler h) {
        handlers.put(command + "," + command2, h);
    }

    /** Registers a handler of command 0 packets posted to /aspx (TcpClient's url constructor). */
    public synchronized void handle(String aspx, Handler h) {
        handlers.put(aspx, h);
    }

    /** Answers plain URLs under pathPrefix (GET/POST/PUT on other paths than the transport). */
    public void route(String pathPrefix, HttpHandler h) {
        server.createContext(pathPrefix, ex -> {
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            try {
                h.handle(ex);
            } finally {
                ex.close();
            }
        });
    }

    public static String aspx(int command) {
        return ASPX.get(command);
    }

    private void transport(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        synchronized (this) {
            if (!ASPX.containsValue(path) && !handlers.containsKey(path)) {
                log(ex.getRequestMethod() + " /" + path + " -> 404");
                reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        JSONObject packet;
        try {
            if (!"POST".equals(ex.getRequestMethod()))
                throw new IOException("not a POST");
            packet = new JSONObject(open(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            log(ex.getRequestMethod() + " /" + path + " -> 400 " + e);
            reply(ex, 400, "bad packet".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Request req = new Request(packet, store);
        JSONObject out = new JSONObject().put("command", req.command).put("command2", req.command2);
        String key = req.command == 0 ? path : req.command + "," + req.command2;
        String status;
        Handler h;
        synchronized (this) {
            h = handlers.get(key);
        }
        if (req.command != 0 && !path.equals(aspx(req.command))) {
            status = "refused " + path;
            error(out, 2, "command " + req.command + "," + req.command2 + " is not served by " + path);
        } else if (req.token != null && !req.token.isEmpty() && store.uidForToken(req.token) == null) {
            status = "bad token";
            error(out, 1, "token not issued");
        } else if (h == null) {
            status = "no handler";
            error(out, 2, "no handler for " + req.command + "," + req.command2 + (req.command == 0 ? " at " + path : ""));
        } else {
            try {
                Object result;
                synchronized (store) {
                    result = h.handle(req);
                }
                out.put("context", result == null ? JSONObject.NULL : result);
                status = "ok";
            } catch (Refusal r) {
                status = "refused " + r.code + " " + r.getMessage();
                error(out, r.code, r.getMessage());
            } catch (Exception e) {
                status = "failed " + e;
                if (Boolean.getBoolean("backend.verbose"))
                    e.printStackTrace();
                error(out, 5, "server busy: " + e);
            }
        }
        log("POST /" + path + " " + req.command + "," + req.command2 + " uid " + req.uid + " -> " + status);
        reply(ex, 200, seal(out.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    private static void error(JSONObject out, int code, String message) throws JSONException {
        out.put("command", 1).put("command2", 5)
                .put("context", new JSONObject().put("enum_erro", code).put("message", message));
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    void log(String line) {
        if (Boolean.getBoolean("backend.verbose"))
            System.out.println("backend: " + line);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** JSON text to the wire form: Base64 of AES of gzip of the UTF-8 text. */
    public static String seal(String json) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(bos.toByteArray()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The wire form back to JSON text. */
    public static String open(String wire) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(wire.trim()));
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(plain))), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"));
        return c;
    }

    /** Posts a packet as the app does and returns the decoded reply (for tests and checks). */
    public JSONObject post(int command, int command2, JSONObject context, long uid, String token) throws Exception {
        JSONObject p = new JSONObject().put("command", command).put("command2", command2).put("os", 0)
                .put("uid", uid).put("school_id", 1).put("client_sign", "").put("version", "1");
        if (context != null)
            p.put("context", context);
        if (token != null)
            p.put("token", token);
        HttpURLConnection c = (HttpURLConnection) new URL(address() + "/" + aspx(command)).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(seal(p.toString()).getBytes(StandardCharsets.US_ASCII));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(open(new String(readAll(in), StandardCharsets.US_ASCII)));
        }
    }
}
