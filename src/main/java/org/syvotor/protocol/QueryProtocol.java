/*
 * Builds the JSON request strings the client sends. Each query starts from an object whose event
 * field names the server event, matching the keys in the AnswerProtocol registry. Event-specific
 * fields are then added and the object is serialized with toString. Client details come from the
 * shared ClientHolder in StaticVariables.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.oauth2.Token;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.ClientHolder;

public class QueryProtocol {
    public static String getInitializeQuery(Context context) {
        JsonObject query = defaultQuery("Initialize");
        ClientHolder client= StaticVariables.getClient();
        query.addProperty("deviceId", client.getDeviceId());
        query.addProperty("type", "client");
        query.addProperty("os", "android");
        query.addProperty("language", client.getLanguage());
        query.addProperty("version", client.getAppVersion());
        query.addProperty("lastChangedDataTime", getLastChangedDataTime(context));

        final Token token= new PreferencesController(context).getOAuthToken();
        // Without a saved OAuth token, neither the access token nor the Firebase token is sent.
        if(token!=null) {
            query.addProperty("accessToken", token.getAccessToken());
            addToken(query, Functions.getInstance().getFirebaseToken());
        }
        return query.toString();
    }

    public static String getOrdersStatusQuery(String orderId) {
        JsonObject query = defaultQuery("OrdersStatus");
        // needData is copied from the client so the driver details in the answer match what
        // OrdersStatusProtocol will read.
        JsonArray orders = formatOrders(orderId,StaticVariables.getClient().isNeedData());
        query.add("orders", orders);
        return query.toString();
    }

    public static String getPingQuery() {
        JsonObject query = defaultQuery("Ping");

        return query.toString();
    }

    /******************************************
     * HELPERS
     *.******************************************/
    private static JsonObject defaultQuery(String event) {
        JsonObject query = new JsonObject();
        query.addProperty("event", event);
        return query;
    }

    /**
     * Always wraps exactly one order in the array, which OrdersStatusProtocol reads back at index
     * 0.
     */
    private static JsonArray formatOrders(String orderId, boolean needData) {
        JsonArray orders = new JsonArray();

        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("needData", needData);

        orders.add(order);
        return orders;
    }

    private static long getLastChangedDataTime(Context context) {
        // Returns 0 when the key has never been stored in the settingsPrefs file.
        return context.getSharedPreferences("settingsPrefs",Context.MODE_PRIVATE).getLong("lastChangedDataTime",0);
    }

    private static void addToken(JsonObject query, String token){
        // A null Firebase token leaves the token field out rather than sending a JSON null.
        if(token!=null)
            query.addProperty("token", token);
    }
}
