/*
 * Handles the Initialize answer. A nonzero status is returned at once; otherwise the data payload
 * and the shared client go to InitializeHelper, and listeners are notified on success.
 */
package org.syvotor.protocol;

import android.content.Context;

import com.google.gson.JsonObject;

import org.syvotor.android.TCPClient;
import org.syvotor.android.helper.InitializeHelper;

public class InitializeProtocol extends MainProtocol{
    @Override
    public synchronized int formatAnswer(Context context, JsonObject result,
                                         TCPClient.SocketClientInterfaces socketClientInterfaces) {
        super.formatAnswer(context, result, socketClientInterfaces);
        if(answer!= 0)
            return answer;

        // A failed initialize yields 1 instead of the status, and no listener is notified in that
        // case.
        if(new InitializeHelper(this.context,this.client, this.jsonObject).initialize()) {
            this.interfaces.notifyOnAnswered("InitializeProtocol");
            return answer;
        }
        else
            return 1;
    }


}
