// Stand-in for WindowInsetsCompat.Impl.
package core;

import android.view.WindowInsets;

public final class InsetsImpl {
    final WindowInsets insets;

    InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
