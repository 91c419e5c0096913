/*
 * Extends BeaconAction with the content shown when an action fires: title and text, button
 * settings, content and scheme URLs, four free parameters, notification window options, image
 * entries, and web-view header and window objects from GetActionDetailsAppResponse. Each field is
 * a plain setter and getter pair with no validation or cross-field checks. About half of the
 * String getters turn null into an empty string, while the others pass null through unchanged.
 * This class keeps its own action type field, which is separate from the parent's.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;

public class BeaconActionDetail extends BeaconAction {
    private String mDisplayTitle;
    /**
     * BeaconAction's mActionType is private, so this field is distinct. Only setActionType here
     * writes it, and only the override below reads it.
     */
    private ActionType mActionType;
    private String actionFrequency;
    private  String adID;
    private  String backButton;
    private  String mCampaignId;
    private  String closeButton;
    private  String closeButtonCaption;
    private  String contentType;
    private  String contentUrl;
    private  String detailButtonCaption;
    private  String mDisplayText;
    private  String mEventId;
    private  String mActive;
    private  String freqeuncyAETX;
    private  String AETXFrequency;
    /**
     * Stored by reference. The array passed to setImageEntries is the same array later returned by
     * getImageEntries, so changes made through either reference are visible to both.
     */
    private  BeaconActionImageEntry[] mImageEntries;
    private  String mJourneyRuleId;
    private  String mParameter;
    private  String mParameter2;
    private  String mParameter3;
    private  String mParameter4;
    private  String mUrl;
    private  String urlSchemeAndroid;
    private  String notificationBannerPosition;
    private  String notificationWindowBySDK;
    private  String notificationWindowType;
    private  String notifyId;
    private  String sound;
    private  String isHashChange;
    /**
     * siteID and ljActionID are primitives, so they read as 0 until their setters run.
     */
    private  int siteID;
    private long ljActionID;
    /**
     * These nested response types are kept as given and returned as-is, so they may be null.
     */
    private GetActionDetailsAppResponse.WVHeader wvHeader;
    private GetActionDetailsAppResponse.WVWindow wvWindow;



    public String getDisplayTitle() {
        // A missing title reads as empty.
        if (mDisplayTitle == null) {
            return "";
        }
        return mDisplayTitle;

    }

    /**
     * Reads this class's field rather than the parent's. An instance that never had setActionType
     * called reports ActionNull, even if the parent's field were set.
     */
    @Override
    public ActionType getActionType() {
        if (mActionType == null) {
            return ActionType.ActionNull;
        }
        return mActionType;
    }

    /**
     * Returns an empty string in place of null, so callers can compare the result without a null
     * check.
     */
    public String getActionFrequency(){
        if (actionFrequency == null) {
            return "";
        }
        return  actionFrequency;
    }
    public String getAdID(){
        if (adID == null) {
            return "";
        }
        return  adID;

    }
    public String getBackButton(){
        if (backButton == null) {
            return "";
        }
        return  backButton;
    }
    /**
     * Returns null when unset. This also holds for getCloseButtonCaption, getDetailButtonCaption,
     * getJourneyRuleId, getUrlSchemeAndroid, getNotificationBannerPosition,
     * getNotificationWindowBySDK, getSound and getIsHashChange.
     */
    public String getCampaignId(){
        return  mCampaignId;

    }
    public String getCloseButton(){
        if (closeButton == null) {
            return "";
        }
        return closeButton;
    }
    public String getCloseButtonCaption(){
        return closeButtonCaption;
    }
    /**
     * Paired with setContenType, and both methods use the contentType field. Callers must use
     * these exact method names.
     */
    public String getContenType(){
        if (contentType == null) {
            return "";
        }
        return contentType;
    }
    public String getContentUrl(){
        if (contentUrl == null) {
            return "";
        }
        return  contentUrl;
    }
    public String getDetailButtonCaption(){
        return detailButtonCaption;
    }
    public String getDisplayText(){
        if (mDisplayText == null) {
            return "";
        }
        return mDisplayText;
    }
    public String getEventId(){
        if (mEventId == null) {
            return "";
        }
        return mEventId;
    }
    public String getActive(){
        if (mActive == null) {
            return "";
        }
        return mActive;
    }
    /**
     * The field is written only by setFrequunsyAETX, whose name is spelled differently from this
     * getter's.
     */
    public String getFreqeuncyAETX(){
        if (freqeuncyAETX == null) {
            return "";
        }
        return freqeuncyAETX;
    }

    /**
     * Returns null if setImageEntries was never called, and an empty array only if one was set.
     */
    public BeaconActionImageEntry[] getImageEntries(){
        return mImageEntries;
    }
    public String getJourneyRuleId(){
        return mJourneyRuleId;
    }
    /**
     * Each of the four parameter getters independently maps null to an empty string.
     */
    public String getParameter(){
        if (mParameter == null) {
            return "";
        }
        return mParameter;
    }
    public String getParameter2(){
        if (mParameter2 == null) {
            return "";
        }
        return  mParameter2;
    }
    public String getParameter3(){
        if (mParameter3 == null) {
            return "";
        }
        return mParameter3;
    }
    public String getParameter4(){
        if (mParameter4 == null) {
            return "";
        }
        return  mParameter4;
    }
    public String getUrl(){
        if (mUrl == null) {
            return "";
        }
        return mUrl;
    }
    public String getUrlSchemeAndroid(){
        return urlSchemeAndroid;
    }
    public String getNotificationBannerPosition(){
        return notificationBannerPosition;
    }
    public String getNotificationWindowBySDK(){
        return notificationWindowBySDK;
    }
    /**
     * Defaults to an empty string, whereas getNotificationWindowBySDK and
     * getNotificationBannerPosition return null when unset.
     */
    public String getNotificationWindowType(){
        if (notificationWindowType == null) {
            return "";
        }
        return  notificationWindowType;
    }
    public String getNotifyId(){
        if (notifyId == null) {
            return "";
        }
        return  notifyId;
    }
    public String getSound(){
        return  sound;
    }
    public String getIsHashChange(){
        return isHashChange;
    }
    public int getSiteID(){
        return siteID;
    }

    public long getLjActionID() {
        return  ljActionID ;
    }
    public GetActionDetailsAppResponse.WVHeader getWvHeader() {
        return wvHeader;

    }
    public GetActionDetailsAppResponse.WVWindow getWvWindow() {
        return wvWindow;
    }
    /**
     * Setters store the value directly. Passing null makes the matching getter fall back to its
     * empty-string default or to null, depending on that getter.
     */
    public void setActionFrequency (String actionFrequency){
        this.actionFrequency = actionFrequency;
    }
    public void setActionType(ActionType actionType) {
        mActionType = actionType;
    }

    public void setAdID(String adID){
        this.adID = adID;
    }
    public void setBackButton(String backButton){
        this.backButton = backButton;
    }
    public void setCampaignId(String campaignId){
        this.mCampaignId = campaignId;
    }
    public void setCloseButton(String closeButton){
        this.closeButton = closeButton;
    }
    public void setCloseButtonCaption(String closeButtonCaption){
        this.closeButtonCaption = closeButtonCaption;
    }
    public void setContenType(String contentType){
        this.contentType = contentType;
    }
    public void setContentUrl(String contentUrl){
        this.contentUrl = contentUrl;
    }
    public void setDetailButtonCaption(String detailButtonCaption){
        this.detailButtonCaption = detailButtonCaption;
    }
    public void setDisplayText(String displayText){
        this.mDisplayText = displayText;
    }
    public void setDisplayTitle(String displayTitle){
        this.mDisplayTitle = displayTitle;
    }
    public void setEventId(String eventId){
        this.mEventId = eventId;
    }
    public void setActive(String Active){
        this.mActive = Active;
    }
    public void setFrequunsyAETX(String freqeuncyAETX){
        this.freqeuncyAETX = freqeuncyAETX;
    }

    public void  setImageEntries(BeaconActionImageEntry[] entry) {
        mImageEntries = entry;
    }

    public void setJourneyRuleId(String journeyRuleId){
        this.mJourneyRuleId = journeyRuleId;
    }
    public void setParameter(String parameter) {
        this.mParameter = parameter;
    }
    public void setParameter2(String parameter2) {
        this.mParameter2 = parameter2;
    }
    public void setParameter3(String parameter3) {
        this.mParameter3 = parameter3;
    }
    public void setParameter4(String parameter4) {
        this.mParameter4 = parameter4;
    }
    public void setUrl(String url) {
        this.mUrl = url;
    }
    public void setUrlSchemeAndroid(String url){
        this.urlSchemeAndroid =  url;
    }
    public void setNotificationBannerPosition(String position){
        this.notificationBannerPosition =  position;
    }
    public void setNotificationWindowBySDK(String type){
        this.notificationWindowBySDK = type;
    }
    public void setNotificationWindowType(String type){
        this.notificationWindowType = type;
    }
    public void setNotifyId(String notifyId){
        this.notifyId = notifyId;
    }
    public void setSound(String sound){
        this.sound = sound;
    }
    public void setIsHashChange(String isHashChange){
        this.isHashChange = isHashChange;
    }
    public void setSiteID(int siteID){
        this.siteID = siteID;
    }
    public void setLjActionID(long id){
        this.ljActionID  = id;
    }
    public void  setWvHeader(GetActionDetailsAppResponse.WVHeader header){
        wvHeader = header;
    }
    public void setWvWindow(GetActionDetailsAppResponse.WVWindow wvWindow){
        this.wvWindow = wvWindow;
    }


}
