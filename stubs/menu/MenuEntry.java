// Stand-in for CascadingMenuPopup.CascadingMenuInfo: a menu that the cascading popup shows.
package menu;

public final class MenuEntry {
    public final MenuModel menu;

    public MenuEntry(MenuModel menu) {
        this.menu = menu;
    }
}
