/*
 * Turns an OrdersStatus answer into an OrderHolder and passes it to the order-status listener.
 * After the base class splits status and data, a nonzero status returns early. Otherwise the first
 * entry of the orders array is parsed into cancel reason, status, times, price and payment. For
 * active orders with a driver, the car type and driver details are parsed as well. How much driver
 * detail is read depends on the shared client's needData flag, the same flag QueryProtocol sends
 * in the request.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.syvotor.JsonBuilders;
import org.syvotor.android.TCPClient;
import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.order.MainOrderHolder;
import org.syvotor.android.holder.order.OrderHolder;

public class OrdersStatusProtocol extends MainProtocol{

    @Override
    public synchronized int formatAnswer(Context context, JsonObject jsonObject,
                             TCPClient.SocketClientInterfaces socketClientInterfaces) {
        super.formatAnswer(context, jsonObject, socketClientInterfaces);
        if(answer!= 0)
            return answer;
        // The order is parsed only when a listener is registered; the method returns 0 either way.
        if(this.interfaces.getOnOrderStatusChanged()!=null)
            this.interfaces.getOnOrderStatusChanged().onStatusChanged(getOrder());

        return 0;
    }

    private OrderHolder getOrder(){
        JsonArray jaOrders= JsonFunctions.getJsonArray(this.jsonObject, "orders");
        // Only the first order is read, and any further entries in the array are ignored.
        JsonObject joOrder= JsonFunctions.getJsonObject(jaOrders,0);

        OrderHolder orderHolder= new OrderHolder();

        orderHolder.setCancelReason(getCancelReason(joOrder));

        // The status must be set before the driver check below, which reads it.
        orderHolder.getStatus().set(JsonFunctions.getLong(joOrder, "orderStatus"));
        orderHolder.setCancelTime(JsonFunctions.getLong(joOrder, "cancelTime"));
        orderHolder.setPrice(JsonFunctions.getDouble(joOrder,"price"));
        orderHolder.setDistance(JsonFunctions.getDouble(joOrder,"distance"));
        orderHolder.setStillTime(JsonFunctions.getDouble(joOrder,"stillTime"));
        orderHolder.setPayConfirmed(JsonFunctions.getBoolean(joOrder, "payConfirmed"));

        // The pay object is mapped in one step by the shared Gson adapter into
        // MainOrderHolder.Pay, not field by field.
        orderHolder.setPay(JsonBuilders.getInstance().getAdapter().fromJson(JsonFunctions.getJsonObject(joOrder, "pay"), MainOrderHolder.Pay.class));

        // Car type and driver are filled only when the order has a driver entry and is neither
        // canceled nor released. Otherwise they keep the defaults of a new OrderHolder.
        if(JsonFunctions.has(joOrder,"driver") && !orderHolder.getStatus().isOrderCanceled() && !orderHolder.getStatus().isClientReleased()) {
            orderHolder.setCarType(getCarType(JsonFunctions.getJsonObject(joOrder, "carType")));
            orderHolder.setDriver(getDriverFull(JsonFunctions.getJsonObject(joOrder, "driver")));
        }
        return orderHolder;
    }

    private CancelReasonHolder getCancelReason(JsonObject object){
        CancelReasonHolder cancelReasonHolder= new CancelReasonHolder();
        // Both cancel fields are read from the order object itself, not from a nested object.
        cancelReasonHolder.setType(JsonFunctions.getString(object,"cancelReasonType"));
        cancelReasonHolder.setTitle(JsonFunctions.getString(object, "cancelReason"));
        return cancelReasonHolder;
    }

    private DriverHolder getDriverFull(JsonObject object){
        DriverHolder holder= new DriverHolder();
        holder.setTimeToArrive(JsonFunctions.getInt(object, "timeToArrive"));
        // Identity, contact and car details are read only when the client asked for full data.
        // Time to arrive, position and online state are read on every update.
        if(client.isNeedData()) {
            holder.setId(JsonFunctions.getInt(object, "id"));
            holder.setDeviceId(JsonFunctions.getString(object, "deviceId"));
            holder.setName(JsonFunctions.getString(object, "name"));
            holder.setPhone(JsonFunctions.getString(object, "phone"));
            holder.setPermitNumber(JsonFunctions.getString(object, "permitNumber"));
            holder.setCarNumber(JsonFunctions.getString(object, "carNumber"));
            holder.setCarModel(JsonFunctions.getString(object,"carModel"));
            holder.setCarColor(JsonFunctions.getString(object,"carColor"));
            holder.setRating(JsonFunctions.getDouble(object, "rating"));
            // The driver's car type is built from its nested id key, unlike getCarType, which
            // reads appId.
            holder.setCarType(this.getDriverCarType(JsonFunctions.getJsonObject(object,"carType")));
            holder.setTargetArriveTime(JsonFunctions.getLong(object, "targetArriveTime"));
        }
        holder.setLat(JsonFunctions.getDouble(object, "lat"));
        holder.setLng(JsonFunctions.getDouble(object, "lng"));
        holder.setOnline(JsonFunctions.getBoolean(object,"online"));



        return holder;
    }

    private CarTypeHolder getDriverCarType(JsonObject object){
        return new CarTypeHolder(JsonFunctions.getInt(object, "id"));
    }
}
