/*
 * Filters report files in a directory listing by passing each directory and file name to one of
 * two checks, picked by kind: 0 uses the first and every other value the second.
 */
package app.files;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
  // Selects which report file check is applied.
  public final int kind;

  public ReportFileFilter(int kind) {
        this.kind = kind;
    }

  @Override
public final boolean accept(File file, String fileName) {
        switch (kind) {
            case 0:
                return CrashlyticsReportPersistence.b(file, fileName);
            default:
                return CrashlyticsReportPersistence.d(file, fileName);
        }
    }
}
