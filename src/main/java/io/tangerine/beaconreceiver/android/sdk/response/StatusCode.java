/*
 * Maps numeric response codes to four constants. getByCode(int) scans values() in order and
 * returns null when nothing matches, for example 404.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public enum StatusCode {
  OK(200),
  INVALID_ACCESS_TOKEN(10006),
  UNKNOWN(999),
  NO_ACTION_FOUND(30002);

  private final int code;

  public static StatusCode getByCode(int code) {
    for (StatusCode value : StatusCode.values()) {
      if (value.code == code) {
        return value;
      }
    }

    return null;
  }

  /**
   * Null or empty input gives null. "200" gives OK, while "abc" or " 200" fails parseInt and gives
   * null.
   */
  public static StatusCode getByCode(String code) {
      if ((null == code) || (code.length() == 0)) return null;

      try {
          return getByCode(Integer.parseInt(code));
      } catch (NumberFormatException e) {
          return null;
      }
  }

  private StatusCode(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
