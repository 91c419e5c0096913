package b7;

import java.util.logging.Level;
import java.util.logging.Logger;

/** okhttp's Platform.log: level 5 is a warning, any other level information. */
public final class m_2 {
    private m_2() {
    }

    public static void i(int level, String message, Throwable t) {
        Logger.getLogger("okhttp3.OkHttpClient").log(level == 5 ? Level.WARNING : Level.INFO, message, t);
    }
}
