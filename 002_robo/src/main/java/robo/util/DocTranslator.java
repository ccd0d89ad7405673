/*
 * Translates HTML help pages from one language folder into another. It reads each .htm or .html
 * page, or the single file named when the source path is not a directory. In each page it swaps
 * the text of keyword spans for the target-language entry from a properties bundle and runs code
 * inside pre blocks through Translator.translate. It then writes the page under the same name into
 * the target folder. Paths come only from sourceLang and targetLang.
 */
package robo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.Translator;

public class DocTranslator {

    /**
     * Group 1 is the keyword's class word. Exactly one space may sit between "keyword" and that
     * word for a span to match.
     */
    public static Pattern keyWord = Pattern.compile("<span +class=\"keyword (\\w+)\">.*?</span>");
    /**
     * DOTALL lets a block span several lines, and the reluctant .*? keeps each pre block a
     * separate match.
     */
    public static Pattern pre = Pattern.compile("<pre>(.*?)</pre>",Pattern.DOTALL | Pattern.MULTILINE);
    public static String sourceLang = "en";
    public static String targetLang = "uk";


    public static void main(String[] args) {
        File sourceDir = new File("misc/help_"+sourceLang+"/");
        File targetDir = new File("misc/help_"+targetLang+"/");
        File[] todo;
        if (sourceDir.isDirectory()) {
            // Both suffixes are needed, since a name ending in "html" does not end in "htm".
            todo = sourceDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith("htm") || name.endsWith("html");
                }
            });
        } else {
            todo = new File[]{sourceDir};
        }
        // Load target language resource bundle for keywords
        ResourceBundle bundle = null;
        // If the bundle cannot be read, main returns before touching any page.
        try (FileReader in = new FileReader("misc/RLD_default_"+targetLang+".properties")) {
            bundle = new PropertyResourceBundle(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        for (File file : todo) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            System.out.println("file = "+file);
            try {
                // On a read error the text gathered so far is still translated and written.
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
            String body = sb.toString();

            // Replace keywords; the double space keeps replaced spans from matching again
            Matcher m = keyWord.matcher(body);
            while (m.find()) {
                String key = m.group(1);
                body = m.replaceFirst("<span class=\"keyword "+" "+key+"\">"+
                        StringUtil.stringToHTMLString(bundle.getString(StringUtil.capFirst(key)), false)+"</span>");
                // replaceFirst returns a new string, so a fresh matcher is needed. The loop stops
                // once no single-space keyword span is left.
                m = keyWord.matcher(body);
            }

            // Translate code between pre tags
            m = pre.matcher(body);
            StringBuffer sbody = new StringBuffer();
            while (m.find()) {
                String code = m.group(1);
                try {
                    // quoteReplacement keeps any $ or \ in the translated code literal. If
                    // translate throws, nothing is appended, so the next append copies the
                    // original block unchanged.
                    m.appendReplacement(sbody, Matcher.quoteReplacement("<pre>"+
                            StringUtil.stringToHTMLString(Translator.translate(code, sourceLang, targetLang), true)+"</pre>"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            m.appendTail(sbody);

            body = sbody.toString();
            // Write to new file to target dir
            BufferedWriter writer = null;
            try {
                // The target folder must already exist, and an existing file with the same name is
                // overwritten.
                writer = new BufferedWriter(new FileWriter(new File(targetDir, file.getName())));
                writer.append(body);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        // Ignore
                    }
                }
            }
        }
    }

}
