/*
 * Stand-in for the download host: serves the files of the folder ROOT under /files/<name>, with
 * a resume from a byte (Range: bytes=a-, as DownloadTask sends) answered 206 + Content-Range, 416
 * when it starts past the last byte, 404 for an unknown file. ROOT is -Dstandin.files when given,
 * else a new temp folder; tests and the host may set it.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Serves the files of ROOT at /files/<name>. The name is resolved and normalized inside ROOT, and
 * a name that falls outside ROOT or is not a regular file gets 404. A Range header supplies only
 * the start byte. A Range value that does not parse, such as bytes=0-99, is treated as starting at
 * the file length, so it gets 416, the same as a start past the last byte.
 */
public final class FilesApi {
    public static volatile Path ROOT = defaultRoot();

    private static Path defaultRoot() {
        String dir = System.getProperty("standin.files");
        try {
            return dir != null ? Paths.get(dir) : Files.createTempDirectory("standin-files");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void register(HttpServer http) {
        http.createContext("/files/", FilesApi::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Path root = ROOT.toAbsolutePath().normalize();
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            StandInServer.send(ex, 404, Map.of("error", "no such file: " + name));
            return;
        }
        long length = Files.size(file);
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            try {
                start = Long.parseLong(range.replaceFirst("^bytes=", "").replaceFirst("-$", ""));
            } catch (RuntimeException e) {
                start = length;
            }
            if (start >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }
}
