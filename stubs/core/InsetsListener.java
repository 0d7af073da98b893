// Stand-in for androidx OnApplyWindowInsetsListener.
package core;

import android.view.View;

public interface InsetsListener {
    InsetsModel onApplyInsets(View view, InsetsModel insets);
}
