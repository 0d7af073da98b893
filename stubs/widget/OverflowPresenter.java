// Stand-in for appcompat's ActionMenuPresenter: the menu it presents and the callback it reports to.
package widget;

import menu.MenuCallback;
import menu.MenuModel;

public class OverflowPresenter {
    public MenuModel menu;
    public MenuCallback callback;
}
