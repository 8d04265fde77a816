/*
 * Tests the download and unzip service as the game drives it through Host script lines, against
 * files served from a temporary folder by the local server. setUp points the server at that
 * folder, launches the activity, and runs initDownload with separate download and unzip folders
 * and a proxy handler whose calls print as text. Each test then asserts on the printed callbacks
 * and notifications and on the files left on disk. One test runs UnzipTask directly so it can stop
 * the task mid-run.
 */
package com.zenlelix.RODevelop;

import com.zenlelix.Download.AsyncTask;
import com.zenlelix.Download.ProcessHandler;
import com.zenlelix.Download.UnzipTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.host.Host;
import standin.server.FilesApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private File dl;
    private File unz;

    @Before
    public void setUp() throws IOException {
        // ROOT is static, so it is set to a fresh folder for each test before Host starts the
        // server.
        FilesApi.ROOT = tmp.newFolder("files").toPath();
        dl = new File(tmp.getRoot(), "dl");
        unz = new File(tmp.getRoot(), "unz");
        host = Host.launch();
        host.run("initDownload " + dl + " " + unz + " 1", "setHandler proxy proxy");
    }

    /**
     * Downloads name from the local server on port 18765 and saves it under the same name. id is
     * the task id that each callback prints first, and exec returns only this line's output.
     */
    private String get(String name, String id) {
        return host.exec("startDownload http://127.0.0.1:18765/files/" + name + " " + name + " " + id + " 0 0");
    }

    /**
     * The Random is seeded with the size, so a given size always gives the same bytes. Expected
     * contents can therefore be rebuilt instead of stored, as random(120000) is in the unzip test.
     */
    private static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** A zip of data/one.bin and two.bin, random(120000) and random(70000). */
    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"data/one.bin", "two.bin"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Entry sizes come from name lengths: "data/one.bin" has 12 characters, giving
                // 120000 bytes, and "two.bin" has 7, giving 70000.
                zip.write(random(name.length() * 10000));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadReportsStartRisingProgressAndCompleteThenCompletesAtOnce() throws IOException {
        // Progress goes out at most every 100 ms: the file must take several of them on loopback.
        Path big = FilesApi.ROOT.resolve("big.bin");
        // 128 copies of a 1 MiB block make a 128 MiB file.
        byte[] block = random(1 << 20);
        try (OutputStream out = Files.newOutputStream(big)) {
            for (int i = 0; i < 128; i++) {
                out.write(block);
            }
        }
        String out = get("big.bin", "a");
        List<Integer> percents = new ArrayList<>();
        // Collects every percent printed for task a, in order, so the test can require at least
        // two reports and a rise from the first to the last.
        for (Matcher m = Pattern.compile("onProgress\\(a, (\\d+),").matcher(out); m.find(); ) {
            percents.add(Integer.parseInt(m.group(1)));
        }
        assertTrue(out, out.contains("DownloadHandlerForCSharp.onStart(a)") && percents.size() >= 2
                && percents.get(percents.size() - 1) > percents.get(0));
        // A Downloading notification must come before onComplete, and "All downloads done" must
        // follow it directly.
        assertTrue(out, out.matches("(?s).*Notification Downloading \\d+%\n.*onComplete\\(a, " + dl
                + "/big.bin\\)\nNotification All downloads done\n.*"));
        // Files.mismatch returns -1 only when both files have identical content.
        assertEquals(-1, Files.mismatch(big, dl.toPath().resolve("big.bin")));

        out = get("big.bin", "a");
        assertTrue(out, out.contains("onComplete(a, " + dl + "/big.bin)") && !out.contains("onStart"));
    }

    @Test
    public void unzipExtractsTheDownloadedZipThenResumeStopsTheService() throws IOException {
        Files.write(FilesApi.ROOT.resolve("z.zip"), zip());
        // startUnzip is given the download's task id z, and its callbacks report under that id.
        String out = host.run("startDownload http://127.0.0.1:18765/files/z.zip z.zip z 0 0", "startUnzip z 0");
        assertTrue(out, out.matches("(?s).*UnzipHandlerForCSharp.onStart\\(z\\)\n.*UnzipHandlerForCSharp.onProgress\\(z, \\d+, \\d+\\)"
                + "\n.*UnzipHandlerForCSharp.onComplete\\(z\\)\nNotification Unpacking complete\n.*"));
        assertArrayEquals(random(120000), Files.readAllBytes(unz.toPath().resolve("data/one.bin")));
        assertArrayEquals(random(70000), Files.readAllBytes(unz.toPath().resolve("two.bin")));
        // After a successful unzip, the downloaded zip is gone from the download folder.
        assertFalse(new File(dl, "z.zip").exists());

        // After pause and resume, all notifications are cleared, and a later download no longer
        // reaches the proxy handler.
        out = host.run("pause", "resume");
        assertTrue(out, out.contains("Notification none"));
        assertFalse(get("z.zip", "z2").contains("proxy"));
    }

    @Test
    public void tempPartResumesWithRangeWrongMd5FailsWithCode7UnknownFileWithItsStatus() throws Exception {
        byte[] data = random(1 << 20);
        Files.write(FilesApi.ROOT.resolve("r.bin"), data);
        dl.mkdirs();
        // A half-length .tmp file is a partial download. The service continues from it, so the
        // first progress is 50 percent, and the .tmp is gone afterwards.
        Files.write(dl.toPath().resolve("r.bin.tmp"), Arrays.copyOf(data, data.length / 2));
        String out = get("r.bin", "r");
        assertTrue(out, out.contains("onProgress(r, 50,") && out.contains("onComplete(r, " + dl + "/r.bin)"));
        assertArrayEquals(data, Files.readAllBytes(dl.toPath().resolve("r.bin")));
        assertFalse(new File(dl, "r.bin.tmp").exists());

        data = random(50000);
        Files.write(FilesApi.ROOT.resolve("m.bin"), data);
        // As the task id, this 32-hex string serves as the file's expected MD5. A wrong one fails
        // with code 7 and leaves no file, while the real digest computed below completes.
        String wrong = "0123456789abcdef0123456789abcdef";
        out = get("m.bin", wrong);
        String failure = "onFailure(" + wrong + ", 7, md5 verify failure!!!, 200)";
        // indexOf equal to lastIndexOf means the failure is reported exactly once.
        assertTrue(out, out.contains(failure) && out.indexOf(failure) == out.lastIndexOf(failure));
        assertFalse(new File(dl, "m.bin").exists());
        String right = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        assertTrue(get("m.bin", right).contains("onComplete(" + right + ", " + dl + "/m.bin)"));

        // A server that ignores Range answers 200 with the whole body, which replaces the part.
        String config = "http://127.0.0.1:18765/api/init/v1/config?client_id=tdsg-standin-client";
        // c1 is fetched with no part on disk to give the expected content for c2, which starts
        // from a 100-byte zero part.
        host.exec("startDownload " + config + " c1.json c1 0 0");
        Files.write(dl.toPath().resolve("c2.json.tmp"), new byte[100]);
        assertTrue(host.exec("startDownload " + config + " c2.json c2 0 0").contains("onComplete(c2, "));
        assertEquals(-1, Files.mismatch(dl.toPath().resolve("c1.json"), dl.toPath().resolve("c2.json")));

        // A file the server does not have fails with code 0, and the HTTP status 404 is the last
        // field.
        out = get("nope.bin", "n");
        assertTrue(out, out.matches("(?s).*DownloadHandlerForCSharp.onFailure\\(n, 0, [^\n]*, 404\\)\n.*"));
    }

    @Test
    public void unzipStoppedInItsLastEntryFailsAndKeepsTheZip() throws IOException {
        Path zip = tmp.getRoot().toPath().resolve("s.zip");
        Files.write(zip, zip());
        List<String> events = new ArrayList<>();
        // The assertions right after startProcess expect the handler's events to be recorded by
        // the time it returns.
        new UnzipTask(zip.toString(), unz.toString(), new ProcessHandler() {
            @Override
            public void progress(AsyncTask task) {
                // the first entry is counted: the last one is being written
                if (task.getPercent() > 0) {
                    task.stop();
                }
            }

            @Override
            public void complete(AsyncTask task) {
                events.add("complete");
            }

            @Override
            public void failure(AsyncTask task, int errorCode, String errorMsg, int responseCode) {
                events.add("failure " + errorCode);
            }

            @Override
            public void handleStart(AsyncTask task) {
            }
        }).startProcess();
        // Stopping gives one failure with code 4 and no complete, and unlike a finished unzip the
        // source zip is left in place.
        assertEquals(List.of("failure 4"), events);
        assertTrue(Files.exists(zip));
    }

    @Test
    public void brokenZipReachesTheUnzipFailure() throws IOException {
        byte[] zip = zip();
        // Only half of a valid zip is served, so the entries are cut off and unzip reports failure
        // code 3 and a failure notification instead of completing.
        Files.write(FilesApi.ROOT.resolve("bad.zip"), Arrays.copyOf(zip, zip.length / 2));
        String out = host.run("startDownload http://127.0.0.1:18765/files/bad.zip bad.zip bad 0 0", "startUnzip bad 0");
        assertTrue(out, out.contains("UnzipHandlerForCSharp.onFailure(bad, 3, ") && !out.contains("UnzipHandlerForCSharp.onComplete"));
        assertTrue(out, out.contains("Notification Unpacking failed"));
    }
}
