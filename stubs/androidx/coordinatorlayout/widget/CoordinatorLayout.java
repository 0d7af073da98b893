// Stand-in for androidx CoordinatorLayout as R8 left it: a ViewGroup with its last insets and whether it
// draws the status bar background.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

import core.InsetsModel;

public class CoordinatorLayout extends ViewGroup {
    public InsetsModel lastInsets;
    public boolean drawStatusBarBackground;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    /**
     * Empty, unlike CoordinatorLayout, which lays out its children here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
