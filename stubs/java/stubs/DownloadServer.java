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
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DownloadServer {

    public static final int PORT = 8017;
    /**
     * Set while the server runs: Robolectric loads this class anew in each sandbox of the test JVM,
     * and a later copy must not bind the port again.
     */
    private static final String SERVING_PROPERTY = "stubs.DownloadServer.serving";

    private static final Pattern EPUB_PATH = Pattern.compile("/es17_([A-Za-z0-9]+)\\.epub");
    private static final byte[] MIMETYPE = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
    /** Fixed entry time (2016-09-01), so the same folder always gives an EPUB of the same size. */
    private static final long ENTRY_TIME = 1472724000000L;

    private final File publications;

    private DownloadServer(File publications) {
        this.publications = publications;
    }

    /**
     * Serves stubs/publications (under the working directory, the project root in Maven runs) on
     * localhost:8017, unless the server already runs in this JVM.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty(SERVING_PROPERTY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-download-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", new DownloadServer(new File("stubs/publications").getAbsoluteFile())::handle);
        server.start();
        System.setProperty(SERVING_PROPERTY, "true");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher m = EPUB_PATH.matcher(exchange.getRequestURI().getPath());
            byte[] body = m.matches() ? buildEpub(new File(publications, m.group(1))) : null;
            int status = body != null ? 200 : 404;
            if (body == null) {
                body = "404\n".getBytes(StandardCharsets.US_ASCII);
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
    private static byte[] buildEpub(File langFolder) throws IOException {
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

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Serving stubs/publications on http://localhost:" + PORT + "/es17_<code>.epub");
        Thread.currentThread().join();
    }
}
