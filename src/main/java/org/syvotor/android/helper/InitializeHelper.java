/*
 * Applies the server's initialization reply to the client holder and the local database.
 * initialize always reads the needData flag and the user info; only when needData is true does it
 * rewrite car types per city and the cancel reasons, store the last-changed-data time, replace the
 * config rows, reload Configs from the database and refresh the car type list. Configs.load has to
 * run after writeToDBConfig, because it reads what that method just wrote. A false from the city
 * or cancel-reason step stops everything after it and leaves needData true on the client.
 */
package org.syvotor.android.helper;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

import org.syvotor.Configs;
import org.syvotor.JsonBuilders;
import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.db.MasterDBAdapter;

import static com.prilevel.androidtools.tools.JsonFunctions.getBoolean;
import static com.prilevel.androidtools.tools.JsonFunctions.getDouble;
import static com.prilevel.androidtools.tools.JsonFunctions.getInt;
import static com.prilevel.androidtools.tools.JsonFunctions.getJsonArray;
import static com.prilevel.androidtools.tools.JsonFunctions.getJsonObject;
import static com.prilevel.androidtools.tools.JsonFunctions.getLong;
import static com.prilevel.androidtools.tools.JsonFunctions.getString;

public class InitializeHelper {

    private Context context;
    private ClientHolder client;
    private JsonObject jsonObject;

    public InitializeHelper(Context context, ClientHolder client, JsonObject jsonObject) {
        this.context = context;
        this.client = client;
        this.jsonObject = jsonObject;
    }

    public boolean initialize() {
        MainDBAdapter db = MainDBAdapter.getInstance(context);
        client.setNeedData(getBoolean(jsonObject,"needData"));
        // A missing or empty "userInfo" object keeps the client's current user info rather than
        // clearing it.
        client.setUserInfo(getUserInfo(getJsonObject(jsonObject, "userInfo")));

        if (client.isNeedData()) {

            // The `||` short-circuits, so if the city step fails the cancel reasons are not
            // touched. The early return skips the time, the config and the reload, and needData
            // stays true.
            if (!writeToDBCity(db) || !writeToDBCancelReason(db)) {
                return false;
            }

            Functions.getInstance().saveLastChangedDataTime(context,
                    getLong(jsonObject,"lastChangedDataTime"));
            writeToDBConfig(db);
            // Reload only after the config rows and each city's car types are written, so the
            // in-memory config and the car type list match the database.
            Configs.getInstance().load(db);
            StaticVariables.getCarTypes().setList(context);

            // Cleared only after every step has succeeded.
            client.setNeedData(false);
        }
        return true;
    }

    /**
     * Builds a new holder field by field when the object has content. The card is converted from
     * the raw "card" element by the shared JSON adapter. A null or empty object returns the
     * client's existing holder unchanged.
     */
    public UserInfoHolder getUserInfo(JsonObject jUserInfo) {
        if (jUserInfo != null && !jUserInfo.isEmpty()) {
            UserInfoHolder userInfo = new UserInfoHolder();
            userInfo.setName(getString(jUserInfo,"name"));
            userInfo.setSurname(getString(jUserInfo,"surname"));
            userInfo.setEmail(getString(jUserInfo,"email"));
            userInfo.setRegistrationTime(getLong(jUserInfo,"registrationTime"));
            userInfo.setLastLoginTime(getLong(jUserInfo,"lastLoginTime"));
            userInfo.setOrdersCount(getInt(jUserInfo,"ordersCount"));
            userInfo.setCredits(getDouble(jUserInfo,"credits"));
            userInfo.setCard(JsonBuilders.getInstance().getAdapter()
                    .fromJson(jUserInfo.get("card"), PaymentCardHolder.class));

            return userInfo;
        }

        return client.getUserInfo();
    }


    /**
     * Rewrites car types one city at a time and stops at the first city whose list is empty.
     * Cities already handled stay rewritten. Example: with cities [A with 2 types, B with 0], A is
     * replaced, B returns false, and so does this method. An empty city array also returns false
     * without touching the database.
     */
    private boolean writeToDBCity(MainDBAdapter db) {
        JsonArray jCityArray = getJsonArray(jsonObject, "city");
        if (!jCityArray.isEmpty()) {
            for (int i = 0; i < jCityArray.size(); i++) {
                JsonObject jCity = getJsonObject(jCityArray, i);
                int cityId = getInt(jCity,"id");
                JsonArray jCarTypes = getJsonArray(jCity, "carTypes");
                if (!writeToDBCarTypes(db, cityId, jCarTypes)) {
                    return false;
                }
            }
        }
        return !jCityArray.isEmpty();
    }

    /**
     * Deletes this city's old rows only when a replacement list exists, so an empty list leaves
     * the old rows in place and reports failure. The prices are read from the nested "prices"
     * object.
     */
    private boolean writeToDBCarTypes(MainDBAdapter db, int cityId, JsonArray jCarTypesArray) {
        if (!jCarTypesArray.isEmpty()) {
            db.deleteRecordCarTypes(cityId);

            for (int i = 0; i < jCarTypesArray.size(); i++) {
                JsonObject jCarType = getJsonObject(jCarTypesArray, i);
                JsonObject jPrices = getJsonObject(jCarType, "prices");


                db.createRecordCarType(
                        getInt(jCarType, "appId"),
                        cityId,
                        getString(jCarType, "titleLT"),
                        getString(jCarType, "titleEN"),
                        getString(jCarType, "titleRU"),
                        getDouble(jPrices, "boardingPrice"),
                        getDouble(jPrices, "price"),
                        getDouble(jPrices, "externalPrice"),
                        getDouble(jPrices, "stillPrice"),
                        getDouble(jPrices, "minTripPrice"),
                        getBoolean(jCarType, "nonTaxi"),
                        getBoolean(jCarType,"active"));
            }
        }

        return !jCarTypesArray.isEmpty();
    }

    /**
     * Clears and refills the config table only for a non-empty array. It returns nothing, so an
     * empty config never makes initialize fail.
     */
    private void writeToDBConfig(MainDBAdapter db) {
        JsonArray jConfigArray = getJsonArray(jsonObject,"config");
        if (!jConfigArray.isEmpty()) {
            db.deleteRecords(MasterDBAdapter.TABLE_CONFIG);
            for (int i = 0; i < jConfigArray.size(); i++) {
                JsonObject jConfig = getJsonObject(jConfigArray,i);
                db.createRecordConfig(getString(jConfig,"name"), getString(jConfig,"value"));
            }
        }
    }

    /**
     * Uses the same replace-only-when-non-empty rule as the car types. An empty array keeps the
     * old reasons but makes initialize return false.
     */
    private boolean writeToDBCancelReason(MainDBAdapter db) {
        JsonArray jCancelReasonArray = getJsonArray(jsonObject, "cancelReason");
        if (!jCancelReasonArray.isEmpty()) {
            db.deleteRecords(MasterDBAdapter.TABLE_CANCEL_REASON);

            for (int i = 0; i < jCancelReasonArray.size(); i++) {
                JsonObject jCancelReason = getJsonObject(jCancelReasonArray, i);
                db.createRecordCancelReason(getInt(jCancelReason, "id"),
                        getString(jCancelReason,"type"),
                        getString(jCancelReason,"titleLT"),
                        getString(jCancelReason,"titleEN"),
                        getString(jCancelReason,"titleRU"));
            }
        }
        return !jCancelReasonArray.isEmpty();
    }

}
