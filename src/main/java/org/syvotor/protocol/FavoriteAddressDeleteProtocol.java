/*
 * Passes the server's answer code through unchanged; a successful delete changes no local data
 * here.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.holder.ClientHolder;

public class FavoriteAddressDeleteProtocol extends MainProtocol {

	public FavoriteAddressDeleteProtocol(Context context, ClientHolder client,
			JSONObject jsonObject) {

		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		  		
		return 0;
	}
}
