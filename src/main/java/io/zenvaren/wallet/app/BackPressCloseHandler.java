/*
 * Gives back presses a two-step exit: each press either finishes the held activity, if it comes
 * within CLOSE_INTERVAL of the last warning, or shows a warning and restarts the window.
 */
package io.zenvaren.wallet.app;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL = 2000;

    private final Activity mActivity;
    private long mBackKeyPressedTime = 0;
    private Toast mToast;

    public BackPressCloseHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * The first press only warns. A second press within two seconds finishes the activity.
     */
    public void onBackPressed() {
        // Zero means no warning has been shown yet; a warning at 10000 ms accepts presses up to
        // 12000 ms inclusive.
        if (mBackKeyPressedTime > 0 && SystemClock.elapsedRealtime() <= mBackKeyPressedTime + CLOSE_INTERVAL) {
            mToast.cancel();
            mActivity.finish();
            return;
        }
        mBackKeyPressedTime = SystemClock.elapsedRealtime();
        mToast = Toast.makeText(mActivity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        mToast.show();
    }
}
