// Stand-in for RecyclerView.LayoutManager: its width, its host's padding and children, and the adapter-change hooks.
package support;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike RecyclerView.LayoutManager, getChildAt reads the host directly, so hidden children are
 * not skipped.
 */
public class ItemLayout {
    private final ViewGroup host;
    public int width;

    public ItemLayout(ViewGroup host) {
        this.host = host;
    }

    public int getPaddingLeft() {
        return host.getPaddingLeft();
    }

    public int getPaddingRight() {
        return host.getPaddingRight();
    }

    public View getChildAt(int index) {
        return host.getChildAt(index);
    }

    public void onItemsAdded(int positionStart, int itemCount) {
    }

    public void onItemsRemoved(int positionStart, int itemCount) {
    }

    public void onItemsUpdated(int positionStart, int itemCount) {
    }

    public void onItemsMoved(int from, int to) {
    }
}
