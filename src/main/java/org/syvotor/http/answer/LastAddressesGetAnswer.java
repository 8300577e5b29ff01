/*
 * Loads the recent addresses, marks each one as an establishment and hands the list directly to
 * the callback given at construction. Errors produce neither a message nor a callback.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public class LastAddressesGetAnswer extends Answer<List<AddressFromMapHolder>> {

    public LastAddressesGetAnswer(Context context, OnSuccess<List<AddressFromMapHolder>> onSuccess) {
        super(context, onSuccess);
    }

    @Override
    public List<AddressFromMapHolder> parser(String s) {
        BasicAnswerHolder<ContentHolder<List<AddressFromMapHolder>>> res =
                jsonBuilders.getAdapter().fromJson(s, new TypeToken<BasicAnswerHolder<ContentHolder<List<AddressFromMapHolder>>>>() {}.getType());
        // A failed status or null content gives an empty immutable list instead of null.
        if (res.isSuccess() && res.getData().getContent() != null) {
            // Sets the flag in place on the parsed objects, then returns that same list.
            res.getData().getContent().forEach(address -> address.setEstablishment(true));
            return res.getData().getContent();
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public void onSuccess(List<AddressFromMapHolder> addressFromMap) {
        // Forwards the list unchanged. The callback is used without a null check, so the
        // constructor needs a non-null onSuccess.
        onSuccess.onSuccess(addressFromMap);
    }

    /**
     * Errors are swallowed, so on failure the caller's callback never runs, not even with an empty
     * list.
     */
    @Override
    public void onError(Throwable e) {

    }
}
