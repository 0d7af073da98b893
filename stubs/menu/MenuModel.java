// Stand-in for appcompat's MenuBuilder as R8 renamed it; the real MenuBuilder does the work.
package menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }
}
