// Stand-in for RecyclerView.Recycler: the holders it keeps cached, and dropping one of them from the cache.
package support;

import java.util.ArrayList;

public class ItemRecycler {
    public final ArrayList<ItemHolder> cachedViews = new ArrayList<>();

    public void recycleCachedViewAt(int cachedViewIndex) {
        cachedViews.remove(cachedViewIndex);
    }
}
