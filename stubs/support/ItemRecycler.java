// Stand-in for RecyclerView.Recycler: the cached holders and the pool that recycled ones go to.
package support;

import java.util.ArrayList;

public class ItemRecycler {
    public final ArrayList<ItemHolder> cachedViews = new ArrayList<>();
    public final ArrayList<ItemHolder> recycledPool = new ArrayList<>();

    public void recycleCachedViewAt(int cachedViewIndex) {
        recycledPool.add(cachedViews.remove(cachedViewIndex));
    }
}
