/*
 * Places a new order by turning the order holder and the client stored in StaticVariables into a
 * flat JSON body. getJson starts from the base JSON and adds both addresses through getAddress. It
 * then picks one of two shapes: a chosen driver fixes the car type and the driver id, otherwise
 * the requested car types and passenger count are sent.
 */
package org.syvotor.http.request.order;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.http.request.Request;

public class OrderCreateRequest extends Request {

    private OrderHolder order;

    public OrderCreateRequest(Context context, OrderHolder order) {
        super(context);
        this.order = order;
    }

    @Override
    protected String getEndpoint() {
        return Uri.EMPTY.buildUpon()
                .path("/api/client/order")
                .build().toString();
    }

    @Override
    protected JsonObject getJson() {
        JsonObject object = super.getJson();
        // The client must already be set, because its phone is read in every case.
        ClientHolder client = StaticVariables.getClient();
        object.add("addressFrom", getAddress(order.getAddressFrom()));
        object.add("addressTo", getAddress(order.getAddressTo()));
        object.addProperty("comments", order.getComments());
        object.addProperty("phone", client.getPhone());
        object.addProperty("arrivalTime", order.getArrivalTime());
        object.addProperty("attributesIds", order.getAttributes());
        // With a driver, carTypesIds holds only that driver's car type id and passengersCount is
        // left out. Without a driver, driverId is absent instead.
        if (order.getDriver() != null) {
            object.addProperty("carTypesIds", order.getDriver().getCarType().getId());
            object.addProperty("driverId", order.getDriver().getId());
        } else {
            object.addProperty("carTypesIds", order.getCarTypes());
            object.addProperty("passengersCount", order.getPassengersCount());
        }
        return object;
    }

    /**
     * Returns null for a missing address, which Gson's add stores as a JSON null, so addressTo can
     * go out empty. An address that is present must have a city, or the id lookup throws.
     */
    private JsonObject getAddress(AddressFromMapHolder address) {
        if (address != null) {
            JsonObject object = new JsonObject();
            object.addProperty("lat", address.getLat());
            object.addProperty("lng", address.getLng());
            object.addProperty("cityId", address.getCity().getId());
            object.addProperty("province", address.getProvince());
            object.addProperty("street", address.getStreet());
            object.addProperty("house", address.getHouse());
            object.addProperty("apartment", address.getApartment());
            object.addProperty("comment", address.getComment());
            return object;
        }
        return null;
    }
}
