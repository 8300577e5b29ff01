/*
 * Base for proxy replies: subclasses supply the parser, and this class routes each parsed reply or
 * failure to the caller's optional success, error and complete callbacks, with complete called
 * last. It also offers helpers that build city, address, driver and car type holders from JSON
 * nodes, looking cities up through Functions.
 */
package org.syvotor.http.answer.socketproxy;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.syvotor.android.Functions;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.BasicAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;

public abstract class SocketProxyAnswer<T> extends BasicAnswer<T> {
    public SocketProxyAnswer(Context context) {
        super(context);
    }

    public SocketProxyAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<T>> onSuccess) {
        super(context, onSuccess);
    }

    public SocketProxyAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<T>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    public SocketProxyAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<T>> onSuccess, Answer.OnComplete onComplete, Answer.OnError onError) {
        super(context, onSuccess, onComplete, onError);
    }

    @Override
    public void onSuccess(BasicAnswerHolder<T> response) {
        // A reply that parsed but carries a failed status goes to the error callback, not the
        // success one; the inherited handling runs next, and complete comes last in both cases.
        if (response.isSuccess()) {
            if (onSuccess != null) {
                onSuccess.onSuccess(response);
            }
        } else {
            if (onError != null) {
                onError.onError();
            }
        }
        super.onSuccess(response);
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // On a transport or parse failure, onError is called first and then onComplete. As in
        // onSuccess, the message comes after onError, so it is not shown on a screen that onError
        // closes.
        if (onError != null) {
            onError.onError();
        }
        super.onError(throwable);
        if (onComplete != null) {
            onComplete.onComplete();
        }
    }

    CityHolder getCity(JsonObject jsonNode) {
        // The two-argument overload is called here with read set to true, so the city is looked up
        // by its id rather than built empty.
        CityHolder city = getCity(JsonFunctions.getInt(jsonNode, "id"), true);
        // When the looked-up city has no positive id, the title from the JSON is set on it so the
        // holder still carries the server's name.
        if (city.getId() <= 0) {
            city.setTitle(JsonFunctions.getString(jsonNode, "title"));
        }
        return city;
    }

    protected AddressFromMapHolder getAddress(JsonObject json) {
        // Gson fills the plain fields, and the city is then set from the lookup in getCity.
        AddressFromMapHolder address = jsonBuilders.getAdapter().fromJson(json, AddressFromMapHolder.class);
        address.setCity(getCity(JsonFunctions.getJsonObject(json, "city")));
        return address;
    }

    protected DriverHolder getDriver(JsonObject json) {
        return jsonBuilders.getAdapter().fromJson(json, DriverHolder.class);
    }

    protected CarTypeHolder getCarType (JsonObject json) {
        CarTypeHolder carTypeHolder = new CarTypeHolder();
        // A null node yields a holder with default field values instead of failing.
        if (json != null) {
            carTypeHolder.setId(JsonFunctions.getInt(json, "appId"));
            carTypeHolder.setNonTaxi(JsonFunctions.getBoolean(json, "nonTaxi"));
        }
        return carTypeHolder;
    }
    
    private CityHolder getCity(int id, boolean read) {
        return read ? Functions.getInstance().getCity(context, id, false) : new CityHolder(id);
    }
}
