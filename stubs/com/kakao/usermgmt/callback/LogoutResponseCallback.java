package com.kakao.usermgmt.callback;

/**
 * Stand-in for the Kakao SDK's LogoutResponseCallback (the SDK is not served).
 */
public abstract class LogoutResponseCallback {

    public abstract void onCompleteLogout();
}
