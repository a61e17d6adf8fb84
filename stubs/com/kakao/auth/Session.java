package com.kakao.auth;

import android.app.Activity;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kakao SDK's Session, a sign-in service that is not rebuilt here. The account
 * signed in on the Kakao side is set from outside by whoever plays the service (setAccount);
 * with none, opening the session fails.
 */
public class Session {

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response account;
    private boolean opened = false;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void setAccount(MeV2Response account) {
        this.account = account;
    }

    public MeV2Response getAccount() {
        return account;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        opened = account != null;
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (opened) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("No Kakao account is signed in"));
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }
}
