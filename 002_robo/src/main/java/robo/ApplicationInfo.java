package robo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Information about the name, version and author of this application.
 */
public class ApplicationInfo {

   /** Application name. */
   public static final String NAME = "RoboMind";

   /** Version identifier, used when clarity is not important */
   public static final String VERSION_SHORT = "5.3";

   /** Version identifier, for display purposes */
   public static final String VERSION_LONG = "Version 5.3";

   /** Author identifier, used when clarity is not important */
   public static final String AUTHOR_SHORT = "Example Studio";

   /** Author identifier, for display purposes */
   public static final String AUTHOR_LONG = "Example Studio";

   /** Copyright notice for this application. */
   public static final String COPYRIGHT = "Copyright © 2005 - 2015";

   /** Application website. */
   public static final String WEB_URL = "http://www.example-site.example";

   /** Email address for general questions. */
   public static final String GENERAL_EMAIL = "info@example-site.example";

   public static double VERSION = 5.3;

   /**
    * Prints the number of files and the number of lines in .java files
    * below the current directory.
    */
   public static void main(String[] args) throws IOException{
      Stat s = new Stat();
      File f = new File(".");
      count(f,s);
      System.out.println("Statistics of the RoboMind source in: "+f.getAbsolutePath());
      System.out.println("------------------------");
      System.out.println("# files: "+s.fileCount);
      System.out.println("# lines: "+s.lineCount);
   }

   /**
    * Walks f recursively. Every entry listed inside a directory counts toward fileCount,
    * subdirectories included. Lines are counted only in files ending in .java, in any letter case.
    * Directories named .svn are skipped along with their contents.
    */
   public static void count(File f, Stat s) throws IOException{
      if(f.isDirectory() && !f.getName().equals(".svn")){
         File[] fs = f.listFiles();
         for (File file:fs){
            // The starting directory itself is never counted, only the entries listed inside it.
            s.fileCount++;
            count(file,s);
         }
      }
      else if(f.isFile() && f.getName().toLowerCase().endsWith(".java")){
         BufferedReader br = new BufferedReader(new FileReader(f));
         while(br.readLine() != null) s.lineCount++;
         br.close();
      }
   }

   /**
    * Mutable counters shared by all recursive calls of count.
    */
   private static class Stat{
      int fileCount;
      int lineCount;
   }
}
