/*
 * Filters directory listings by handing each file name to one of three checks, picked once at
 * construction by mode: 0, 1, or any other value. The pattern goes unchanged to whichever check
 * runs, together with the directory and the name.
 */
package app.files;

import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.salesforce.marketingcloud.sfmcsdk.util.FileUtilsKt;

import java.io.File;
import java.io.FilenameFilter;

public final class NamedFileFilter implements FilenameFilter {
  // Selects which name check is applied to the pattern.
  public final int mode;

  public final String pattern;

  public NamedFileFilter(String pattern, int mode) {
        this.mode = mode;
        this.pattern = pattern;
    }

  @Override
public final boolean accept(File file, String name) {
        switch (mode) {
            case 0:
                return FileStore.a(pattern, file, name);
            case 1:
                return FileUtilsKt.a(pattern, file, name);
            default:
                return FileUtilsKt.b(pattern, file, name);
        }
    }
}
