// Stand-in for RecyclerView.ViewHolder: an item view, its adapter position and its state flags.
package support;

import android.view.View;

/**
 * Unlike RecyclerView.ViewHolder, offsetPosition keeps no old position, only the pre-layout and
 * current ones.
 */
public class ItemHolder {
    static final int FLAG_REMOVED = 8;
    static final int FLAG_IGNORE = 128;

    public final View itemView;
    public int position;
    public int preLayoutPosition = -1;
    int flags;

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }

    public boolean isRemoved() {
        return (flags & FLAG_REMOVED) != 0;
    }

    public boolean isIgnored() {
        return (flags & FLAG_IGNORE) != 0;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void offsetPosition(int offset, boolean applyToPreLayout) {
        if (preLayoutPosition == -1) {
            preLayoutPosition = position;
        }
        if (applyToPreLayout) {
            preLayoutPosition += offset;
        }
        position += offset;
        if (itemView.getLayoutParams() instanceof ItemLayoutParams) {
            ((ItemLayoutParams) itemView.getLayoutParams()).insetsDirty = true;
        }
    }
}
