// Stand-in for the delayed hover action of appcompat's CascadingMenuPopup: closes the menu shown after the
// hovered one and opens the hovered item's submenu.
package menu;

import app.lottie.ResourceDispatcher;

public final class HoverRunnable implements Runnable {
    private final MenuEntry nextEntry;
    private final MenuItemModel item;
    private final MenuModel menu;

    public HoverRunnable(ResourceDispatcher dispatcher, MenuEntry nextEntry, MenuItemModel item, MenuModel menu) {
        this.nextEntry = nextEntry;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Unlike CascadingMenuPopup, this closes without setting the close-immediately flag around
        // the close.
        if (nextEntry != null) {
            nextEntry.menu.close(false);
        }
        if (item.item.isEnabled() && item.item.hasSubMenu()) {
            menu.performItemAction(item.item, 4);
        }
    }
}
