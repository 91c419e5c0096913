package i7;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An APK left open and the library's entry in it (kind 24). */
public final class ZipFileInZipEntry {
    public final int kind;
    /**
     * Kept open because reading zipEntry needs it; closing it makes the entry unreadable.
     */
    public final ZipFile zipFile;
    public final ZipEntry zipEntry;

    public ZipFileInZipEntry(int kind, ZipFile zipFile, ZipEntry zipEntry) {
        this.kind = kind;
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
    }
}
