/*
 * Parses a trip-route reply into a TripRouteHolder for subclasses to handle in onSuccess. Only
 * OAuth errors produce a message.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.prilevel.androidtools.oauth2.OAuthException;
import com.google.gson.reflect.TypeToken;

import org.syvotor.ErrorMessages;
import org.syvotor.android.holder.TripRouteHolder;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public abstract class GetTripRouteAnswer extends Answer<TripRouteHolder> {
    public GetTripRouteAnswer(Context context) {
        super(context);
    }

    @Override
    public TripRouteHolder parser(String json) {
        BasicAnswerHolder<ContentHolder<TripRouteHolder>> res =
                jsonBuilders.getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<ContentHolder<TripRouteHolder>>>() {}.getType());

        // Success here means status 0, checked through getStatus rather than isSuccess. Any other
        // status, or a null parse, gives null.
        return res != null && res.getStatus() == 0 ? res.getData().getContent() : null;
    }

    @Override
    public void onError(Throwable e) {
        // Every error other than OAuthException is dropped without a message.
        if (e instanceof OAuthException) {
            ErrorMessages.showErrorMessage(context, ErrorMessages.OAUTH);
        }
    }
}
