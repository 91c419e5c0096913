/*
 * Converts a BeaconActionDetail to and from one flat JSON object. AccessTokenManager registers
 * this adapter in the Gson it uses to store an AuthAppResponse as JSON in shared preferences and
 * read it back. Deserialize reads a fixed set of keys, giving some of them empty-string defaults
 * and setting the others only when present. Serialize writes each non-null field back under the
 * same key names, so a stored detail can be read back here. The nested wvWindow and wvHeader
 * values are carried as JSON text inside a string value, and a separate plain Gson encodes and
 * decodes them.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.lang.reflect.Type;

/**
 * Gson calls both halves through the type adapter registration, so the key names used in
 * deserialize and serialize must stay identical or stored details lose fields.
 */
public class ActionDetailAdapter implements JsonSerializer<BeaconActionDetail>, JsonDeserializer<BeaconActionDetail> {

    @Override
    public BeaconActionDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The element must be a JSON object; getAsJsonObject throws IllegalStateException for an
        // array or primitive, and the whole detail fails.
        JsonObject jsonObj = json.getAsJsonObject();
        // title, text, active, param, event and notificationType fall back to "" when their key is
        // absent. A key present with a JSON null value still throws, because getAsString is
        // unsupported on JsonNull.
        String title = jsonObj.has("title") ? jsonObj.get("title").getAsString() : "";
        String text = jsonObj.has("text") ? jsonObj.get("text").getAsString() : "";
        String active = jsonObj.has("active") ? jsonObj.get("active").getAsString() : "";
        String parameter = jsonObj.has("param") ? jsonObj.get("param").getAsString() : "";
        String eventId = jsonObj.has("event") ? jsonObj.get("event").getAsString() : "";
        String notifyWindowType = jsonObj.has("notificationType") ? jsonObj.get("notificationType").getAsString() : "";
        // actionType has no has() check. If the key is missing, get returns null, the call throws
        // NullPointerException and no detail is built.
        String type = jsonObj.get("actionType").getAsString();
        ActionType actionType = ActionType.getEnumByString(type);

        BeaconActionDetail actionDetail = new BeaconActionDetail();

        // Frequency (aetx)
        if (jsonObj.has("aetx")) {
            // Like the optional keys below, aetx is set only when present; otherwise the field
            // keeps whatever the new BeaconActionDetail starts with.
            actionDetail.setFrequunsyAETX(jsonObj.get("aetx").getAsString());
        }

        // Adding the title, text and active status of a action detail
        actionDetail.setDisplayTitle(title);
        actionDetail.setDisplayText(text);
        actionDetail.setActive(active);

        // Adding the parameter of a action detail

        actionDetail.setParameter(parameter);

        // getAsString also accepts numeric and boolean primitives and turns them into text, so
        // "backButton": 1 becomes "1".
        if (jsonObj.has("backButton"))
            actionDetail.setBackButton(jsonObj.get("backButton").getAsString());
        if (jsonObj.has("closeButton"))
            actionDetail.setCloseButton(jsonObj.get("closeButton").getAsString());
        if (jsonObj.has("isHashChange"))
            actionDetail.setIsHashChange(jsonObj.get("isHashChange").getAsString());
        if (jsonObj.has("url"))
            actionDetail.setUrl(jsonObj.get("url").getAsString());
        if (jsonObj.has("name"))
            actionDetail.setName(jsonObj.get("name").getAsString());
        if (jsonObj.has("param2"))
            actionDetail.setParameter2(jsonObj.get("param2").getAsString());
        if (jsonObj.has("param3"))
            actionDetail.setParameter3(jsonObj.get("param3").getAsString());
        if (jsonObj.has("param4"))
            actionDetail.setParameter4(jsonObj.get("param4").getAsString());

        // Adding the action detail hash

        if (jsonObj.has("hash")) {
            actionDetail.setActionDetailHash(jsonObj.get("hash").getAsString());
        }

