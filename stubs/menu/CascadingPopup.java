// Stand-in for appcompat's CascadingMenuPopup: its handler and the menus it shows, outermost first.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<MenuEntry> shownMenus = new ArrayList<>();
}
