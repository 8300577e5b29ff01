/*
 * Generic envelope for server replies, holding a status code, an event name and a typed data
 * payload. Gson fills it and callers test it through isSuccess.
 */
package org.syvotor.http.holder;

import com.google.gson.annotations.SerializedName;

public class BasicAnswerHolder<T>
{
    /**
     * Gson reads the code from "eventStatus" or from the alternate "status". If neither key is
     * present, the default -1 stays, so isSuccess is false.
     */
    @SerializedName(alternate = "status", value = "eventStatus")
    private int status = -1;
    private String event;
    private T data;

    public BasicAnswerHolder()
    {
    }

    public BasicAnswerHolder(int status, T data)
    {
        this.status = status;
        this.data = data;
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }

    /**
     * Only status 0 counts as success, and any other value, including the default -1, is a
     * failure.
     */
    public boolean isSuccess()
    {
        return status == 0;
    }
}
