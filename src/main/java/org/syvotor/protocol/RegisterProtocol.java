/*
 * formatAnswer returns the inherited _answer when it is nonzero and 0 otherwise, without reading
 * the JSON object.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.holder.ClientHolder;

public class RegisterProtocol extends MainProtocol {
	public RegisterProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		super(context, client, jsonObject);
	}

	public int formatAnswer() {
		if(_answer != 0)
			return _answer;

		return 0;
	}
}
