/*
 * Builds the resume state of a client's orders, a current order and a prior one, by reading the
 * JSON body field by field rather than letting Gson map the data object. parser reads data.order
 * and data.orderPrior through getOrder, which fills an OrderHolder with addresses, counts, status,
 * car type, driver and payment. The envelope's status and event come from a separate plain Gson
 * pass whose data is then replaced. getDriver narrows the inherited driver parsing to drivers with
 * a positive id.
 */
package org.syvotor.http.answer.socketproxy.order;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.order.MainOrderHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.http.answer.Answer;
import org.syvotor.http.answer.socketproxy.SocketProxyAnswer;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.order.OrderResumeData;

public class OrderResumeAnswer extends SocketProxyAnswer<OrderResumeData>
{
    public OrderResumeAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderResumeData>> onSuccess)
    {
        super(context, onSuccess);
    }

    @Override
    public BasicAnswerHolder<OrderResumeData> parser(String body)
    {
        // The body is parsed once into a tree so the nested "data" object can be walked by hand.
        JsonObject root = JsonFunctions.getJsonObject(body);
        JsonObject data = JsonFunctions.getJsonObject(root, "data");

        OrderResumeData orderResume = new OrderResumeData();
        orderResume.setOrder(getOrder(JsonFunctions.getJsonObject(data, "order")));
        orderResume.setOrderPrior(getOrder(JsonFunctions.getJsonObject(data, "orderPrior")));
        // The raw BasicAnswerHolder class is enough because only status and event are wanted here.
        // Whatever Gson put in data is overwritten with the hand-built OrderResumeData.
        final BasicAnswerHolder<OrderResumeData> holder = jsonBuilders.getAdapter().fromJson(body, BasicAnswerHolder.class);
        holder.setData(orderResume);

        return holder;
    }

    /**
     * Returns null when the "id" string reads back null, so an absent order or orderPrior leaves
     * that slot null instead of holding an empty holder. Otherwise it copies each field in turn.
     */
    private OrderHolder getOrder(JsonObject jsonObject)
    {
        final OrderHolder orderHolder = new OrderHolder();
        orderHolder.setId(JsonFunctions.getString(jsonObject, "id"));
        if(orderHolder.getId() == null)
            return null;

        // getAddress is not defined here and comes from SocketProxyAnswer.
        orderHolder.setAddressFrom(getAddress(JsonFunctions.getJsonObject(jsonObject, "addressFrom")));
        orderHolder.setAddressTo(getAddress(JsonFunctions.getJsonObject(jsonObject, "addressTo")));
        orderHolder.setPassengersCount(JsonFunctions.getInt(jsonObject, "passengersCount"));
        orderHolder.setArrivalTime(JsonFunctions.getLong(jsonObject, "arrivalTime"));

        // carTypesIds and attributesIds are each read as a single int, not as an array.
        orderHolder.setCarTypes(JsonFunctions.getInt(jsonObject, "carTypesIds"));
        orderHolder.setAttributes(JsonFunctions.getInt(jsonObject, "attributesIds"));

        orderHolder.setComments(JsonFunctions.getString(jsonObject, "comments"));

        // The value is set on the holder's existing status object instead of replacing it.
        orderHolder.getStatus().set(JsonFunctions.getLong(jsonObject, "status"));
        orderHolder.setPayConfirmed(JsonFunctions.getBoolean(jsonObject, "payConfirmed"));

        orderHolder.setCarType(getCarType(JsonFunctions.getJsonObject(jsonObject, "carType")));
        orderHolder.setDriver(getDriver(JsonFunctions.getJsonObject(jsonObject, "driver")));

        // Only the "pay" object is handed to Gson, which maps it straight onto
        // MainOrderHolder.Pay.
        orderHolder.setPay(jsonBuilders.getAdapter().fromJson(JsonFunctions.getJsonObject(jsonObject,"pay"),
                MainOrderHolder.Pay.class));

        return orderHolder;
    }

    /**
     * Keeps the driver only when the base parse yields an id above 0. It then attaches a
     * CarTypeHolder built from "carTypeId" and sets free to false. Otherwise it returns null, so
     * an order without such a driver gets a null driver.
     */
    @Override
    protected DriverHolder getDriver(JsonObject jsonObject)
    {
        final DriverHolder driverHolder = super.getDriver(jsonObject);
        if(driverHolder.getId() > 0)
        {
            driverHolder.setCarType(new CarTypeHolder(JsonFunctions.getInt(jsonObject,"carTypeId")));
            driverHolder.setFree(false);
            return driverHolder;
        }
        return null;
    }
}
