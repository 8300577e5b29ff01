/*
 * Handles the Error event only by storing the context, interfaces and payload through the base
 * class, then returns the status read from the message without any further action.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.google.gson.JsonObject;

import org.syvotor.android.TCPClient;

public class ErrorProtocol extends MainProtocol {
    @Override
    public synchronized int formatAnswer(Context context, JsonObject result,
                                         TCPClient.SocketClientInterfaces socketClientInterfaces) {
        super.formatAnswer(context, result, socketClientInterfaces);
        return answer;
    }

}
