/*
 * Holds the details of one action as a mutable bean that extends Response, with two nested beans,
 * WVHeader and WVWindow, attached by reference through setWvHeader and setWvWindow. No method
 * validates, converts or copies anything. Setters store the argument as given and getters return
 * it unchanged, so lists and nested objects stay shared with whoever set them. Numeric and boolean
 * fields start at 0 or false, and object fields at null, until a setter runs. toString adds a
 * fixed subset of the fields, one per line, after the superclass text.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import io.tangerine.beaconreceiver.android.sdk.data.Image;

import java.util.List;

public class GetActionDetailsAppResponse extends Response {
  /**
   * adID is a String, while actionID and ljActionID below are two separate long values; nothing
   * here derives one from another.
   */
  private String adID;
  private long ljActionID;
  private long actionID;
  private String active;
  /**
   * This field and journeyRuleId have getters but no setters in this class. Nothing here ever
   * assigns them, so through these methods they always read null.
   */
  private String campaignId;
  private String journeyRuleId;
  private String sound;
  private String name;
  /**
   * Kept by reference. setImages stores the caller's list as is and getImages hands back that same
   * list, so later changes on either side are visible to both; it is null until set.
   */
  private List<Image> images;
  private String actionType;
  private String eventID;
  private String displayTitle;
  private String displayText;
  private String triggerTiming;
  private String triggerDistance;
  private String triggerCondition;
  private String contentUrl;
  /**
   * Reached through getContenType and setContenType, spelled that way. A search for accessors
   * named after the field will not find them.
   */
  private String contentType;
  /**
   * Read and written through getNotificationWindowType and setNotificationWindowType, not through
   * accessors named after the field.
   */
  private String notificationType;
  private String notificationWindowBySDK;
  private String parameter;
  private String parameter2;
  private String parameter3;
  private String parameter4;
  private String notificationBannerPosition;
  private String url;
  private String urlSchemeAndroid;
  /**
   * Accessed only through getActionFrequency and setActionFrequency, yet toString prints it under
   * the label frequencyAETX.
   */
  private String frequencyAETX;
  /**
   * Primitive fields cannot be null. siteID reads 0, and closeButton and backButton read false,
   * when no setter has run, so an unset value looks the same as a real 0 or false.
   */
  private int siteID;
  private boolean closeButton;
  private boolean backButton;
  private String closeButtonCaption;
  private String detailButtonCaption;

  /**
   * Both nested objects stay null until setWvHeader or setWvWindow runs, so callers of getWvHeader
   * or getWvWindow must handle a null result before reading their settings.
   */
  private WVHeader wvHeader;
  private WVWindow wvWindow;

  /**
   * Nested mutable bean with one String and five int settings, each with a plain getter and
   * setter. The ints start at 0, so an unset wvWinWidth or wvWinTopY reads as 0 rather than as
   * absent.
   */
  public static class WVWindow {
    private String wvWinBgColor;
    private int wvWinBgMode;
    private int wvWinCloseActionType;
    private int wvWinWidth;
    private int wvWinTopY;
    private int wvWinMode;

    public String getWvWinBgColor() {
      return wvWinBgColor;
    }

    public int getWvWinBgMode() {
      return wvWinBgMode;
    }

    public int getWvWinCloseActionType() {
      return wvWinCloseActionType;
    }

    public int getWvWinMode() {
      return wvWinMode;
    }

    public int getWvWinTopY() {
      return wvWinTopY;
    }

    public int getWvWinWidth() {
      return wvWinWidth;
    }

    public void setWvWinBgColor(String wvWinBgColor) {
      this.wvWinBgColor = wvWinBgColor;
    }

    public void setWvWinBgMode(int wvWinBgMode) {
      this.wvWinBgMode = wvWinBgMode;
    }

    public void setWvWinCloseActionType(int wvWinCloseActionType) {
      this.wvWinCloseActionType = wvWinCloseActionType;
    }

    public void setWvWinMode(int wvWinMode) {
      this.wvWinMode = wvWinMode;
    }

    public void setWvWinTopY(int wvWinTopY) {
      this.wvWinTopY = wvWinTopY;
    }

    public void setWvWinWidth(int wvWinWidth) {
      this.wvWinWidth = wvWinWidth;
    }
  }

  /**
   * Nested mutable bean with three String and two int settings, each with a plain getter and
   * setter. The Strings default to null and the ints to 0, and nothing checks their values.
   */
  public static class WVHeader {
    private String wvHdrBgColor;
    private int wvHdrHeight;
    private String wvHdrObjectColor;
    private String wvHdrTitle;
    private int wvHdrUrlMode;

    public String getWvHdrBgColor() {
      return wvHdrBgColor;
    }

    public int getWvHdrHeight() {
      return wvHdrHeight;
    }

    public String getWvHdrObjectColor() {
      return wvHdrObjectColor;
    }

    public String getWvHdrTitle() {
      return wvHdrTitle;
    }

    public int getWvHdrUrlMode() {
      return wvHdrUrlMode;
    }

    public void setWvHdrBgColor(String wvHdrBgColor) {
      this.wvHdrBgColor = wvHdrBgColor;
    }

    public void setWvHdrHeight(int wvHdrHeight) {
      this.wvHdrHeight = wvHdrHeight;
    }

    public void setWvHdrObjectColor(String wvHdrObjectColor) {
      this.wvHdrObjectColor = wvHdrObjectColor;
    }

    public void setWvHdrTitle(String wvHdrTitle) {
      this.wvHdrTitle = wvHdrTitle;
    }

    public void setWvHdrUrlMode(int wvHdrUrlMode) {
      this.wvHdrUrlMode = wvHdrUrlMode;
    }
  }

  public String getActionFrequency() {
    return frequencyAETX;
  }

  public long getActionID() {
    return actionID;
  }

  public String getActionType() {
    return actionType;
  }

  public String getActive() {
    return active;
  }

  public String getAdID() {
    return adID;
  }

  public boolean getBackButton() {
    return backButton;
  }

  public String getCampaignId() {
    return campaignId;
  }

  public boolean getCloseButton() {
    return closeButton;
  }

  public String getCloseButtonCaption() {
    return closeButtonCaption;
  }

  public String getContenType() {
    return contentType;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public String getDetailButtonCaption() {
    return detailButtonCaption;
  }

  public String getDisplayText() {
    return displayText;
  }

  public String getDisplayTitle() {
    return displayTitle;
  }

  public String getEventID() {
    return eventID;
  }

  /**
   * Returns the stored reference itself, not a copy, so adding to or removing from the returned
   * list changes this object's images.
   */
  public List<Image> getImages() {
    return images;
  }

  public String getJourneyRuleId() {
    return journeyRuleId;
  }

  public long getLjActionID() {
    return ljActionID;
  }

  public String getName() {
    return name;
  }

  public String getNotificationBannerPosition() {
    return notificationBannerPosition;
  }

  public String getNotificationWindowBySDK() {
    return notificationWindowBySDK;
  }

  public String getNotificationWindowType() {
    return notificationType;
  }

  public String getParameter() {
    return parameter;
  }

  public String getParameter2() {
    return parameter2;
  }

  public String getParameter3() {
    return parameter3;
  }

  public String getParameter4() {
    return parameter4;
  }

  public int getSiteID() {
    return siteID;
  }

  public String getSound() {
    return sound;
  }

  public String getTriggerCondition() {
    return triggerCondition;
  }

  public String getTriggerDistance() {
    return triggerDistance;
  }

  public String getTriggerTiming() {
    return triggerTiming;
  }

  public String getUrl() {
    return url;
  }

  public String getUrlSchemeAndroid() {
    return urlSchemeAndroid;
  }

  public WVHeader getWvHeader() {
    return wvHeader;
  }

  public WVWindow getWvWindow() {
    return wvWindow;
  }

  public void setActionFrequency(String frequencyAETX) {
    this.frequencyAETX = frequencyAETX;
  }

  public void setActionID(long actionID) {
    this.actionID = actionID;
  }

  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  public void setActive(String active) {
    this.active = active;
  }

  public void setAdID(String adID) {
    this.adID = adID;
  }

  public void setBackButton(boolean backButton) {
    this.backButton = backButton;
  }

  public void setCloseButton(boolean closeButton) {
    this.closeButton = closeButton;
  }

  public void setCloseButtonCaption(String closeButtonCaption) {
    this.closeButtonCaption = closeButtonCaption;
  }

  public void setContenType(String contentType) {
    this.contentType = contentType;
  }

  public void setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  public void setDetailButtonCaption(String detailButtonCaption) {
    this.detailButtonCaption = detailButtonCaption;
  }

  public void setDisplayText(String displayText) {
    this.displayText = displayText;
  }

  public void setDisplayTitle(String displayTitle) {
    this.displayTitle = displayTitle;
  }

  public void setEventID(String eventID) {
    this.eventID = eventID;
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  public void setLjActionID(long ljActionID) {
    this.ljActionID = ljActionID;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNotificationBannerPosition(String notificationBannerPosition) {
    this.notificationBannerPosition = notificationBannerPosition;
  }

  public void setNotificationWindowBySDK(String notificationWindowBySDK) {
    this.notificationWindowBySDK = notificationWindowBySDK;
  }

  public void setNotificationWindowType(String notificationType) {
    this.notificationType = notificationType;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  public void setParameter2(String parameter2) {
    this.parameter2 = parameter2;
  }

  public void setParameter3(String parameter3) {
    this.parameter3 = parameter3;
  }

  public void setParameter4(String parameter4) {
    this.parameter4 = parameter4;
  }

  public void setSiteID(int siteID) {
    this.siteID = siteID;
  }

  public void setSound(String sound) {
    this.sound = sound;
  }

  public void setTriggerCondition(String triggerCondition) {
    this.triggerCondition = triggerCondition;
  }

  public void setTriggerDistance(String triggerDistance) {
    this.triggerDistance = triggerDistance;
  }

  public void setTriggerTiming(String triggerTiming) {
    this.triggerTiming = triggerTiming;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUrlSchemeAndroid(String urlSchemeAndroid) {
    this.urlSchemeAndroid = urlSchemeAndroid;
  }

  public void setWvHeader(WVHeader wvHeader) {
    this.wvHeader = wvHeader;
  }

  public void setWvWindow(WVWindow wvWindow) {
    this.wvWindow = wvWindow;
  }

  /**
   * Prints 15 fields in a fixed order, from actionID to backButton. Fields such as adID,
   * campaignId, closeButton, url scheme, captions and the two nested beans do not appear. An
   * instance with actionID 7 and no name yields the lines "actionID=7" and "name=null". The images
   * value uses the list's own toString.
   */
  @Override
  public String toString() {
    // Starting from super.toString() puts these lines after whatever the superclass writes, so the
    // output's layout depends on that text.
    final StringBuilder result = new StringBuilder(super.toString());

    result.append("actionID=").append(actionID).append("\n");
    result.append("name=").append(name).append("\n");
    result.append("displayTitle=").append(displayTitle).append("\n");
    result.append("displayText=").append(displayText).append("\n");
    result.append("active=").append(active).append("\n");
    result.append("actionType=").append(actionType).append("\n");
    result.append("eventID=").append(eventID).append("\n");
    result.append("triggerTiming=").append(triggerTiming).append("\n");
    result.append("triggerDistance=").append(triggerDistance).append("\n");
    result.append("triggerCondition=").append(triggerCondition).append("\n");
    result.append("parameter=").append(parameter).append("\n");
    result.append("url=").append(url).append("\n");
    result.append("images=").append(images).append("\n");
    result.append("frequencyAETX=").append(frequencyAETX).append("\n");
    result.append("backButton=").append(backButton).append("\n");

    return result.toString();
  }
}
