/*
 * On an error reply, saves the reply's lastQuery string in the client's tag before returning the
 * code; success returns 0 and changes nothing.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.ClientHolder;

public class GetNewPasswordProtocol extends MainProtocol {

	public GetNewPasswordProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		
		super(context, client, jsonObject);
	}
	
	public int formatAnswer() {
		
		if(_answer != 0 ) {
			_client.setTag(JSONFunctions.getString(_jsonObject, "lastQuery"));
			return _answer;
		}
				
		return 0;
	}
}
