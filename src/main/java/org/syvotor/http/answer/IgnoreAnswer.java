/*
 * Discards a reply: parser never reads the body, and onSuccess does nothing.
 */
package org.syvotor.http.answer;

import android.content.Context;

public class IgnoreAnswer extends Answer<Object> {
    public IgnoreAnswer(Context context) {
        super(context);
    }

    @Override
    public Object parser(String json) {
        return new Object();
    }

    @Override
    public void onSuccess(Object obj) {
    //do nothing
    }
}
