// Stand-in for AndroidVideoCache's HttpProxyCacheServer: a local HTTP proxy on 127.0.0.1 that fetches each URL once into the cache directory (file named by the URL's MD5), serves it from there with byte ranges, and evicts the oldest files beyond the count and size limits.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpProxyCacheServer {
    private static final String PARTIAL = ".download";

    private final File cacheDir;
    private final int maxCount;
    private final long maxSize;
    private final Map<String, Object> locks = new HashMap<>();
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = builder.cacheDir;
        maxCount = builder.maxCount;
        maxSize = builder.maxSize;
    }

    /**
     * Unlike the library, which opens its local server socket in the constructor, this stub opens
     * the proxy server only the first time it is asked for a URL that is not yet cached.
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        int port = startServer();
        if (port <= 0) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private synchronized int startServer() {
        if (serverSocket == null) {
            try {
                final ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                Thread accept = new Thread(() -> acceptLoop(server), "VideoCacheProxy");
                accept.setDaemon(true);
                accept.start();
                serverSocket = server;
            } catch (IOException e) {
                return -1;
            }
        }
        return serverSocket.getLocalPort();
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread client = new Thread(() -> serve(socket), "VideoCacheClient");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            long rangeStart = -1;
            long rangeEnd = -1;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String[] range = lower.substring(lower.indexOf("bytes=") + 6).trim().split("-", 2);
                    rangeStart = range[0].isEmpty() ? 0 : Long.parseLong(range[0].trim());
                    rangeEnd = range.length > 1 && !range[1].trim().isEmpty() ? Long.parseLong(range[1].trim()) : -1;
                }
            }
            OutputStream out = s.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                writeHead(out, "400 Bad Request", 0, null);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file;
            try {
                // The whole file is downloaded here before the first byte reaches the player,
                // unlike the library, which passes data to the client while it is still caching
                // it.
                file = fetch(url);
            } catch (IOException e) {
                writeHead(out, "502 Bad Gateway", 0, null);
                return;
            }
            long length = file.length();
            boolean partial = rangeStart >= 0;
            long start = partial ? rangeStart : 0;
            long end = rangeEnd < 0 || rangeEnd >= length ? length - 1 : rangeEnd;
            if (partial && start >= length) {
                writeHead(out, "416 Range Not Satisfiable", 0, "Content-Range: bytes */" + length);
                return;
            }
            String path = url.split("[?#]")[0];
            String mime = URLConnection.guessContentTypeFromName(path.substring(path.lastIndexOf('/') + 1));
            String head = "Content-Type: " + (mime != null ? mime : "application/octet-stream")
                    + (partial ? "\r\nContent-Range: bytes " + start + "-" + end + "/" + length : "");
            writeHead(out, partial ? "206 Partial Content" : "200 OK", end - start + 1, head);
            if (!"HEAD".equals(parts[0])) {
                copyRange(file, start, end - start + 1, out);
            }
            out.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private File fetch(String url) throws IOException {
        File file = cacheFile(url);
        synchronized (lockFor(url)) {
            if (!file.isFile()) {
                cacheDir.mkdirs();
                File tmp = new File(cacheDir, file.getName() + PARTIAL);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot store " + file);
                    }
                } finally {
                    conn.disconnect();
                    tmp.delete();
                }
            }
            file.setLastModified(System.currentTimeMillis());
            trim(file);
        }
        return file;
    }

    private synchronized void trim(File keep) {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(PARTIAL));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        int count = 0;
        for (File f : files) {
            long size = f.length();
            // Both the count limit and the size limit apply here. In the library only one of them
            // applies: whichever of maxCacheSize or maxCacheFilesCount was set last on the
            // builder.
            if (!f.equals(keep) && (count + 1 > maxCount || total + size > maxSize)) {
                f.delete();
            } else {
                total += size;
                count++;
            }
        }
    }

    private Object lockFor(String url) {
        synchronized (locks) {
            Object lock = locks.get(url);
            if (lock == null) {
                lock = new Object();
                locks.put(url, lock);
            }
            return lock;
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format(Locale.US, "%02x", b));
            }
            // Cache files are named by the bare hex MD5 with no extension, unlike the library's
            // default name generator, which adds the URL's extension to the MD5 name.
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeHead(OutputStream out, String status, long length, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n" + (extra != null ? extra + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copyRange(File file, long start, long length, OutputStream out) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[16 * 1024];
            while (length > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, length));
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    public static final class Builder {
        private File cacheDir;
        private int maxCount = Integer.MAX_VALUE;
        private long maxSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCount = count;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxSize = bytes;
            return this;
        }

        public Builder cacheDirectory(File dir) {
            cacheDir = dir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
