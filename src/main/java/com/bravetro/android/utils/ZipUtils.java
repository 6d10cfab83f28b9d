/*
 * Writes a zip archive at outputLocation from a single file or a whole directory tree. A single
 * file becomes one entry named by getEntryName. A directory is walked recursively by addToZip,
 * which cuts the parent directory's path length off each file path to form the entry name. zipFile
 * returns true once all streams close normally and false after any exception, which it prints.
 */
package com.bravetro.android.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static boolean zipFile(String inputLocation, String outputLocation) {

        File sourceFile = new File(inputLocation);

        // The streams are closed on every way out, an exception included.
        try (FileOutputStream dest = new FileOutputStream(outputLocation);
             ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(dest))) {

            if ( !sourceFile.isDirectory()) {

                // Copies in 2048-byte chunks, writing only the count returned by each read.
                byte data[] = new byte[2048];
                try (FileInputStream fi = new FileInputStream(inputLocation);
                     BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {

                    String name = getEntryName(inputLocation);

                    ZipEntry entry = new ZipEntry(name);

                    zos.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        zos.write(data, 0, count);
                    }
                }

            } else {

                // Example: source "/data/logs" has parent "/data" of length 5, so
                // "/data/logs/a.txt" becomes the entry "/logs/a.txt". A source with no parent
                // throws, and zipFile returns false.
                addToZip(zos, sourceFile, sourceFile.getParent().length());
            }

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    private static void addToZip(ZipOutputStream zos, File sourceFile, int prefix) throws IOException {
        // listFiles returns null for a directory it cannot read; the NullPointerException is
        // caught in zipFile, which returns false.
        File[] files = sourceFile.listFiles();

        for (File file : files) {

            // Recurses with the same prefix, so nested names keep the top directory's name. Empty
            // directories add no entry.
            if (file.isDirectory()) {
                addToZip(zos, file, prefix);

            } else {
                byte data[] = new byte[2048];
                String name = file.getPath();
                name = name.substring(prefix);

                try (FileInputStream fi = new FileInputStream(file.getPath());
                     BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {

                    ZipEntry entry = new ZipEntry(name);
                    zos.putNextEntry(entry);

                    int count;

                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        zos.write(data, 0, count);
                    }
                }
            }
        }
    }

    public static String getEntryName(String source) {
        int index = source.lastIndexOf(File.separator);
        // The separator is kept: "/data/a.txt" gives "/a.txt". A path without a separator is used
        // whole.
        return index < 0 ? source : source.substring(index);
    }
}
