package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static com.dranonia.ai.AppHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.dranonia.ai.utils.FileUtils;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void deleteCallsRemoveOnlyInsideTheFilesDir() throws Exception {
        AppHost.start();
        File dir = activity.getExternalFilesDir(null);
        File a = file(dir, "d/a.txt"), b = file(dir, "d/b.txt"), c = file(dir, "e/c.txt"), r = file(dir, "record/word/w.wav");
        File outside = File.createTempFile("outside", ".txt");
        outside.deleteOnExit();
        call("delFile", "{\"filePath\":\"d/a.txt\"}", "cb");
        assertNotNull(awaitPage("window.cb(1, true)", 10000));
        call("delFile", "{\"path\":\"" + b + "\"}");
        call("delDir", "{\"path\":\"" + c.getParent() + "\"}");
        call("delFile", "{\"path\":\"" + outside + "\"}");
        call("delFile", "{\"filePath\":\"" + dir.toPath().relativize(outside.toPath()) + "\"}", "cb2");
        call("delAIScoreDir", "{}");
        assertNotNull(awaitPage("window.cb2(1, true)", 10000));
        assertFalse(a.exists() || b.exists() || c.getParentFile().exists() || r.exists());
        assertTrue(outside.exists());
    }

    @Test
    public void unzipFileUnpacks7zAndRefusesPathsOutside() throws Exception {
        AppHost.start();
        File dir = activity.getExternalFilesDir(null);
        try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "pkg.7z"))) {
            out.putArchiveEntry(out.createArchiveEntry(new File(dir, "x"), "sub/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        FileUtils.writefile(dir + "/broken.7z", "not an archive", false);
        call("unzipFile", "{\"filePath\":\"pkg.7z\",\"outPath\":\"out\"}", "ok");
        call("unzipFile", "{\"filePath\":\"broken.7z\",\"outPath\":\"out2\"}", "broken");
        call("unzipFile", "{\"filePath\":\"pkg.7z\",\"outPath\":\"../../out\"}", "refused");
        assertNotNull(awaitPage("window.ok(1, true)", 10000));
        assertEquals("hello", FileUtils.readfile(dir + "/out/sub/a.txt"));
        assertNotNull(awaitPage("window.broken(-1, true)", 10000));
        assertNotNull(awaitPage("window.refused(-1, true)", 10000));
    }

    @Test
    public void addRuleServesRequestsFromLocalFiles() throws Exception {
        AppHost.start();
        file(activity.getExternalFilesDir(null), "static/index.html");
        call("addRule", "{\"url\":\"http://localhost:8080/static/\"}");
        WebResourceResponse hit = request("http://localhost:8080/static/index.html");
        assertEquals("text/html", hit.getMimeType());
        assertEquals("data", new String(hit.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull(request("http://localhost:8080/static/missing.html"));
        assertNull(request("http://localhost:8080/other/index.html"));
    }

    private static File file(File dir, String path) {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        FileUtils.writefile(file.getPath(), "data", false);
        return file;
    }
}
