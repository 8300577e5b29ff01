/*
 * Converts an autocomplete reply into a list of address holders, one per returned place and in the
 * order returned. Subclasses handle the list in onSuccess.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.PlaceHolder;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public abstract class PlaceAutocompleteAnswer extends Answer<List<AddressFromMapHolder>> {
    public PlaceAutocompleteAnswer(Context context) {
        super(context);
    }

    @Override
    public List<AddressFromMapHolder> parser(String json) {
        BasicAnswerHolder<ContentHolder<List<PlaceHolder>>> basicAnswerHolder = jsonBuilders.getAdapter()
                .fromJson(json, new TypeToken<BasicAnswerHolder<ContentHolder<List<PlaceHolder>>>>() {}.getType());

        // Status 0 counts as success. Any other status, or a null parse, leaves places null.
        List<PlaceHolder> places = basicAnswerHolder != null && basicAnswerHolder.getStatus() == 0
                ? basicAnswerHolder.getData().getContent() : null;

        // The result is never null: three places give three holders, and a failure gives an empty
        // immutable list.
        return places == null ? Collections.emptyList()
                : places.stream().map(AddressFromMapHolder::new).collect(Collectors.toList());
    }
}
