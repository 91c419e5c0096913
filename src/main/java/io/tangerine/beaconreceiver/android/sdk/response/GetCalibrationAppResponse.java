/*
 * Holds four int calibration values, id, maxRSSI, minRSSI and offset, exposed only through
 * getters. With no setters here, a fresh instance reports 0 for each. toString appends them one
 * per line after the superclass text.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

public class GetCalibrationAppResponse extends Response {
  private int id;
  private int maxRSSI;
  private int minRSSI;
  private int offset;

  public int getId() {
    return id;
  }

  public int getMaxRSSI() {
    return maxRSSI;
  }

  public int getMinRSSI() {
    return minRSSI;
  }

  public int getOffset() {
    return offset;
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder(super.toString());

    result.append("id=").append(id).append("\n");
    result.append("maxRSSI=").append(maxRSSI).append("\n");
    result.append("minRSSI=").append(minRSSI).append("\n");
    result.append("offset=").append(offset).append("\n");

    return result.toString();
  }
}
