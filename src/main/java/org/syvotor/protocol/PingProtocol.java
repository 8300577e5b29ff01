/*
 * Handles the Ping answer by storing its fields through the base class and returning the status, 0
 * on success. No listener is notified and the data payload is unused.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.google.gson.JsonObject;

import org.syvotor.android.TCPClient;

public class PingProtocol extends MainProtocol{
    @Override
    public synchronized int formatAnswer(Context context, JsonObject jsonObject,
                                         TCPClient.SocketClientInterfaces socketClientInterfaces) {
        super.formatAnswer(context, jsonObject, socketClientInterfaces);
        if(answer!= 0)
            return answer;
        return 0;
    }
}
