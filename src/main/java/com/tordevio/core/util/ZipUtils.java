/*
 * Builds a zip archive from a list of files, streaming each one through a single 8 KB buffer into
 * its own entry.
 */
package com.tordevio.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the files, in the given order and by their names, into one zip file.
     */
    public static void zipFiles(List<File> srcFiles, File zipFile) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : srcFiles) {
                // Skipping the archive itself avoids reading the file being written, and
                // directories or missing files are passed over.
                if (file.equals(zipFile) || !file.isFile()) {
                    continue;
                }
                // Entries take only the base name, so two files with one name in different folders
                // make ZipOutputStream throw ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
