/*
 * Reads and writes the favorite_address SQLite table through the db handle inherited from
 * MainDBAdapter; the callers shown open the adapter before use and close it after. Each row holds
 * a local _id, the server's id and a city id. Reading joins the city table so each
 * FavoriteAddressHolder carries a CityHolder with id and title.
 */
package org.syvotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.FavoriteAddressHolder;

public class FavoriteAddressDBAdapter extends MainDBAdapter {
	
	/**
	 * Local row key assigned by SQLite; deleteFavoriteAddress(int) matches on this, not on
	 * server_id.
	 */
	public static final String KEY_FAVORITE_ADDRESS_ID = "_id";
	public static final String KEY_FAVORITE_ADDRESS_SERVERID = "server_id";
	public static final String KEY_FAVORITE_ADDRESS_CITYID = "city_id";
	public static final String KEY_FAVORITE_ADDRESS_STREET = "street";
	public static final String KEY_FAVORITE_ADDRESS_HOUSE = "house";
	public static final String KEY_FAVORITE_ADDRESS_APARTMENT = "apartment";

	private static final String TABLE_FAVORITE_ADDRESS = "favorite_address";

	public FavoriteAddressDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the new row id, or -1 if the insert fails. Nothing checks for duplicates, so the
	 * same server id can be stored twice.
	 */
	public long createFavoriteAddress(int serverId, int cityId, String street, String house, String apartment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FAVORITE_ADDRESS_SERVERID, serverId);
        initialValues.put(KEY_FAVORITE_ADDRESS_CITYID, cityId);        
        initialValues.put(KEY_FAVORITE_ADDRESS_STREET, street);
        initialValues.put(KEY_FAVORITE_ADDRESS_HOUSE, house);
        initialValues.put(KEY_FAVORITE_ADDRESS_APARTMENT, apartment);
        
        return db.insert(TABLE_FAVORITE_ADDRESS, null, initialValues);
    }

    /**
     * Deletes by local _id; returns true only if at least one row was removed.
     */
    public boolean deleteFavoriteAddress(int id) {
        return db.delete(TABLE_FAVORITE_ADDRESS, KEY_FAVORITE_ADDRESS_ID + "=" + id, null) > 0;
    }
    
    /**
     * A null where clause removes every row; returns false when the table was already empty.
     */
    public boolean deleteFavoriteAddress() {
        return db.delete(TABLE_FAVORITE_ADDRESS, null, null) > 0;
    }
    
    public Cursor fetchFavoriteAddress() throws SQLException {

    	// The inner join drops favorites whose city_id has no row in city. getFavoriteAddress
    	// reads columns by index 0 to 6, so the select list order must stay as written.
    	String query = "select " + TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_ID + ", " +
							   TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_SERVERID + ", " +
							   TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_STREET + ", " +
							   TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_HOUSE + ", " + 
							   TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_APARTMENT + ", " +
							   "city._id, " +
							   "city.title" +  
					   " from " + TABLE_FAVORITE_ADDRESS +
					   " inner join city on city._id = " +  
															 TABLE_FAVORITE_ADDRESS + "." + KEY_FAVORITE_ADDRESS_CITYID;		
    	
        Cursor cursor = db.rawQuery(query, null);

        // The cursor is returned open and positioned on the first row, if any; the caller must
        // close it.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    public ArrayList<FavoriteAddressHolder> getFavoriteAddress() {
    	
    	ArrayList<FavoriteAddressHolder> favoriteAddressList = new ArrayList<FavoriteAddressHolder>();
    	Cursor cursor = fetchFavoriteAddress();
        cursor.moveToFirst();                
        // With no rows, isAfterLast is true at once and an empty list is returned.
        while (!cursor.isAfterLast()) {
        	FavoriteAddressHolder favoriteAddress = new FavoriteAddressHolder();
        	CityHolder city = new CityHolder();
        	favoriteAddress.setId(cursor.getInt(0));
        	favoriteAddress.setServerId(cursor.getInt(1));
        	favoriteAddress.setStreet(cursor.getString(2));
        	favoriteAddress.setHouse(cursor.getString(3));
        	favoriteAddress.setApartment(cursor.getString(4));
        	city.setId(cursor.getInt(5));
        	city.setTitle(cursor.getString(6));
        	favoriteAddress.setCity(city);
        	favoriteAddressList.add(favoriteAddress);
        	cursor.moveToNext();
        }
        // Only the cursor is closed; the database handle stays open for the caller to close.
        cursor.close();
        return favoriteAddressList;
    }
}
