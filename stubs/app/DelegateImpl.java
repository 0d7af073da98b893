// Stand-in for AppCompatDelegateImpl: its window, whose callback is told when an action menu closes.
package app;

import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import menu.MenuModel;

public class DelegateImpl {
    public final Window window;

    public DelegateImpl(Window window) {
        this.window = window;
    }

    public void closeMenu(MenuModel menu) {
        Window.Callback callback = window.getCallback();
        if (callback != null) {
            callback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        }
    }
}
