package i7;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** relinker's ZipFileInZipEntry (kind 24): an APK left open and the library's entry in it. */
public final class h_2 {
    public final int kind;
    public final ZipFile zipFile;
    public final ZipEntry zipEntry;

    public h_2(int kind, ZipFile zipFile, ZipEntry zipEntry) {
        this.kind = kind;
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
    }
}
