/*
 * Part of the stand-in for the app's server: reads a multipart/form-data body (what
 * OkHttpManager.uploadFiles sends) into its fields and its files.
 */
package com.dorbetor.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultipartForm {

    /** One uploaded file: its part name, file name, type and bytes. */
    public static class FilePart {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The text fields, by name. */
    public final Map<String, String> fields = new HashMap<>();
    /** The parts that carry a file name. */
    public final List<FilePart> files = new ArrayList<>();

    /** Reads the call's body; a body that is not multipart gives no fields and no files. */
    public MultipartForm(StandInServer.Call call) throws IOException {
        String type = call.header("Content-Type");
        Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
        if (boundary == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return;
        }
        byte[] body = call.body();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) {
                break;
            }
            readPart(Arrays.copyOfRange(body, partStart, next - 2));
            start = next;
        }
    }

    private void readPart(byte[] part) {
        int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (headerEnd < 0) {
            return;
        }
        String name = null, fileName = null, contentType = "application/octet-stream";
        for (String line : new String(part, 0, headerEnd, StandardCharsets.UTF_8).split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher n = NAME.matcher(line);
                Matcher f = FILE_NAME.matcher(line);
                name = n.find() ? n.group(1) : null;
                fileName = f.find() ? f.group(1) : null;
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length()).trim();
            }
        }
        byte[] data = Arrays.copyOfRange(part, headerEnd + 4, part.length);
        if (fileName != null) {
            files.add(new FilePart(name, fileName, contentType, data));
        } else if (name != null) {
            fields.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
