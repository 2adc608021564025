// Replacement for the app's REST server (a stand-in written for tests and local tries; it is not
// the real Melviza server). This file: a small multipart/form-data parser for signup and
// upload_media.
package com.melviza.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    /** One part: a text field (no filename) or a file (filename present). */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        boolean isFile() {
            return filename != null;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(?:\"([^\"]+)\"|([^;\\s]+))");

    private Multipart() {
    }

    /** Returns the boundary of a multipart Content-Type header, or null. */
    static String boundary(String contentType) {
        if (contentType == null) return null;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Splits a multipart body into its parts; throws IllegalArgumentException when malformed. */
    static List<Part> parse(byte[] body, String boundary) {
        if (boundary == null || boundary.isEmpty()) throw new IllegalArgumentException("no multipart boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found");
        pos += delim.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) pos++;
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int hEnd = indexOf(body, headerEnd, pos);
            if (hEnd < 0) throw new IllegalArgumentException("multipart part without header end");
            String headers = new String(body, pos, hEnd - pos, StandardCharsets.UTF_8);
            int dataStart = hEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelim, dataStart);
            if (dataEnd < 0) throw new IllegalArgumentException("multipart part without closing boundary");
            String name = null, filename = null, type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    name = param(NAME, value);
                    filename = param(FILENAME, value);
                } else if (key.equals("content-type")) {
                    type = value;
                }
            }
            if (name != null) parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, dataStart, dataEnd)));
            pos = dataEnd + nextDelim.length;
            if (pos >= body.length) break;
        }
        return parts;
    }

    private static String param(Pattern p, String header) {
        Matcher m = p.matcher(header);
        if (!m.find()) return null;
        return (m.group(1) != null ? m.group(1) : m.group(2)).trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
