// Stand-in for classes that R8 merged under one name: RecyclerView's ChildHelper (its children and the hidden ones),
// InputContentInfoCompat's pre-25 impl (kind 14) and datatransport's CreationContext (kind 5).
package support;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import clock.UptimeClock;

import java.util.ArrayList;
import java.util.List;

import time.WallClock;

/**
 * Unlike RecyclerView's ChildHelper, raw child calls read the parent ViewGroup directly rather
 * than through a callback, and no bucket marks hidden indexes.
 */
public final class ChildTracker {
    public final int kind;
    public final List<View> hiddenViews = new ArrayList<>();
    private ViewGroup parent;
    public Uri contentUri;
    public ClipDescription description;
    public Uri linkUri;
    public Context context;
    public WallClock wallClock;
    public UptimeClock uptimeClock;

    public ChildTracker(ViewGroup parent) {
        this.kind = 0;
        this.parent = parent;
    }

    public ChildTracker(Uri contentUri, ClipDescription description, Uri linkUri, int kind) {
        this.kind = kind;
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }

    public ChildTracker(Context context, WallClock wallClock, UptimeClock uptimeClock, int kind) {
        this.kind = kind;
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }

    public int getRawChildCount() {
        return parent.getChildCount();
    }

    public View getRawChildAt(int index) {
        return parent.getChildAt(index);
    }
}
