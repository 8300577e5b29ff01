/*
 * Applies a login reply. On success it sets the client id and a fresh UserInfoHolder from the
 * nested userInfo object. It then replaces the local favorites table with the reply's
 * favoriteAddress array. An error code is returned before anything changes.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.db.FavoriteAddressDBAdapter;

public class LoginProtocol extends MainProtocol {

	private FavoriteAddressDBAdapter _db;
	
	public LoginProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		super(context, client, jsonObject);        
		
		_db = new FavoriteAddressDBAdapter(context);
	}

	public int formatAnswer() {
		
		if(_answer != 0 )
			return _answer;
			
		_client.setId(JSONFunctions.getInt(_jsonObject, "clientId"));
		_client.setUserInfo(formatUserInfo());
		
		// The table must be open while writeToDBFavoriteAddress runs and is closed right after.
		_db.open();
		writeToDBFavoriteAddress();
		_db.close();
		
		return 0;
	}	
	
	/**
	 * Builds a new holder each time, so the previous user info is replaced rather than merged.
	 */
	private UserInfoHolder formatUserInfo() {
		
		// Fill client's personal data
		JSONObject jsonObject = JSONFunctions.getJSONObject(_jsonObject, "userInfo");
		UserInfoHolder userInfo = new UserInfoHolder();
		
		userInfo.setName(JSONFunctions.getString(jsonObject, "name"));
		userInfo.setSurname(JSONFunctions.getString(jsonObject, "surname"));
		userInfo.setEmail(JSONFunctions.getString(jsonObject, "email"));
		userInfo.setRegistrationTime(JSONFunctions.getLong(jsonObject, "registrationTime"));
		userInfo.setLastLoginTime(JSONFunctions.getLong(jsonObject, "lastLoginTime"));
		userInfo.setOrdersCount(JSONFunctions.getInt(jsonObject, "ordersCount"));
		
		return userInfo;
	}
	
	private void writeToDBFavoriteAddress() {
		
		JSONArray jsonArray = JSONFunctions.getJSONArray(_jsonObject, "favoriteAddress");
		// All local rows are wiped before inserting, so the table ends up holding exactly the
		// server's list; an empty array leaves it empty.
		_db.deleteFavoriteAddress();
		
		if(jsonArray.length() > 0) {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JSONFunctions.getJSONObject(jsonArray, i);
				// The server's id goes into server_id; SQLite assigns the local _id.
				_db.createFavoriteAddress(JSONFunctions.getInt(jsonObject, "id"), 
										  JSONFunctions.getInt(jsonObject, "cityId"), 
										  JSONFunctions.getString(jsonObject, "street"), 
										  JSONFunctions.getString(jsonObject, "house"),
										  JSONFunctions.getString(jsonObject, "apartment"));
			}
		}
	}

}
