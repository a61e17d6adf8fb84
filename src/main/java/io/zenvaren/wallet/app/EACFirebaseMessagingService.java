package io.zenvaren.wallet.app;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.zenvaren.wallet.app.utils.Preferences;

public class EACFirebaseMessagingService extends FirebaseMessagingService {

    // 푸시 토큰이 발급되면 저장해 두었다가 웹에서 bnbApp://pushId 로 요청할 때 전달한다.
    @Override
    public void onNewToken(String token) {
        Preferences.setPushToken(token);
    }
}
