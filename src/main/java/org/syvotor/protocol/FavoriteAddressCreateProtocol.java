/*
 * Handles the server's reply to a favorite-address creation. On success with a positive id, it
 * stores the address held in the client's tag locally under that server-assigned id.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.FavoriteAddressHolder;
import org.syvotor.db.FavoriteAddressDBAdapter;

public class FavoriteAddressCreateProtocol extends MainProtocol {
	
	private FavoriteAddressDBAdapter _db;
	/**
	 * -1 marks that no server id was received.
	 */
	private int _favoriteAddressId = -1;

	public FavoriteAddressCreateProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
		_favoriteAddressId = JSONFunctions.getInt(_jsonObject, "favoriteAddressId");		
		_db = new FavoriteAddressDBAdapter(_context);
	}

	public int formatAnswer() {

		// An error code is passed through and nothing is stored.
		if(_answer != 0)
			return _answer;
		
		// An id of 0 or below stores nothing but still reports success.
		if(_favoriteAddressId > 0)
			writeToDBFavoriteAddress();
		
		return 0;
	}
	
	private void writeToDBFavoriteAddress() {

		// The client tag must hold a FavoriteAddressHolder with a city, or the cast or
		// getCity().getId() fails.
		FavoriteAddressHolder favoriteAddress = (FavoriteAddressHolder)_client.getTag();
		// Opened and closed around this single insert.
		_db.open();
		_db.createFavoriteAddress(_favoriteAddressId, 
								  favoriteAddress.getCity().getId(), 
								  favoriteAddress.getStreet(), 
								  favoriteAddress.getHouse(), 
								  favoriteAddress.getApartment());
		_db.close();
	}
}
