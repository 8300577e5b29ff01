/*
 * Turns a price-calculation reply into a map from integer key to trip data, taken from the prices
 * inside the wrapped content. Subclasses handle that map in onSuccess. On error, only OAuth
 * failures produce a message.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.oauth2.OAuthException;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

import org.syvotor.ErrorMessages;
import org.syvotor.android.holder.TripDataHolder;
import org.syvotor.android.holder.TripsDataHolder;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public abstract class CalculatePriceAnswer extends Answer<Map<Integer, TripDataHolder>> {
    public CalculatePriceAnswer(Context context) {
        super(context);
    }

    /**
     * The suppression covers returning the raw Collections.EMPTY_MAP as a typed map.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<Integer, TripDataHolder> parser(String json) {
        // The anonymous TypeToken captures the full nested generic type, which fromJson needs in
        // order to build typed holder, content and trips objects.
        BasicAnswerHolder<ContentHolder<TripsDataHolder>> res =
        jsonBuilders.getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<ContentHolder<TripsDataHolder>>>() {}.getType());

        // A null parse, a failed status or no data gives an empty immutable map rather than null,
        // so callers can iterate without a check.
        return res != null && res.isSuccess() && res.getData() != null ? res.getData().getContent().getPrices() : Collections.EMPTY_MAP;
    }

    /**
     * Only OAuthException is reported. Every other error is dropped without a message, unlike in
     * BasicAnswer.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof OAuthException) {
            ErrorMessages.showErrorMessage(context, ErrorMessages.OAUTH);
        }
    }
}
