/*
 * Base class for answer handlers. formatAnswer stores the context, the listener interfaces and the
 * message, splitting the message into its data object and integer status. Subclasses then read
 * these from the protected fields. The AnswerProtocol registry holds one shared instance per
 * event, so this state is overwritten on every call, which is why formatAnswer is synchronized.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import org.syvotor.android.StaticVariables;
import org.syvotor.android.TCPClient;
import org.syvotor.android.holder.CarTypeHolder;
import org.syvotor.android.holder.ClientHolder;

public class MainProtocol {
    protected TCPClient.SocketClientInterfaces interfaces;
    protected JsonObject jsonObject;
    protected Context context;
    /**
     * Stays -1 until setJsonObject runs; afterwards it holds the message status, and 0 is the
     * value the subclasses treat as success.
     */
    protected int answer = -1;
    /**
     * Captured from StaticVariables when the handler is constructed, not at each call.
     */
    protected ClientHolder client= StaticVariables.getClient();

    public MainProtocol setContext(Context context) {this.context = context;return this;}

    public MainProtocol setInterfaces(TCPClient.SocketClientInterfaces interfaces) {this.interfaces = interfaces;return this;}

    public MainProtocol setJsonObject(JsonObject jsonObject) {
        this.jsonObject = JsonFunctions.getJsonObject(jsonObject, "data");
        this.answer = JsonFunctions.getInt(jsonObject, "status");
        return this;
    }

    public synchronized int formatAnswer(Context context, JsonObject jsonObject, TCPClient.SocketClientInterfaces interfaces){
        setContext(context);
        setInterfaces(interfaces);
        setJsonObject(jsonObject);
        return this.answer;
    }

    /**
     * Returns a holder with default fields when object is null, so callers never receive null.
     */
    CarTypeHolder getCarType(JsonObject object){
        CarTypeHolder carTypeHolder= new CarTypeHolder();
        if(object!=null){
            carTypeHolder.setId(JsonFunctions.getInt(object,"appId"));
            carTypeHolder.setNonTaxi(JsonFunctions.getBoolean(object,"nonTaxi"));
        }
        return carTypeHolder;
    }
}
