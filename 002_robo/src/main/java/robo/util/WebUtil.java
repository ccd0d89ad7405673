package robo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads web pages. The calls run on the Swing thread, so they time out soon
 * and give null on any failure instead of throwing.
 */
public class WebUtil {

    private static final int TIMEOUT_MS = 5000;

    /**
     * @return the body of the page, or null when it cannot be read
     */
    public static String getText(String url) {
        return read(url, false);
    }

    /**
     * @return the first line of the page, or null when it cannot be read
     */
    public static String getSingleLine(String url) {
        return read(url, true);
    }

    /**
     * Tries base + query for each base url in turn.
     *
     * @return the first line of the first page that can be read, or null
     */
    public static String getSingleLine(String query, String[] baseUrls) {
        for (String baseUrl : baseUrls) {
            String line = getSingleLine(baseUrl + query);
            if (line != null)
                return line;
        }
        return null;
    }

    /**
     * @return whether the text is a well-formed URL; nothing is fetched
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the file as a file: URL
     */
    public static String toUrl(File file) {
        return file.toURI().toString();
    }

    private static String read(String url, boolean firstLineOnly) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                if (firstLineOnly)
                    return reader.readLine();
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1)
                    text.append(buffer, 0, n);
                return text.toString();
            } finally {
                reader.close();
                if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection) connection).disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
