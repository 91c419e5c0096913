package util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The member's 13-digit number (galletor_id_BCD) drawn as an EAN-13 (JAN) barcode for the till's
 * scanner.
 */
public final class Barcodes {
    private static final String[] LEFT_ODD = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};
    private static final String[] PARITY = {"LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};
    private static final int MODULE = 4;
    private static final int QUIET = 11;

    /** The bars of the 13 digits: start, six left digits by the first digit's parity, middle, six right digits, end. */
    public static String ean13Modules(String digits) {
        StringBuilder bars = new StringBuilder("101");
        // The first digit is not drawn as bars; it only picks which left digits use the other
        // code.
        String parity = PARITY[digits.charAt(0) - '0'];
        for (int i = 1; i <= 6; i++) {
            String odd = LEFT_ODD[digits.charAt(i) - '0'];
            // That other code is the odd code with its bits inverted and reversed.
            bars.append(parity.charAt(i - 1) == 'L' ? odd : new StringBuilder(invert(odd)).reverse());
        }
        bars.append("01010");
        for (int i = 7; i <= 12; i++) {
            // Right-hand digits use the odd code with its bits inverted.
            bars.append(invert(LEFT_ODD[digits.charAt(i) - '0']));
        }
        return bars.append("101").toString();
    }

    /** The barcode image, or null for a member without a 13-digit number. */
    public static Bitmap ean13(String digits) {
        // Any 13 digits pass; the last digit is drawn as given.
        if (digits == null || !digits.matches("\\d{13}")) {
            return null;
        }
        String modules = ean13Modules(digits);
        // 95 modules plus 11 quiet modules on each side, 4 pixels each: (95 + 22) × 4 = 468 pixels
        // wide, 60 high.
        int width = (modules.length() + 2 * QUIET) * MODULE;
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < width; x++) {
            // Negative or past-the-end module indices fall in the white quiet zones.
            int module = x / MODULE - QUIET;
            if (module >= 0 && module < modules.length() && modules.charAt(module) == '1') {
                for (int y = 0; y < 60; y++) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    private static String invert(String bits) {
        // '2' holds the zeros while ones become zeros, so the swap does not undo itself.
        return bits.replace('0', '2').replace('1', '0').replace('2', '1');
    }
}
