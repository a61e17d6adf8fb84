/*
 * Runs login as a chain of callbacks. onCreate registers the session callback and opens the
 * session, and an opened session triggers requestMe. A failure at either step, or the profile
 * response, sets the result and finishes. The callback stays registered for the activity's
 * lifetime.
 */
package io.zenvaren.wallet.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

/**
 * Kakao login. "type_kakao" logs in through KakaoTalk, "type_kakao_account" with a Kakao
 * account. A successful login returns the user's profile as extras with RESULT_OK; a failed one
 * returns RESULT_CANCELED.
 */
public class SnsKakaoLoginActivity extends Activity {

    /**
     * Key of the login type extra; any other value, including no value at all, selects the
     * KakaoTalk login.
     */
    private static final String ARG_TYPE = "arg_type";

    public static void startActivity(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(activity, SnsKakaoLoginActivity.class);
        intent.putExtra(ARG_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    private final ISessionCallback mSessionCallback = new ISessionCallback() {
        @Override
        public void onSessionOpened() {
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before open so that the callback is already in place when the session reports
        // its outcome.
        Session.getCurrentSession().addCallback(mSessionCallback);
        if ("type_kakao_account".equals(getIntent().getStringExtra(ARG_TYPE))) {
            Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, this);
        } else {
            Session.getCurrentSession().open(AuthType.KAKAO_TALK, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so the callback does not stay attached to the
        // session after the activity is gone.
        Session.getCurrentSession().removeCallback(mSessionCallback);
    }

    // 로그인한 사용자의 정보 요청
    private void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(MeV2Response result) {
                Intent data = new Intent();
                // The numeric id goes out as its decimal string, so id 4711 becomes "4711"; the
                // caller reads the profile back under these four keys.
                data.putExtra("arg_sns_id", String.valueOf(result.getId()));
                data.putExtra("arg_sns_user_name", result.getNickname());
                data.putExtra("arg_sns_user_email", result.getKakaoAccount().getEmail());
                data.putExtra("arg_sns_userr_profile_img", result.getProfileImagePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
