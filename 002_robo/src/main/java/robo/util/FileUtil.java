/*
 * Static file helpers for the rest of the program. They list files by regex, either from disk or
 * from jar entries found through ResourceManager, and read and write whole text files in a chosen
 * charset. They also copy single files or whole directory trees by extension, make temp files that
 * are deleted when the JVM exits, and make sure a directory exists. Paths coming from the jar
 * start with "/", and readFile with fromJar set sends exactly those paths to JarUtil.
 */
package robo.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import robo.ResourceManager;

public class FileUtil {
    /**
     * The pattern is a regular expression that must match the whole file name. When listFiles
     * returns null, because the directory does not exist, is not a directory or cannot be read, an
     * empty array is returned.
     */
    public static File[] listLocalFiles(File dir, final String pattern) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return name.matches(pattern);
            }
        });
        return files == null ? new File[0] : files;
    }

    public static File[] listLocalFiles(String dir, final String pattern) {
        return listLocalFiles(new File(dir), pattern);
    }

    public static File[] listFiles(File dir, String pattern, boolean inJar) {
        if (inJar) {
            try {
                // Separators become dots before the pattern is added. For example, dir "res/maps"
                // with pattern "a" is looked up as "res.maps/a".
                String path = dir.getPath().replace('/', '.').replace('\\', '.');
                ArrayList<String> entries = ResourceManager.jarEntries(path + "/" + pattern);
                File[] files = new File[entries.size()];
                for (int i=0, entryCount=entries.size(); i<entryCount; i++) {
                    // The leading "/" marks these as jar paths, so readFile(path, charset, true)
                    // passes them to JarUtil.
                    files[i] = new File("/" + entries.get(i));
                }
                return files;
            } catch (IOException e) {
                // This branch gives null on failure, while the local branch gives an empty array,
                // so callers must handle both.
                return null;
            }
        } else {
            return listLocalFiles(dir, pattern);
        }

    }

    public static void writeFile(File target, String content, String charset) throws IOException {
            BufferedWriter writer = null;
            try {
                final FileOutputStream targetStream = new FileOutputStream(target);
                writer = new BufferedWriter(new OutputStreamWriter(targetStream, charset));
                writer.write(content);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
    }

    public static void writeFile(File target, String content) throws IOException {
        // This uses the platform default charset, whereas readFile(File) decodes as UTF-8.
        writeFile(target, content, Charset.defaultCharset().name());
    }

    public static File writeTmpFile(String name, String extension, String content) throws IOException {
        // name is the prefix and extension is the suffix of a new file with a unique name in the
        // temp directory; createTempFile rejects a prefix shorter than three characters.
        File txt = File.createTempFile(name, extension);
        txt.deleteOnExit();
        FileUtil.writeFile(txt, content);
        return txt;
    }

    public static File writeTmpFile(String name, String content) throws IOException {
        // The name is used as given, so a file of that name already in the temp directory is
        // overwritten.
        File txt = new File(System.getProperty("java.io.tmpdir"), name);
        txt.deleteOnExit();
        FileUtil.writeFile(txt, content);
        return txt;
    }

    public static String readFile(File path, String charset) throws IOException {
        return readFile(path, charset, false);
    }

    public static String readFile(File path) throws IOException {
        return readFile(path, "UTF-8", false);
    }

    public static String readFile(File path, String charset, boolean fromJar) throws IOException {
        if (fromJar && (path.toString().startsWith("/") || path.toString().startsWith("\\"))) {
            return JarUtil.readFileInJar(path, charset);
        }
        FileInputStream stream = new FileInputStream(path);
        try {
            FileChannel fc = stream.getChannel();
            // The whole file is read into a single buffer sized from the channel.
            ByteBuffer bb = ByteBuffer.allocate((int)fc.size());
            fc.read(bb, 0);
            // Rewinding moves the position back to 0 after the read, so decoding starts at the
            // first byte.
            bb.rewind();
            return Charset.forName(charset).decode(bb).toString();
        } finally {
            stream.close();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates an existing destination, and transferFrom then writes
            // source.size() bytes starting at position 0.
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    public static void copyFiles(final String ext, final File sourceDir, final File destDir) throws IOException {
        // The filter is also where the recursion happens. Each subdirectory is mirrored in destDir
        // and copied into, then rejected, so only files at this level whose names end in ext are
        // collected. A failure in a subdirectory is printed and the rest of the copy goes on.
        File[] files = sourceDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    try {
                        final File destSubDir = new File(destDir, file.getName());
                        if (destSubDir.exists() || (destSubDir.mkdir())) {
                            FileUtil.copyFiles(ext, new File(sourceDir, file.getName()), destSubDir);
                        }
                    } catch (IOException e) {
                        System.err.println(file);
                        e.printStackTrace();
                    }
                    return false;
                }
                return file.getName().endsWith(ext);
            }
        });

        if (files != null) {
            for (File file : files) {
                FileUtil.copyFile(file, new File(destDir, file.getName()));
            }
        }
    }

    /**
     * mkdir creates only the last path element, so a missing parent leaves the result false. A
     * plain file already at that path also returns true.
     */
    public static boolean ensureDir(File file) {
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.mkdir();
            } catch (Exception ignored) {}
        }
        return file.exists();
    }

    public static File getMyDocumentsDir() {
        // The Swing file system view gives the platform's default documents directory.
        JFileChooser fr = new JFileChooser();
        FileSystemView fw = fr.getFileSystemView();
        return fw.getDefaultDirectory();
    }

    public static File[] listFiles(String dir, String pattern, boolean inJar) {
        return listFiles(new File(dir), pattern, inJar);
    }
}
