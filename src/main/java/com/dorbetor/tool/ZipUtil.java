/*
 * Extracts every entry of a zip file under a destination directory with java.util.zip. It reports
 * the start, a percentage after each entry, and a final success or failure to a listener.
 */
package com.dorbetor.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压场景数据包
 */
public class ZipUtil {

    /**
     * 把 zip 解压到 destDir，进度与结果交给 listener。password 未用（数据包不加密）。
     */
    public static void unzip(File zip, String destDir, String password, ZipOperationListener listener) {
        listener.onStart();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // total counts directory entries too. An empty archive skips the loop, so the division
            // below never sees 0.
            int total = zipFile.size();
            int done = 0;
            // One 8 KB buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // A file entry can come before any entry for its folder, so parent folders are
                    // created for each file.
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                }
                done++;
                // Progress is an integer percentage: with 3 entries the listener sees 33, 66, then
                // 100.
                listener.onProgress(done * 100 / total);
            }
            zipFile.close();
            listener.onSuccess();
        } catch (IOException e) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * After onStart, a run that hits an I/O error, including on the final close, calls onFailure
     * instead of onSuccess. All callbacks run on the thread that called unzip.
     */
    public interface ZipOperationListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess();

        void onFailure(String errMsg);
    }
}
