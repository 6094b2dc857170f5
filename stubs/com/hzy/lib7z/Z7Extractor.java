/*
 * Stand-in for the lib7z library (native, not served by any registry): extracts a 7z archive with
 * Apache Commons Compress. Runs on the calling thread.
 */
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Z7Extractor {
    public static final int ERROR_EXTRACT = 1;

    public static void extractFile(String filePath, String outPath, IExtractCallback callback) {
        File outDir = new File(outPath);
        try (SevenZFile archive = SevenZFile.builder().setFile(filePath).get()) {
            int count = 0;
            for (SevenZArchiveEntry ignored : archive.getEntries()) {
                count++;
            }
            callback.onGetFileNum(count);
            callback.onStart();
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                callback.onProgress(entry.getName(), entry.getSize());
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = archive.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            callback.onSucceed();
        } catch (IOException e) {
            callback.onError(ERROR_EXTRACT, e.toString());
        }
    }
}
