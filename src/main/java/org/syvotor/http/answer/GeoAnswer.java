/*
 * Resolves a geocoding reply to a single address. parser keeps the first returned place, and both
 * callbacks forward the outcome to an OnAddressSearched listener. The listener receives either an
 * address or null, so it hears about misses and request errors as well as hits.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.PlaceHolder;
import org.syvotor.android.interfaces.OnAddressSearched;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class GeoAnswer extends Answer<AddressFromMapHolder> {

    /**
     * May be null, in which case every result is discarded.
     */
    private OnAddressSearched onAddressSearched;

    public GeoAnswer(Context context, OnAddressSearched onAddressSearched) {
        super(context);
        this.onAddressSearched = onAddressSearched;
    }


    @Override
    public AddressFromMapHolder parser(String json) {
        BasicAnswerHolder<ContentHolder<List<PlaceHolder>>> basicAnswerHolder = jsonBuilders
                .getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<ContentHolder<List<PlaceHolder>>>>() {}.getType());

        // Status 0 counts as success. Any other status, or a null parse, leaves places null.
        List<PlaceHolder> places = basicAnswerHolder != null && basicAnswerHolder.getStatus() == 0
                ? basicAnswerHolder.getData().getContent() : null;

        // With three places only the first is kept. With none, the result is an empty holder,
        // never null.
        if (places != null && !places.isEmpty()) {
            return new AddressFromMapHolder(places.get(0));
        }

        return new AddressFromMapHolder();
    }

    @Override
    public void onSuccess(AddressFromMapHolder addressFromMapHolder) {
        if (onAddressSearched != null) {
            // An empty holder is detected by its null place id and passed on as null. The listener
            // therefore gets the same value as it does from onError.
            onAddressSearched.showResult(addressFromMapHolder.getPlaceId() == null ? null : addressFromMapHolder);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (onAddressSearched != null) {
            onAddressSearched.showResult(null);
        }
    }
}
