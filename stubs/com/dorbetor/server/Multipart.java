/*
 * Part of the stand-in for the app's server: reads a multipart/form-data body (what OkHttp's
 * MultipartBody sends) into its parts: each part's name, its file name and type when it carries
 * a file, and its bytes.
 */
package com.dorbetor.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** One part of the body. */
    public static class Part {
        public String name;
        /** The file name, or null for a plain field. */
        public String filename;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of the call's body; empty when the body is not multipart. */
    public static List<Part> parse(StandInServer.Call call) throws IOException {
        List<Part> parts = new ArrayList<>();
        String type = call.header("Content-Type");
        Matcher boundaryMatch = type == null ? null : BOUNDARY.matcher(type);
        if (boundaryMatch == null || !type.startsWith("multipart/") || !boundaryMatch.find()) {
            return parts;
        }
        byte[] body = call.body();
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            // "--" after the delimiter closes the body
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String header : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher name = NAME.matcher(header);
                    part.name = name.find() ? name.group(1) : null;
                    Matcher filename = FILENAME.matcher(header);
                    part.filename = filename.find() ? filename.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            int dataStart = headersEnd + 4;
            part.data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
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
