package io.tangerine.beaconreceiver.android.sdk.response;

/**
 * Fields every server answer carries: the status code (a string such as "200") and its message.
 */
public class Response {
  /**
   * A string, not a number, so compare it with "200" rather than numerically.
   */
  private String status;
  private String statusMessage;

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  @Override
  public String toString() {
    // One field per line; a null field prints as "null".
    return "status=" + status + "\n" + "statusMessage=" + statusMessage + "\n";
  }
}
