/*
 * Parses the current-city reply into a CurrentCityHolder for subclasses to handle. Errors fall
 * through to Answer's silent default.
 */
package org.syvotor.http.answer;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.syvotor.android.holder.CurrentCityHolder;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;

public abstract class GetCityAnswer extends Answer<CurrentCityHolder> {
    public GetCityAnswer(Context context) {
        super(context);
    }

    @Override
    public CurrentCityHolder parser(String json) {
        BasicAnswerHolder<ContentHolder<CurrentCityHolder>> res =
                jsonBuilders.getAdapter().fromJson(json, new TypeToken<BasicAnswerHolder<ContentHolder<CurrentCityHolder>>>() {}.getType());

        // A null parse, a failed status or missing data all yield null, so onSuccess can receive
        // null.
        return res != null && res.isSuccess() && res.getData() != null ? res.getData().getContent() : null;
    }
}
