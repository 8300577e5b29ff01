/*
 * Turns a map point or a typed address into an AddressFromMapHolder using Android's Geocoder,
 * asking for at most one match. Both public methods pass the match to the private converter. The
 * converter fills province, city, coordinates and street, then sends the result to the server with
 * SaveAddressRequest and ignores the answer. The Geocoder lookups block until they finish.
 */
package org.syvotor.android.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.prilevel.androidtools.network.HttpHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.http.answer.IgnoreAnswer;
import org.syvotor.http.request.SaveAddressRequest;

public class GeocodeHelper {

    public AddressFromMapHolder getAddress(Context context, LatLng location) {
        Geocoder coder = new Geocoder(context);
        List<Address> list;

        try {
            // Only one match is requested; no result (null without a geocoder service), an empty
            // one or an IOException returns null.
            list = coder.getFromLocation(location.latitude, location.longitude, 1);
            return list == null || list.isEmpty() ? null : getAddress(context, list.get(0), location);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * No match, a null list or an IOException gives null here too.
     */
    public AddressFromMapHolder getAddress(Context context, AddressFromMapHolder address) {
        Geocoder coder = new Geocoder(context);
        List<Address> list;

        try {
            // The query is the province and the address joined by a space. For example, "P" and
            // "A" give "P A".
            list = coder.getFromLocationName(address.getProvince() + " " + address.getAddress(), 1);
            // With a null location, the coordinates come from the geocoder's match.
            return list == null || list.isEmpty() ? null : getAddress(context, list.get(0), null);
        } catch (IOException e) {
            return null;
        }
    }

    private AddressFromMapHolder getAddress(Context context, Address address, LatLng location) {
        AddressFromMapHolder addressFromMap = new AddressFromMapHolder();

        // Province and city are both taken from the locality.
        addressFromMap.setProvince(address.getLocality());
        addressFromMap.setCity(new CityHolder(address.getLocality()));

        // A given map point is kept as is, rather than replaced by the match's coordinates.
        if (location != null) {
            addressFromMap.setLat(location.latitude);
            addressFromMap.setLng(location.longitude);
        } else {
            addressFromMap.setLat(address.getLatitude());
            addressFromMap.setLng(address.getLongitude());
        }

        // With no thoroughfare, the first address line becomes the street and the house is left
        // unset.
        if (TextUtils.isEmpty(address.getThoroughfare())) {
            addressFromMap.setStreet(address.getAddressLine(0));
        } else {
            addressFromMap.setStreet(address.getThoroughfare());
            addressFromMap.setHouse(address.getSubThoroughfare());
        }
        // Every successful conversion sends the address to the server before it is returned.
        HttpHelper.getInstance().call(context, new SaveAddressRequest(context, addressFromMap), new IgnoreAnswer(context));
        return addressFromMap;
    }
}
