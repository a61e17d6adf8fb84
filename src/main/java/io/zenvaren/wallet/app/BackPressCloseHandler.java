package io.zenvaren.wallet.app;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity context) {
        activity = context;
    }

    /**
     * The first press only warns. A second press within two seconds finishes the activity.
     */
    public void onBackPressed() {
        if (backKeyPressedTime > 0 && SystemClock.elapsedRealtime() <= backKeyPressedTime + CLOSE_INTERVAL) {
            toast.cancel();
            activity.finish();
            return;
        }
        backKeyPressedTime = SystemClock.elapsedRealtime();
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
