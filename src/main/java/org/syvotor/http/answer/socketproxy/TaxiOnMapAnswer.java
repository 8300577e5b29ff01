/*
 * Builds the list of drivers shown on the map from a proxy reply: the parser walks the data
 * content array by hand, turning each entry into a DriverHolder with car type and free flag. It
 * then wraps the list in a holder whose status comes from a plain Gson parse.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.http.answer.Answer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.TaxiOnMapData;

public class TaxiOnMapAnswer extends SocketProxyAnswer<TaxiOnMapData> {
    public TaxiOnMapAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<TaxiOnMapData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
        isShowError = false;
    }

    @Override
    public BasicAnswerHolder<TaxiOnMapData> parser(String responseString) {
        JsonObject response = JsonFunctions.getJsonObject(responseString);
        JsonObject data = JsonFunctions.getJsonObject(response, "data");
        TaxiOnMapData taxiOnMapData = new TaxiOnMapData();
        taxiOnMapData.setTaxiOnMap(getTaxiOnMap(JsonFunctions.getJsonArray(data, "content")));
        // The raw parse supplies the status fields, and its data is then overwritten with the
        // hand-built list.
        BasicAnswerHolder<TaxiOnMapData> answer = jsonBuilders.getAdapter().fromJson(responseString, BasicAnswerHolder.class);
        answer.setData(taxiOnMapData);
        return answer;
    }

    private List<DriverHolder> getTaxiOnMap(JsonArray jsonNode) {
        List<DriverHolder> driverHolders = new ArrayList<>();
        for (int i = 0; i < jsonNode.size(); i++) {
            driverHolders.add(getDriver(JsonFunctions.getJsonObject(jsonNode, i)));
        }
        return driverHolders;
    }

    @Override
    protected DriverHolder getDriver(JsonObject json) {
        DriverHolder driver = super.getDriver(json);
        // Entries without a positive id become null, so the list keeps one slot per array entry
        // and may contain nulls.
        if (driver.getId() > 0) {
            driver.setCarType(new CarTypeHolder(JsonFunctions.getInt(JsonFunctions.getJsonObject(json, "carType"), "appId")));
            // A driver counts as free only when free is true and break is false; for example, free
            // true with break true gives false.
            driver.setFree(JsonFunctions.getBoolean(json, "free") && !JsonFunctions.getBoolean(json, "break"));
            return driver;
        }
        return null;
    }
}
