// Stand-in for the publisher's download server, which cannot be reached from here: answers
// GET /es17_<code>.epub on http://localhost:8017 (the URLs of src/main/assets/es17.json) with an
// EPUB zipped on request from the sample folder stubs/publications/<code>/, and 404 for a
// language that has no sample folder. Plain JDK (com.sun.net.httpserver), no Android classes.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DownloadServer {

    public static final String HOST = "localhost";
    public static final int PORT = 8017;
    /** System property that overrides the sample folder (default: stubs/publications). */
    public static final String FOLDER_PROPERTY = "stubs.publications";
    /** System property set while a copy of this class serves the port in this JVM. */
    private static final String SERVING_PROPERTY = "stubs.DownloadServer.serving";

    private static final Pattern EPUB_PATH = Pattern.compile("/es17_([A-Za-z0-9]+)\\.epub");
    private static final byte[] MIMETYPE = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
    /** Fixed entry time (2016-09-01), so the same folder always gives an EPUB of the same size. */
    private static final long ENTRY_TIME = 1472724000000L;

    private static DownloadServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File publications;

    private DownloadServer(File publications) throws IOException {
        this.publications = publications;
        if (System.getProperty(SERVING_PROPERTY) != null) {
            // Robolectric loads this class anew in each sandbox: a copy loaded by another sandbox of
            // this JVM already serves the port, and this instance only stands for it
            server = null;
            executor = null;
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-download-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(SERVING_PROPERTY, publications.getPath());
    }

    /** Starts the server on localhost:8017 with the default folder, or returns the running one. */
    public static DownloadServer start() throws IOException {
        return start(defaultFolder());
    }

    /** Starts the server with the given publications folder, or returns the running one. */
    public static synchronized DownloadServer start(File publicationsFolder) throws IOException {
        if (running == null) {
            running = new DownloadServer(publicationsFolder.getAbsoluteFile());
        }
        return running;
    }

    /** Stops the server; an instance that only stands for another copy's server stops nothing. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            System.clearProperty(SERVING_PROPERTY);
        }
        synchronized (DownloadServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public File getPublicationsFolder() {
        return publications;
    }

    /** The URL the catalogue gives for a language code. */
    public static String url(String langCode) {
        return "http://" + HOST + ":" + PORT + "/es17_" + langCode + ".epub";
    }

    /** The property's folder if set, else stubs/publications under the working directory. */
    public static File defaultFolder() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        return new File(folder != null && !folder.isEmpty() ? folder : "stubs/publications").getAbsoluteFile();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher m = EPUB_PATH.matcher(exchange.getRequestURI().getPath());
            byte[] body = null;
            int status = 404;
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (m.matches()) {
                body = buildEpub(new File(publications, m.group(1)));
                status = body != null ? 200 : 404;
            }
            if (body == null) {
                body = (status + "\n").getBytes(StandardCharsets.US_ASCII);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/epub+zip");
            }
            // built first, then sent with a fixed length, so Content-Length is exact
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Zips a language folder into EPUB bytes: "mimetype" first and stored, then
     * META-INF/container.xml, then every other file by path. Returns null when the folder is
     * missing.
     */
    public static byte[] buildEpub(File langFolder) throws IOException {
        if (!langFolder.isDirectory()) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        listFiles(langFolder, "", paths);
        paths.remove("mimetype");
        paths.sort(null);
        if (paths.remove("META-INF/container.xml")) {
            paths.add(0, "META-INF/container.xml");
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry mimetype = new ZipEntry("mimetype");
            CRC32 crc = new CRC32();
            crc.update(MIMETYPE);
            mimetype.setMethod(ZipEntry.STORED);
            mimetype.setSize(MIMETYPE.length);
            mimetype.setCompressedSize(MIMETYPE.length);
            mimetype.setCrc(crc.getValue());
            mimetype.setTime(ENTRY_TIME);
            zip.putNextEntry(mimetype);
            zip.write(MIMETYPE);
            zip.closeEntry();

            for (String path : paths) {
                ZipEntry entry = new ZipEntry(path);
                entry.setTime(ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(langFolder, path).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void listFiles(File dir, String prefix, List<String> paths) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", paths);
            } else {
                paths.add(prefix + child.getName());
            }
        }
    }

    /** Runs the server until the process is stopped. Optional argument: the publications folder. */
    public static void main(String[] args) throws Exception {
        DownloadServer s = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("Serving " + s.getPublicationsFolder() + " on " + url("<code>"));
        Thread.currentThread().join();
    }
}
