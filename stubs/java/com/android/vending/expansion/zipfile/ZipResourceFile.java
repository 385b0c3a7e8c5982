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
            int tailLength = (int) Math.min(length, 22 + 0xFFFF);
            ByteBuffer tail = read(raf, length - tailLength, tailLength);
            int end = tailLength - 22;
            while (end >= 0 && tail.getInt(end) != 0x06054b50) {
                end--;
            }
            if (end < 0) {
                throw new ZipException("No zip end record in " + file);
            }
            int count = tail.getShort(end + 10) & 0xFFFF;
            long dirLength = tail.getInt(end + 12) & 0xFFFFFFFFL;
            long dirOffset = tail.getInt(end + 16) & 0xFFFFFFFFL;
            ByteBuffer dir = read(raf, dirOffset, (int) dirLength);
            int p = 0;
            for (int i = 0; i < count; i++) {
                if (dir.getInt(p) != 0x02014b50) {
                    throw new ZipException("Bad central directory entry in " + file);
                }
                int method = dir.getShort(p + 10) & 0xFFFF;
                long compressedLength = dir.getInt(p + 20) & 0xFFFFFFFFL;
                int nameLength = dir.getShort(p + 28) & 0xFFFF;
                int extraLength = dir.getShort(p + 30) & 0xFFFF;
                int commentLength = dir.getShort(p + 32) & 0xFFFF;
                long headerOffset = dir.getInt(p + 42) & 0xFFFFFFFFL;
                String name = new String(dir.array(), p + 46, nameLength, StandardCharsets.UTF_8);
                // The data follows the local header, whose name and extra field may differ in
                // length from those in the central directory.
                ByteBuffer local = read(raf, headerOffset, 30);
                long dataOffset = headerOffset + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
                entries.put(name, new ZipEntryRO(name, method, dataOffset, compressedLength));
                p += 46 + nameLength + extraLength + commentLength;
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
