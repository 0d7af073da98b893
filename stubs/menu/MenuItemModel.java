// Stand-in for appcompat's MenuItemImpl as a hover listener sees it: the item of a MenuModel under the pointer.
package menu;

import android.view.MenuItem;

public final class MenuItemModel {
    public final MenuItem item;

    public MenuItemModel(MenuItem item) {
        this.item = item;
    }
}
