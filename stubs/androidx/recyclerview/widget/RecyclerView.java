// Stand-in for androidx RecyclerView as R8 left it: a ViewGroup with its layout manager, child helper, recycler,
// state and the flags set after adapter changes.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import support.ChildTracker;
import support.ItemHolder;
import support.ItemLayout;
import support.ItemLayoutParams;
import support.ItemRecycler;

public class RecyclerView extends ViewGroup {
    public ItemLayout layout;
    public final ChildTracker childTracker = new ChildTracker(this);
    public final ItemRecycler recycler = new ItemRecycler();
    public final State state = new State();
    public boolean itemsAddedOrRemoved;
    public boolean itemsChanged;

    public RecyclerView(Context context) {
        super(context);
    }

    public static ItemHolder getChildViewHolderInt(View view) {
        if (view == null) {
            return null;
        }
        return ((ItemLayoutParams) view.getLayoutParams()).holder;
    }

    /**
     * Empty, unlike RecyclerView, which runs its layout pass here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public static final class State {
        public boolean structureChanged;
    }
}
