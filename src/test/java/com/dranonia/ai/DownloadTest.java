package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.args;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dranonia.ai.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * One test: FileDownloader is a process-wide singleton that serves one app start per JVM (surefire
 * forks a JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloads() throws Exception {
        LocalServer server = new LocalServer();
        server.files.put("/a.bin", new byte[5000]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("/launch.png", png.toByteArray());
        AppHost.start();
        File dir = activity.getExternalFilesDir(null);
        File reference = File.createTempFile("ref", ".bin");
        reference.deleteOnExit();
        Files.write(reference.toPath(), new byte[5000]);
        try {
            // md5 checked: 100; a mismatch gives -1 and deletes the file
            call("startDownload", download(server, "/a.bin", "res/a.bin", 2, Md5Utils.getFileMD5(reference)), "good");
            assertNotNull(awaitPage("window.good(100, true)", 10000));
            assertEquals(5000, new File(dir, "res/a.bin").length());
            call("startDownload", download(server, "/a.bin", "bad/a.bin", 2, "0123"), "bad");
            assertNotNull(awaitPage("window.bad(-1, true)", 10000));
            assertFalse(new File(dir, "bad/a.bin").exists());

            // type 0 wipes the folder first; an error is retried
            server.failures.set(1);
            call("startDownload", download(server, "/a.bin", "res/b.bin", 0, ""), "wipe");
            assertNotNull(awaitPage("window.wipe(100, true)", 20000));
            assertFalse(new File(dir, "res/a.bin").exists());
            assertTrue(new File(dir, "res/b.bin").exists());

            // type 1: the launch image is sent as base64, then sent again from the cache
            call("startDownload", download(server, "/launch.png", "launch/l.png", 1, ""), "first");
            assertNotNull(awaitPage("window.first(100, true)", 10000));
            String sent = args(awaitPage("setLaunchBase64", 0)).getJSONObject(0).getString("base64");
            assertTrue(sent.startsWith("data:image/webp;base64,"));
            server.files.clear();
            call("startDownload", download(server, "/launch.png", "launch/l.png", 1, ""), "again");
            assertNotNull(awaitPage("window.again(100, true)", 10000));
            assertEquals(2, AppHost.page().stream().filter(s -> s.contains(sent)).count());

            // an empty url finishes at once and clears the launch image
            call("startDownload", "{\"url\":\"\",\"downPath\":\"launch/l.png\",\"type\":1,\"md5\":\"\"}", "empty");
            assertNotNull(awaitPage("window.empty(100, true)", 10000));
            assertTrue(AppHost.page().contains("window.setLaunchBase64 && window.setLaunchBase64.apply(null, [{\"base64\":\"\"}])"));
        } finally {
            server.stop();
        }
    }

    private static String download(LocalServer server, String path, String downPath, int type, String md5) {
        return "{\"url\":\"" + server.url(path) + "\",\"downPath\":\"" + downPath + "\",\"type\":" + type + ",\"md5\":\"" + md5 + "\"}";
    }
}