        // Adding the Action ID

        if (jsonObj.has("actionId")) {
            // getAsLong parses a string primitive, so "actionId": "42" gives 42L. A non-numeric
            // string such as "abc" throws NumberFormatException and fails the whole detail.
            actionDetail.setActionId(jsonObj.get("actionId").getAsLong());
        }

         //Adding sub Action ID
        if (jsonObj.has("ljActionID")) {
            actionDetail.setLjActionID(jsonObj.get("ljActionID").getAsLong());
        }

        // Adding the Campaign ID

        if (jsonObj.has("campaignId")) {
            actionDetail.setCampaignId(jsonObj.get("campaignId").getAsString());
        }

        // Adding the rule ID
        if (jsonObj.has("journeyRuleId")) {
            actionDetail.setJourneyRuleId(jsonObj.get("journeyRuleId").getAsString());
        }

        // Adding the Content Url
        if (jsonObj.has("contentUrl")) {
            actionDetail.setContentUrl(jsonObj.get("contentUrl").getAsString());
        }

        // Adding the Content Type
        if (jsonObj.has("contentType")) {
            actionDetail.setContenType(jsonObj.get("contentType").getAsString());
        }

        // Adding Time based estimated Tigger time

        if (jsonObj.has("timing")) {
            // Serialize writes the name() of the value returned by getTriggerTiming, so a stored
            // detail is read back here as that constant's name.
            actionDetail.setTriggerTiming(jsonObj.get("timing").getAsString());
        }

        // Adding Distance base estimated Tigger Distance

        if (jsonObj.has("distance")) {
            // The same name() round trip applies to distance.
            actionDetail.setTriggerDistance(jsonObj.get("distance").getAsString());
        }

        // Ad notification id and sound
        if (jsonObj.has("adID")) {
            actionDetail.setAdID(jsonObj.get("adID").getAsString());
        }
        if (jsonObj.has("notifyId")) {
            actionDetail.setNotifyId(jsonObj.get("notifyId").getAsString());
        }
        if (jsonObj.has("sound")) {
            actionDetail.setSound(jsonObj.get("sound").getAsString());
        }

        //Adding two more parameter
        if (jsonObj.has("detailButtonCaption"))
            actionDetail.setDetailButtonCaption(jsonObj.get("detailButtonCaption").getAsString());
        if (jsonObj.has("closeButtonCaption"))
            actionDetail.setCloseButtonCaption(jsonObj.get("closeButtonCaption").getAsString());

        if(jsonObj.has("urlSchemeAndroid"))
            actionDetail.setUrlSchemeAndroid(jsonObj.get("urlSchemeAndroid").getAsString());

