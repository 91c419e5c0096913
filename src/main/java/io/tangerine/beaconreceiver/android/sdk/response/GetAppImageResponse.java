package io.tangerine.beaconreceiver.android.sdk.response;

/**
 * GetAppImage: the image bytes and their content type, or a JSON error status.
 */
public class GetAppImageResponse extends Response {
  /**
   * Unlike the status-only answers, these fields have setters, so the caller fills them directly.
   */
  private byte[] imageData;
  private String contentType;

  public byte[] getImageData() {
    return imageData;
  }

  public void setImageData(byte[] imageData) {
    this.imageData = imageData;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
}
