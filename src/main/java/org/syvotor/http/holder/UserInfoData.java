/*
 * Wraps the UserInfoHolder that UserInfoGetAnswer copies onto the client after a successful reply.
 */
package org.syvotor.http.holder;

import org.syvotor.android.holder.UserInfoHolder;

public class UserInfoData {

    private UserInfoHolder _userInfo;

    public UserInfoHolder getUserInfo() {
        return _userInfo;
    }

}
