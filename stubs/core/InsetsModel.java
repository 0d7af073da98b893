// Stand-in for WindowInsetsCompat: the framework insets behind an impl that says whether they are consumed.
package core;

import android.view.WindowInsets;

public final class InsetsModel {
    public final InsetsImpl impl;

    public InsetsModel(WindowInsets insets) {
        this.impl = new InsetsImpl(insets);
    }

    public int getTopInset() {
        return impl.insets.getSystemWindowInsetTop();
    }
}
