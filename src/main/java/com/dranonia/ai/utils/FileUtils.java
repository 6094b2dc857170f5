/*
 * Static file helpers for recursive delete, whole-file text reading and writing, and re-encoding
 * an image as base64. Read and write catch their own exceptions and only log or print them, so a
 * failure gives the caller an empty string or no write instead of an error.
 */
package com.dranonia.ai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileUtils {


    public static void mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Children are deleted depth-first before their directory, since a non-empty directory cannot
     * be deleted; a path that does not exist returns quietly.
     */
    public static void delFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    delFile(f);
                }
            }
        }

        file.delete();

    }

    /**
     * Lines are joined with no separator, so line breaks are lost; a missing or unreadable file
     * yields "".
     */
    public static String readfile(String path) {
        String str = "";
        String content = ""; // 文件内容的字符串
        try (FileReader fileReader = new FileReader(path)) {
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while ((str = bufferedReader.readLine()) != null) {
                content += str;
            }
        } catch (Exception e) {
            Log.e("===", e.getMessage());
        }
        return content;
    }

    /**
     * append false replaces the whole file, and a file that does not exist is created first.
     */
    public static void writefile(String path, String xmlStr, boolean append) {
        try {
            // 防止文件建立或读取失败，用catch捕捉错误并打印，也可以throw;
            /* 写入Txt文件 */
            File writefile = new File(path);
            if (!writefile.exists()) {
                writefile.createNewFile();// 创建新文件

                writefile = new File(path);
            }
            FileWriter writer = new FileWriter(writefile, append);// append是是否追加写入
            writer.write(xmlStr); // 把内容写入文件
            writer.flush();
            writer.close();

        } catch (Exception e) {
            System.out.println(e.getMessage()); // 抓住错误，并打印错误
        }
    }

    /**
     * Any readable image is re-encoded as WEBP at quality 75, whatever its source format.
     * Base64.DEFAULT wraps the output with line breaks, and delete = true removes the source file
     * after it is encoded.
     */
    public static String imgToBase64(String filePath, boolean delete) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 75, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        if (delete) {
            delFile(new File(filePath));
        }
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

}
