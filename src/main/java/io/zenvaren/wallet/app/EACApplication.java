/*
 * Sets up process-wide state when the app starts. It opens the shared preferences store before any
 * activity runs, and it uses lifecycle callbacks to track which activity is in front, so other
 * code can reach that activity statically.
 */
package io.zenvaren.wallet.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.zenvaren.wallet.app.utils.Preferences;

public class EACApplication extends Application {

    private static Activity mCurrentActivity;

    /**
     * The activity in front: the last one resumed, until it is destroyed.
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Preferences getter or setter is used, since they all read the static
        // store that init assigns.
        Preferences.init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the field only if the destroyed activity is still the tracked one, so a
                // newer activity that was resumed since is not dropped when an older one goes
                // away.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }
}
