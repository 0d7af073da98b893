// Stand-in for androidx RecyclerView as R8 left it: a ViewGroup with its layout manager (q), child helper (j),
// recycler (g), state (h0) and the flags set after adapter changes (k0 items changed, l0 full update).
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
    public ItemLayout q;
    public final ChildTracker j = new ChildTracker(this);
    public final ItemRecycler g = new ItemRecycler();
    public final State h0 = new State();
    public boolean k0;
    public boolean l0;

    public RecyclerView(Context context) {
        super(context);
    }

    public static ItemHolder I(View view) {
        if (view == null) {
            return null;
        }
        return ((ItemLayoutParams) view.getLayoutParams()).holder;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public static final class State {
        public boolean structureChanged;
    }
}