        // Add wv notification
        if (jsonObj.has("wvWindow")) {
            // Each nested window has its own try, so a bad nested value is logged and only that
            // part is dropped; the rest of the detail is still returned.
            try {
                Gson gson = getGson();
                // The value must be a string holding JSON text. An inline JSON object makes
                // getAsString throw UnsupportedOperationException, which the catch below logs, and
                // the window is left unset.
                String wvWindowJsonStr = jsonObj.get("wvWindow").getAsString();
                // An empty nested string leaves the window out; the rest of the detail is kept.
                if (!TextUtils.isEmpty(wvWindowJsonStr)) {
                    GetActionDetailsAppResponse.WVWindow wvWindow = gson.fromJson(wvWindowJsonStr, GetActionDetailsAppResponse.WVWindow.class);
                    actionDetail.setWvWindow(wvWindow);
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        if (jsonObj.has("wvHeader")) {
            try {
                Gson gson = getGson();
                String wvHeaderJsonStr = jsonObj.get("wvHeader").getAsString();
                // As with wvWindow, an empty string here leaves only the header out.
                if (!TextUtils.isEmpty(wvHeaderJsonStr)) {
                    GetActionDetailsAppResponse.WVHeader wvHeader = gson.fromJson(wvHeaderJsonStr, GetActionDetailsAppResponse.WVHeader.class);
                    actionDetail.setWvHeader(wvHeader);
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }

        // These three fields are set last from values read at the top. The two defaulted ones
        // become "" rather than null when their keys are absent.
        actionDetail.setEventId(eventId);
        actionDetail.setActionType(actionType);
        actionDetail.setNotificationWindowType(notifyWindowType);
        return actionDetail;
    }

    /**
     * Each field is written only when non-null, except the two ids and actionType. So a detail
     * read from JSON with missing optional keys serializes without those keys.
     */
    @Override
    public JsonElement serialize(BeaconActionDetail actionDetail, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObj = new JsonObject();

        if (actionDetail.getDisplayTitle() != null) {
            jsonObj.add("title", new JsonPrimitive(actionDetail.getDisplayTitle()));
        }
        if (actionDetail.getDisplayText() != null) {
            jsonObj.add("text", new JsonPrimitive(actionDetail.getDisplayText()));
        }
        if (actionDetail.getActive() != null) {
            jsonObj.add("active", new JsonPrimitive(actionDetail.getActive()));
        }

        if (actionDetail.getParameter() != null) {
            jsonObj.add("param", new JsonPrimitive(actionDetail.getParameter()));
        }
        // new tags for multiple parameter

        if (actionDetail.getParameter2() != null) {
            jsonObj.add("param2", new JsonPrimitive(actionDetail.getParameter2()));
        }
        if (actionDetail.getParameter3() != null) {
            jsonObj.add("param3", new JsonPrimitive(actionDetail.getParameter3()));
        }
        if (actionDetail.getParameter4() != null) {
            jsonObj.add("param4", new JsonPrimitive(actionDetail.getParameter4()));
        }

        // The event id is written under "event", the same key deserialize reads into setEventId.
        if (actionDetail.getEventId() != null) {
            jsonObj.add("event", new JsonPrimitive(actionDetail.getEventId()));
        }

        // Adding action detail hash
        if (actionDetail.getActionDetailHash() != null) {
            jsonObj.add("hash", new JsonPrimitive(actionDetail.getActionDetailHash()));
        }
        if (actionDetail.getFreqeuncyAETX() != null) {
            jsonObj.add("aetx", new JsonPrimitive(actionDetail.getFreqeuncyAETX()));
        }

        // Adding the content url and content type
        if (actionDetail.getContentUrl() != null) {
            jsonObj.add("contentUrl", new JsonPrimitive(actionDetail.getContentUrl()));
        }
        if (actionDetail.getContenType() != null) {
            jsonObj.add("contentType", new JsonPrimitive(actionDetail.getContenType()));
        }

        if (actionDetail.getTriggerTiming() != null) {
            // name() requires the getter to return an enum constant; this is the text deserialize
            // later passes to setTriggerTiming.
            jsonObj.add("timing", new JsonPrimitive(actionDetail.getTriggerTiming().name()));
        }
        if (actionDetail.getTriggerDistance() != null) {
            jsonObj.add("distance", new JsonPrimitive(actionDetail.getTriggerDistance().name()));
        }

        if (actionDetail.getBackButton() != null) {
            jsonObj.add("backButton", new JsonPrimitive(actionDetail.getBackButton()));
        }
        if (actionDetail.getCloseButton() != null) {
            jsonObj.add("closeButton", new JsonPrimitive(actionDetail.getCloseButton()));
        }

        if (actionDetail.getIsHashChange() != null) {
            jsonObj.add("isHashChange", new JsonPrimitive(actionDetail.getIsHashChange()));
        }
        if (actionDetail.getNotifyId() != null) {
            jsonObj.add("notifyId", new JsonPrimitive(actionDetail.getNotifyId()));
        }

        // JsonObject.add replaces an existing key, so these repeated entries still leave one
        // param2, param3 and param4 each, with the same values.
        if (actionDetail.getParameter2() != null) {
            jsonObj.add("param2", new JsonPrimitive(actionDetail.getParameter2()));
        }

        if (actionDetail.getParameter3() != null) {
            jsonObj.add("param3", new JsonPrimitive(actionDetail.getParameter3()));
        }

        if (actionDetail.getParameter4() != null) {
            jsonObj.add("param4", new JsonPrimitive(actionDetail.getParameter4()));
        }

        if (actionDetail.getUrl() != null) {
            jsonObj.add("url", new JsonPrimitive(actionDetail.getUrl()));
        }

        if (actionDetail.getName() != null) {
            jsonObj.add("name", new JsonPrimitive(actionDetail.getName()));
        }

        // actionId and ljActionID are written with no null check, unlike the string fields, so
        // they appear in every serialized detail.
        jsonObj.add("actionId", new JsonPrimitive(actionDetail.getActionId()));

        jsonObj.add("ljActionID", new JsonPrimitive(actionDetail.getLjActionID()));

        if (actionDetail.getCampaignId() != null) {
            jsonObj.add("campaignId", new JsonPrimitive(actionDetail.getCampaignId()));
        }

        if (actionDetail.getJourneyRuleId() != null) {
            jsonObj.add("journeyRuleId", new JsonPrimitive(actionDetail.getJourneyRuleId()));
        }
        // An empty notification type is skipped as well as a null one. Reading the result back
        // still gives "" because of the default at the top of deserialize.
        if (actionDetail.getNotificationWindowType() != null && !actionDetail.getNotificationWindowType().equals("")) {
            jsonObj.add("notificationType", new JsonPrimitive(actionDetail.getNotificationWindowType()));
        }
        // actionType is written unconditionally and dereferenced, so a detail with no action type
        // throws here. This matches deserialize, which requires the key.
        jsonObj.add("actionType", new JsonPrimitive(actionDetail.getActionType().getName()));

        if (actionDetail.getAdID() != null)
            jsonObj.add("adID", new JsonPrimitive(actionDetail.getAdID()));
        if (actionDetail.getSound() != null)
            jsonObj.add("sound", new JsonPrimitive(actionDetail.getSound()));
        if (actionDetail.getDetailButtonCaption() != null)
            jsonObj.add("detailButtonCaption", new JsonPrimitive(actionDetail.getDetailButtonCaption()));
        if (actionDetail.getCloseButtonCaption() != null)
            jsonObj.add("closeButtonCaption", new JsonPrimitive(actionDetail.getCloseButtonCaption()));
        if (actionDetail.getUrlSchemeAndroid() != null)
            jsonObj.add("urlSchemeAndroid", new JsonPrimitive(actionDetail.getUrlSchemeAndroid()));
        // The nested object is turned into JSON text and stored as one string primitive, the form
        // deserialize expects when it calls getAsString and then fromJson.
        if (actionDetail.getWvWindow() != null) {
            try {
                Gson gson = getGson();
                String wvWindowJsonStr = gson.toJson(actionDetail.getWvWindow());
                jsonObj.add("wvWindow", new JsonPrimitive(wvWindowJsonStr));
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        if (actionDetail.getWvHeader() != null) {
            try {
                Gson gson = getGson();
                // Pretty printing puts line breaks inside this string, and Gson escapes them in
                // the outer JSON, so the text survives the round trip.
                String wvHeaderJsonStr = gson.toJson(actionDetail.getWvHeader());
                jsonObj.add("wvHeader", new JsonPrimitive(wvHeaderJsonStr));
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        return jsonObj;
    }

    /**
     * A new Gson is built on each call, without this adapter registered, so WVWindow and WVHeader
     * are handled by Gson's default reflective mapping.
     */
    private Gson getGson() {
        return new GsonBuilder().setPrettyPrinting()
                .create();
    }
}
