/*
 * Logs the outcome of Firebase messaging tasks, choosing the messages by the type given at
 * construction, so one instance handles one kind of task. It also offers a static helper that sets
 * a window's display cutout mode.
 */
package listeners;

import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SharedHandlers implements OnCompleteListener {
    // 18: the FCM registration token request; 19: the subscription to topic "all".
    public final int type;

    public SharedHandlers(int type) {
        this.type = type;
    }

    /**
     * Only writes the field on the given params; the caller must still apply lp to a window for
     * the mode to take effect.
     */
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }

    @Override
    public void onComplete(Task task) {
        // Only 18 is matched explicitly, so every other type, not just 19, falls to the
        // topic-subscription messages.
        switch (this.type) {
            case 18:
                if (task.isSuccessful()) {
                    Log.d("FCM", "TOKEN: " + task.getResult());
                } else {
                    Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                }
                return;
            default:
                if (task.isSuccessful()) {
                    Log.d("FCM", "Subscribed to topic all");
                } else {
                    Log.w("FCM", "Subscribing to topic all failed", task.getException());
                }
        }
    }
}
