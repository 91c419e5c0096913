/*
 * Holds the member's profile and session tokens as a Realm object. mergeFromJson copies each key a
 * server response carries onto the matching field and leaves the others as they were. isLoggedIn
 * reads the galletor id and token to decide whether a session exists. logout resets every field
 * except primaryKeyName, clears the analytics user id, stops beacon scanning and replaces the
 * current screen with the tutorial. The single-letter accessors return the fields for the
 * implemented interface, and the setters write them one at a time.
 */
package app.model;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.galletor.tabioapp.AppController;
import com.galletor.tabioapp.tutorial.TutorialActivity;

import app.galletor.integration.AppCallbacks;
import logging.DebugLogger;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v0_2;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;
import logging.LoggerHolder;
import text.StringUtils;
import t5.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends RealmObject implements v0_2 {
    /**
     * Set to "id" by the constructor and not cleared by logout.
     */
    public String primaryKeyName;

    /**
     * Must stay non-null because isLoggedIn calls length on it; empty means logged out.
     */
    public String galletorId;
    public String cardNumber;
    public String galletorIdBcd;
    public String clientId;
    public String email;
    public int point; //pt
    public String pointDuration;
    public int limitedPoint; //期間限定pt
    public String limitedPointDuration;
    public int information; //お知らせ
    public int mailmaga; //メルマガ
    public String sex;
    public String birth;
    public String rankName; //ランク
    public String nextRank;
    public int rankPointRate;
    public int rankupPrice; //次ランクまでの金額
    public int unusedCoupon; //クーポン
    /**
     * Left null by mergeFromJson when the store id is missing, null, or zero or less, and by
     * logout.
     */
    public Integer favoriteStoreId;
    public String favoriteStoreName;
    /**
     * Boxed so null can mean unknown; logout stores null, while mergeFromJson stores only true or
     * false.
     */
    public Boolean lineLinked;
    public String token;
    public String refreshToken;

    public UserAccount() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).y();
        }
        // The primary key name is set to "id", and the galletor id starts empty rather than null, so
        // isLoggedIn can call length on it.
        this.initPrimaryKey();
        this.setGalletorId("");
    }

    public final void logout(FragmentActivity activity) {
        // The galletor id is reset to empty rather than null, which keeps isLoggedIn free of null
        // checks.
        this.setGalletorId("");
        // Card number and client id are cleared through no-argument methods; numeric counters go
        // to 0 and the remaining fields to null.
        this.clearCardNumber();
        this.setGalletorIdBcd((String)null);
        this.clearClientId();
        this.setEmail((String)null);
        this.setPoint(0);
        this.setPointDuration((String)null);
        this.setLimitedPoint(0);
        this.setLimitedPointDuration((String)null);
        this.setInformation(0);
        this.setMailmaga(0);
        this.setSex((String)null);
        this.setBirth((String)null);
        this.setRankName((String)null);
        this.setNextRank((String)null);
        this.setRankPointRate(0);
        this.setRankupPrice(0);
        this.setUnusedCoupon(0);
        this.setFavoriteStoreId((Integer)null);
        this.setFavoriteStoreName((String)null);
        this.setToken((String)null);
        this.setRefreshToken((String)null);
        this.setLineLinked((Boolean)null);

        AppController controller = d_2.D();
        FirebaseAnalytics analytics = controller.firebaseAnalytics;
        // A null analytics field ends logout with an exception; the fields are already cleared by
        // then, but the user id, beacon and screen steps do not run.
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fbLog");
            throw null;
        }

        // Passing null clears the user id attached to later analytics events.
        analytics.setUserId((String)null);
        SFMCSdk.Companion.requestSdk(new AppCallbacks(17));
        DebugLogger logger = LoggerHolder.logger;
        Object[] args = new Object[0];
        // getClass throws on a null logger before the static log call.
        logger.getClass();
        DebugLogger.log(args);
        DebugLogger.reset();
        // The receiver is read and stopped while holding the controller's lock; when no receiver
        // was created, stopping is skipped.
        synchronized(controller) {
            BeaconReceiver receiver = controller.beaconReceiver;
            if (receiver != null) {
                receiver.stopScanning();
            }

        }

        // Runs whether or not an instance receiver existed.
        BeaconReceiver.logout();
        Intent intent = new Intent(activity, TutorialActivity.class);
        intent.putExtra("INTENT_SHOW_LOGOUT", true);
        activity.startActivity(intent);
        // The calling activity is finished after the new one starts, so back navigation does not
        // return to it.
        activity.finish();
        // Zero for both animations suppresses the transition between the two screens.
        activity.overridePendingTransition(0, 0);
    }

    // Logged in when a galletor id is set and the token is neither empty nor the text "null".
    public final boolean isLoggedIn() {
        // o() returns galletorId, so a null id throws here instead of returning false.
        int length = this.o().length();
        boolean loggedIn = false;
        // An empty galletor id means logged out, whatever the token holds.
        if (length != 0) {
            String token = this.t();
            // A missing token counts as empty.
            if (token == null) {
                token = "";
            }

            // For example, id "123" with token "abc" gives true, while id "123" with a null token,
            // an empty token or the text "null" gives false.
            if (token.length() > 0 && !Intrinsics.areEqual(token, "null")) {
                loggedIn = true;
            }
        }

        return loggedIn;
    }

    /**
     * Each single-letter accessor returns one field as stored, with no defaulting; for instance
     * o() is galletorId and t() is token, the pair isLoggedIn relies on.
     */
    @Override
    public Boolean a() {
        return this.lineLinked;
    }

    @Override
    public int b() {
        return this.limitedPoint;
    }

    @Override
    public String c() {
        return this.refreshToken;
    }

    @Override
    public int d() {
        return this.rankupPrice;
    }

    @Override
    public String e() {
        return this.email;
    }

    @Override
    public int f() {
        return this.information;
    }

    @Override
    public int g() {
        return this.rankPointRate;
    }

    @Override
    public int h() {
        return this.point;
    }

    @Override
    public String i() {
        return this.favoriteStoreName;
    }

    @Override
    public String j() {
        return this.birth;
    }

    @Override
    public String k() {
        return this.cardNumber;
    }

    @Override
    public int l() {
        return this.unusedCoupon;
    }

    @Override
    public String m() {
        return this.pointDuration;
    }

    @Override
    public String n() {
        return this.nextRank;
    }

    @Override
    public String o() {
        return this.galletorId;
    }

    @Override
    public String q() {
        return this.limitedPointDuration;
    }

    @Override
    public String r() {
        return this.sex;
    }

    @Override
    public int s() {
        return this.mailmaga;
    }

    @Override
    public String t() {
        return this.token;
    }

    @Override
    public Integer u() {
        return this.favoriteStoreId;
    }

    @Override
    public String v() {
        return this.rankName;
    }

    @Override
    public String w() {
        return this.primaryKeyName;
    }

    @Override
    public String x() {
        return this.clientId;
    }

    @Override
    public String z() {
        return this.galletorIdBcd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGalletorIdBcd(String galletorIdBcd) {
        this.galletorIdBcd = galletorIdBcd;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoriteStoreId(Integer favoriteStoreId) {
        this.favoriteStoreId = favoriteStoreId;
    }

    public void setFavoriteStoreName(String favoriteStoreName) {
        this.favoriteStoreName = favoriteStoreName;
    }

    /**
     * Takes no argument and can only null the field, unlike the plain setters around it.
     */
    public void clearClientId() {
        this.clientId = (String)null;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setLineLinked(Boolean lineLinked) {
        this.lineLinked = lineLinked;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public void setLimitedPoint(int limitedPoint) {
        this.limitedPoint = limitedPoint;
    }

    public void setLimitedPointDuration(String limitedPointDuration) {
        this.limitedPointDuration = limitedPointDuration;
    }

    public void setMailmaga(int mailmaga) {
        this.mailmaga = mailmaga;
    }

    public void setNextRank(String nextRank) {
        this.nextRank = nextRank;
    }

    public void setRankupPrice(int rankupPrice) {
        this.rankupPrice = rankupPrice;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointDuration(String pointDuration) {
        this.pointDuration = pointDuration;
    }

    /**
     * Fixes the primary key name to "id"; the constructor calls it.
     */
    public void initPrimaryKey() {
        this.primaryKeyName = "id";
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRankPointRate(int rankPointRate) {
        this.rankPointRate = rankPointRate;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setGalletorId(String galletorId) {
        this.galletorId = galletorId;
    }

    public void setUnusedCoupon(int unusedCoupon) {
        this.unusedCoupon = unusedCoupon;
    }

    public void clearCardNumber() {
        this.cardNumber = (String)null;
    }

    /**
     * Absent keys leave their fields unchanged, so a partial response updates only what it
     * carries; a JSONException partway through leaves the keys before it already applied.
     */
    public final void mergeFromJson(JSONObject json) throws JSONException {
        DebugLogger logger = LoggerHolder.logger;
        json.toString(4);
        boolean notLinked = false;
        Object[] args = new Object[0];
        logger.getClass();
        DebugLogger.log(args);
        if (json.has("galletor_id")) {
            // Unlike most other fields, galletor_id is read with getString, so a null there is not
            // handled the same way.
            String galletorId = json.getString("galletor_id");
            this.setGalletorId(galletorId);
        }

        if (json.has("token")) {
            // Most string keys are read through d_2.p0, and its result is stored as returned, null
            // included.
            this.setToken(d_2.p0(json, "token"));
        }

        if (json.has("refresh_token")) {
            this.setRefreshToken(d_2.p0(json, "refresh_token"));
        }

        if (json.has("email")) {
            this.setEmail(d_2.p0(json, "email"));
        }

        // Both favourite-store fields are nulled first, so a favorite_store object lacking a key
        // clears that field rather than keeping the old value.
        if (json.has("favorite_store")) {
            this.setFavoriteStoreId((Integer)null);
            this.setFavoriteStoreName((String)null);
            // getJSONObject throws JSONException when favorite_store is not an object, stopping
            // the merge here.
            JSONObject favoriteStore = json.getJSONObject("favorite_store");
            if (favoriteStore.has("store_id")) {
                Number storeIdValue = d_2.S(favoriteStore, "store_id");
                if (storeIdValue != null) {
                    int storeId = storeIdValue.intValue();
                    // Ids of zero or less count as no store, so 0 leaves the id null.
                    if (storeId > 0) {
                        this.setFavoriteStoreId(storeId);
                    }
                }
            }

            if (favoriteStore.has("store_name")) {
                String storeName = favoriteStore.getString("store_name");
                // Blank names and the literal text "null" leave the name null.
                if (!StringUtils.isBlank(storeName) && !Intrinsics.areEqual(storeName, "null")) {
                    this.setFavoriteStoreName(storeName);
                }
            }
        }

        if (json.has("point")) {
            // point, unused_coupon, mailmaga and information use getInt, which throws
            // JSONException for a value that is neither a number nor a numeric string.
            this.setPoint(json.getInt("point"));
        }

        if (json.has("point_duration")) {
            this.setPointDuration(d_2.p0(json, "point_duration"));
        }

        if (json.has("limited_point")) {
            Number limitedPoint = d_2.S(json, "limited_point");
            // A null from the helper keeps the previous limited point count.
            if (limitedPoint != null) {
                this.setLimitedPoint(limitedPoint.intValue());
            }
        }

        if (json.has("limited_point_duration")) {
            this.setLimitedPointDuration(d_2.p0(json, "limited_point_duration"));
        }

        if (json.has("unused_coupon")) {
            this.setUnusedCoupon(json.getInt("unused_coupon"));
        }

        if (json.has("galletor_id_BCD")) {
            this.setGalletorIdBcd(d_2.p0(json, "galletor_id_BCD"));
        }

        if (json.has("mailmaga")) {
            this.setMailmaga(json.getInt("mailmaga"));
        }

        if (json.has("information")) {
            this.setInformation(json.getInt("information"));
        }

        if (json.has("sex")) {
            this.setSex(d_2.p0(json, "sex"));
        }

        if (json.has("birth")) {
            this.setBirth(d_2.p0(json, "birth"));
        }

        if (json.has("rank")) {
            JSONObject rankJson = json.getJSONObject("rank");
            // Rank name and next rank are overwritten whenever rank is present, while rate and
            // price change only when their helper result is non-null.
            this.setRankName(d_2.p0(rankJson, "rank_name"));
            this.setNextRank(d_2.p0(rankJson, "next_rank"));
            Number rankPointRate = d_2.S(rankJson, "rank_point_rate");
            if (rankPointRate != null) {
                this.setRankPointRate(rankPointRate.intValue());
            }

            Number rankupPrice = d_2.S(rankJson, "rankup_price");
            if (rankupPrice != null) {
                this.setRankupPrice(rankupPrice.intValue());
            }
        }

        if (json.has("line_linked_flg")) {
            Number lineLinkedFlag = d_2.S(json, "line_linked_flg");
            // Only a value whose intValue is 1 gives true; 0, 2 or a null result give false, never
            // null.
            this.setLineLinked(lineLinkedFlag != null && lineLinkedFlag.intValue() == 1 ? true : notLinked);
        }

    }
}
