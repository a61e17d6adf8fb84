package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;

/**
 * Stand-in for the Kakao SDK's UserManagement (the SDK is not served): the profile of the
 * session's account, and logout, which ends the session.
 */
public class UserManagement {

    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (session.isOpened()) {
            callback.onSuccess(session.getAccount());
        } else {
            callback.onSessionClosed(new ErrorResult());
        }
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
