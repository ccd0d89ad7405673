package robo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files that are packed with the program's classes.
 */
public class JarUtil {

    /**
     * Reads the class path resource at path (separators become '/') as text in the charset.
     */
    public static String readFileInJar(File path, String charset) throws IOException {
        String name = path.getPath().replace('\\', '/');
        InputStream in = JarUtil.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) throw new FileNotFoundException(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
