// Plain stand-in for the APK expansion zip library (ZipResourceFile), with only the members this
// app calls (SkySafariDataLocationObb). It reads one zip (an .obb): entries are listed from the
// zip's central directory, streams come from java.util.zip.ZipFile, and stored (uncompressed)
// entries can also be opened as a file descriptor over their bytes inside the zip.
// Zip64 archives (over 4 GB or 65535 entries) are not read.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** One entry of the zip. */
    public static final class ZipEntryRO {
        /** Path of the entry inside the zip, e.g. "SkyImages/Horizons/Desert.jpg". */
        public final String mFileName;
        final int method;
        final long dataOffset;
        final long compressedLength;

        ZipEntryRO(String fileName, int method, long dataOffset, long compressedLength) {
            this.mFileName = fileName;
            this.method = method;
            this.dataOffset = dataOffset;
            this.compressedLength = compressedLength;
        }
    }

    private final File file;
    private final ZipFile zip;
    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        zip = new ZipFile(file);
        readCentralDirectory();
    }

    /** The file entries directly inside the directory path ("dir/" or "dir"; "" for the top). */
    public ZipEntryRO[] getEntriesAt(String path) {
        String dir = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        List<ZipEntryRO> result = new ArrayList<>();
        for (ZipEntryRO e : entries.values()) {
            int slash = e.mFileName.lastIndexOf('/');
            String parent = slash < 0 ? "" : e.mFileName.substring(0, slash);
            if (slash < e.mFileName.length() - 1 && parent.equals(dir)) {
                result.add(e);
            }
        }
        return result.toArray(new ZipEntryRO[0]);
    }

    /** A descriptor over the entry's bytes; null if there is no such entry or it is compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        ZipEntryRO e = entries.get(assetPath);
        if (e == null || e.method != ZipEntry.STORED) {
            return null;
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, e.dataOffset, e.compressedLength);
    }

    /** The entry's uncompressed content; null if there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry e = entries.containsKey(assetPath) ? zip.getEntry(assetPath) : null;
        return e == null ? null : zip.getInputStream(e);
    }

    /** Reads every entry's name, method and data position from the end of the zip. */
    private void readCentralDirectory() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tailLength = (int) Math.min(length, ZipFile.ENDHDR + 0xFFFF);
            ByteBuffer tail = read(raf, length - tailLength, tailLength);
            int end = tailLength - ZipFile.ENDHDR;
            while (end >= 0 && tail.getInt(end) != ZipFile.ENDSIG) {
                end--;
            }
            if (end < 0) {
                throw new ZipException("No zip end record in " + file);
            }
            int count = tail.getShort(end + ZipFile.ENDTOT) & 0xFFFF;
            long dirLength = tail.getInt(end + ZipFile.ENDSIZ) & 0xFFFFFFFFL;
            long dirOffset = tail.getInt(end + ZipFile.ENDOFF) & 0xFFFFFFFFL;
            ByteBuffer dir = read(raf, dirOffset, (int) dirLength);
            int p = 0;
            for (int i = 0; i < count; i++) {
                if (dir.getInt(p) != ZipFile.CENSIG) {
                    throw new ZipException("Bad central directory entry in " + file);
                }
                int method = dir.getShort(p + ZipFile.CENHOW) & 0xFFFF;
                long compressedLength = dir.getInt(p + ZipFile.CENSIZ) & 0xFFFFFFFFL;
                int nameLength = dir.getShort(p + ZipFile.CENNAM) & 0xFFFF;
                int extraLength = dir.getShort(p + ZipFile.CENEXT) & 0xFFFF;
                int commentLength = dir.getShort(p + ZipFile.CENCOM) & 0xFFFF;
                long headerOffset = dir.getInt(p + ZipFile.CENOFF) & 0xFFFFFFFFL;
                String name = new String(dir.array(), p + ZipFile.CENHDR, nameLength, StandardCharsets.UTF_8);
                // The data follows the local header, whose name and extra field may differ in
                // length from those in the central directory.
                ByteBuffer local = read(raf, headerOffset, ZipFile.LOCHDR);
                long dataOffset = headerOffset + ZipFile.LOCHDR + (local.getShort(ZipFile.LOCNAM) & 0xFFFF) + (local.getShort(ZipFile.LOCEXT) & 0xFFFF);
                entries.put(name, new ZipEntryRO(name, method, dataOffset, compressedLength));
                p += ZipFile.CENHDR + nameLength + extraLength + commentLength;
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
