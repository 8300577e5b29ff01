/*
 * Mutable value object for a login session: an id, a session string and an expiry time, each set
 * through its own setter and returned unchanged by its getter.
 */
package org.syvotor.android.holder;

public class SessionHolder {

    /**
     * -1 marks an id that has not been set yet.
     */
    private int _id = -1;
    private String _session = "";
    private long _expireTime = 0;

    public SessionHolder() {
    }

    public SessionHolder(String session) {
        _session = session;
    }

    public void setExpireTime(long expireTime) {
        _expireTime = expireTime;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setSession(String session) {
        _session = session;
    }

    public int getId() {
        return _id;
    }

    public String getSession() {
        return _session;
    }

    public long getExpireTime() {
        return _expireTime;
    }


}
