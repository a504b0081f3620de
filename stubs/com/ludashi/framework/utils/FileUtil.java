// Stand-in for the utility library's file helpers: read a file's text or lines, write, delete.
package com.ludashi.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The whole text (UTF-8), or null when the file cannot be read.
     */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The trimmed text of the file at path, or null when it cannot be read.
     */
    public static String readPath(String path) {
        String text = readText(new File(path));
        return text == null ? null : text.trim();
    }

    /**
     * Every line containing key; empty when none or the file cannot be read.
     */
    public static List<String> findLines(String path, String key) {
        List<String> found = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(key)) {
                    found.add(line);
                }
            }
        } catch (IOException e) {
            // what was read so far is kept
        }
        return found;
    }

    /**
     * The first line containing key, or null.
     */
    public static String findLine(String path, String key) {
        List<String> lines = findLines(path, key);
        return lines.isEmpty() ? null : lines.get(0);
    }

    /**
     * The first line starting with prefix, or null.
     */
    public static String readLineStartingWith(String path, String prefix) {
        for (String line : findLines(path, prefix)) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Replaces the file's content with bytes; false when it cannot be written.
     */
    public static boolean writeBytes(byte[] bytes, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(File file) {
        return file.delete();
    }
}
