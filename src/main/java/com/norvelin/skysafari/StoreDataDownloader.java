/*
 * Works only on the local file system: deleteRecursive clears a tree depth-first, and extractZip
 * streams each archive entry into a destination folder, creating folders as needed and stopping
 * with an IOException at the first entry that would land outside it.
 */
package com.norvelin.skysafari;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Helper functions for deleting file trees and extracting zip files.
// Path-traversal checks guard against malicious zip entries.
public class StoreDataDownloader
{
    // Recursively deletes a file or directory tree
    static void deleteRecursive(File fileOrDirectory)
    {
        // Children go first because a directory that still has contents cannot be deleted.
        if (fileOrDirectory.isDirectory())
        {
            File[] files=fileOrDirectory.listFiles();

            // listFiles returns null on an I/O error, in which case the directory's contents are
            // left in place.
            if (files!=null)
            {
                for (File child : files)
                    deleteRecursive(child);
            }
        }

        // The result is ignored, so a failed delete is silent.
        fileOrDirectory.delete();
    }

    // Canonical-path check keeps every extracted entry inside destinationDir
    static void extractZip(File zipFile, File destinationDir) throws IOException
    {
        if (!destinationDir.exists())
            destinationDir.mkdirs();

        // Canonical form resolves ".." and symbolic links, so the prefix test compares real
        // locations.
        String canonicalDestinationPath=destinationDir.getCanonicalPath();
        ZipInputStream zipInputStream=new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;

        try
        {
            while ((zipEntry=zipInputStream.getNextEntry())!=null)
            {
                File outputFile=new File(destinationDir,zipEntry.getName());
                String outputCanonicalPath=outputFile.getCanonicalPath();

                // Appending the separator stops a sibling such as "/data/out2" from passing as
                // inside "/data/out"; an entry "../x" resolves outside and throws, and entries
                // written before it stay on disk.
                if (!outputCanonicalPath.startsWith(canonicalDestinationPath+File.separator))
                    throw new IOException("Zip entry outside target dir: "+zipEntry.getName());

                if (zipEntry.isDirectory())
                    outputFile.mkdirs();

                else
                {
                    // Archives may omit directory entries, so a file's parent is created here.
                    outputFile.getParentFile().mkdirs();
                    FileOutputStream outputStream=new FileOutputStream(outputFile);

                    try
                    {
                        byte[] buffer=new byte[8192];
                        int bytesRead;

                        // read returns -1 at the end of the current entry, which ends the copy.
                        while ((bytesRead=zipInputStream.read(buffer))>0)
                            outputStream.write(buffer,0,bytesRead);
                    }

                    finally
                    {
                        outputStream.close();
                    }
                }

                zipInputStream.closeEntry();
            }
        }

        finally
        {
            zipInputStream.close();
        }
    }
}
