/*
 * Bundles several unrelated roles behind one class. The int type set by each constructor selects
 * the role, and delegate holds the object that role works on. The constructors supply an
 * accessibility node provider chosen by SDK level, an input content wrapper, shared preferences
 * with a restore check, or an unstable content provider client, while the (int, Object)
 * constructor accepts any delegate. Most methods cast delegate to the type their role needs, so an
 * instance must only be used for the role it was built for. The roles include Lottie cache file
 * naming and writing, RecyclerView holder updates after adapter changes, child bounds for an item
 * layout, and cascading menu hover timing.
 */
package app.lottie;

import android.content.ClipDescription;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import accessibility.NodeInfo;
import accessibility.NodeProviderApi26;
import accessibility.NodeProviderBase;

import clock.UptimeClock;

import factory.Factory;

import fontprovider.QueryWrapper;

import inputcontent.InputContentApi25;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuItemModel;
import menu.MenuModel;

import network.NetworkCacheProvider;

import storage.EventsDbHelper;

import support.AdapterOp;
import support.BoundsCallback;
import support.ChildTracker;
import support.ItemHolder;
import support.ItemLayout;
import support.ItemLayoutParams;
import support.ItemRecycler;

import time.WallClock;

import widget.ChangeListener;
import widget.HoverListener;
import widget.PositionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.inject.Provider;

public class ResourceDispatcher implements BoundsCallback, Factory, HoverListener, QueryWrapper, PositionListener, ChangeListener {
    // Selects the role of this instance; delegate holds the object that role works on.
    public final int type;
    public final Object delegate;

    /**
     * Used for roles whose delegate is supplied directly, such as type 7 in get, where delegate
     * must be a TaskDispatcher.
     */
    public ResourceDispatcher(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Type 15: on API 26 or later the delegate is a NodeProviderApi26, otherwise a
     * NodeProviderBase, and either one is handed this instance while it is still being
     * constructed.
     */
    public ResourceDispatcher() {
        this.type = 15;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.delegate = new NodeProviderApi26(this);
        } else {
            this.delegate = new NodeProviderBase(this);
        }
    }

    /**
     * Type 16: on API 25 or later the three values are wrapped in an InputContentApi25, otherwise
     * in a ChildTracker built from the same values plus the argument 14.
     */
    public ResourceDispatcher(Uri contentUri, ClipDescription description, Uri uri) {
        this.type = 16;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.delegate = new InputContentApi25(contentUri, description, uri);
        } else {
            this.delegate = new ChildTracker(contentUri, description, uri, 14);
        }
    }

    public static String buildCacheFileName(String filenameWithoutExtension, CacheFileType extension, boolean isTemp) {
        StringBuilder sb = new StringBuilder();
        sb.append("lottie_cache_");
        sb.append(filenameWithoutExtension.replaceAll("\\W+", ""));
        String suffix = extension.toString();
        if (isTemp) {
            suffix = ".temp".concat(suffix);
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Cancels every pending hover callback, then finds the shown entry whose menu is the hovered
     * one. It schedules a HoverRunnable 200 ms later with the entry after that one, or null when
     * the hovered menu is the last. If the menu is not among the shown entries, nothing is
     * scheduled.
     */
    @Override
    public void onHoverEnter(MenuModel menu, MenuItemModel menuItem) {
        MenuEntry nextEntry;
        CascadingPopup popup = (CascadingPopup) this.delegate;
        popup.handler.removeCallbacksAndMessages(null);
        ArrayList<MenuEntry> shownMenus = popup.shownMenus;
        int size = shownMenus.size();
        int index = 0;
        // This is a linear search by reference, and index ends as -1 when no entry matches.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            } else if (menu == shownMenus.get(index).menu) {
                break;
            } else {
                index++;
            }
        }
        if (index == -1) {
            return;
        }
        int nextIndex = index + 1;
        if (nextIndex < shownMenus.size()) {
            nextEntry = shownMenus.get(nextIndex);
        } else {
            nextEntry = null;
        }
        // The menu is passed as the message token, so onHoverExit can cancel this menu's runnable
        // without touching others.
        popup.handler.postAtTime(new HoverRunnable(this, nextEntry, menuItem, menu), menu, SystemClock.uptimeMillis() + 200);
    }

    /**
     * Cancels only the callbacks posted with this menu as their token.
     */
    @Override
    public void onHoverExit(MenuModel menu, MenuItem item) {
        ((CascadingPopup) this.delegate).handler.removeCallbacksAndMessages(menu);
    }

    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    /**
     * Type 7 expects delegate to be a TaskDispatcher whose own delegate is a Context, and returns
     * a new ChildTracker with a wall clock and an uptime clock. Every other type treats delegate
     * as a Provider of Context and returns a new EventsDbHelper for the named events database.
     * Each call creates a new object.
     */
    @Override
    public Object get() {
        switch (this.type) {
            case 7:
                {
                    Context context = (Context) ((TaskDispatcher) this.delegate).delegate;
                    WallClock wallClock = new WallClock();
                    UptimeClock uptimeClock = new UptimeClock();
                    return new ChildTracker(context, wallClock, uptimeClock, 5);
                }
            default:
                {
                    Context context = (Context) ((Provider) this.delegate).get();
                    return new EventsDbHelper(EventsDbHelper.schemaVersion, context, "com.google.android.datatransport.events");
                }
        }
    }

    /**
     * Type 8: delegate is the private preferences file. The marker file lives in the no-backup
     * directory, so it is absent after a backup restore even when the preferences came back. If
     * creating it succeeds while the preferences still hold entries, they are cleared. When the
     * marker already exists, nothing is checked.
     */
    public ResourceDispatcher(Context context) {
        this.type = 8;
        this.delegate = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        File noBackupDir = ContextCompat.getNoBackupFilesDir(context);
        File noBackupFile = new File(noBackupDir, "com.google.android.gms.appid-no-backup");
        if (!noBackupFile.exists()) {
            try {
                if (noBackupFile.createNewFile()) {
                    boolean empty;
                    // Reads under the same lock that clearPreferences holds, so this check cannot
                    // interleave with a clear.
                    synchronized (this) {
                        empty = ((SharedPreferences) this.delegate).getAll().isEmpty();
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        clearPreferences();
                    }
                }
            } catch (IOException e) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Type 11: acquireUnstableContentProviderClient returns null when no provider matches the URI,
     * and both query and close check for that.
     */
    public ResourceDispatcher(Context context, Uri uri) {
        this.type = 11;
        this.delegate = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public int getParentEnd() {
        // This is the right edge of the content area, for example a width of 300 minus right
        // padding 16 gives 284.
        ItemLayout layout = (ItemLayout) this.delegate;
        return layout.width - layout.getPaddingRight();
    }

    @Override
    public int getChildStart(View view) {
        // The start includes the decoration inset and the margin, for example left 50 minus inset
        // 4 minus margin 6 gives 40.
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        return view.getLeft() - layoutParams.decorInsets.left - layoutParams.leftMargin;
    }

    @Override
    public View getChildAt(int index) {
        return ((ItemLayout) this.delegate).getChildAt(index);
    }

    @Override
    public int getParentStart() {
        return ((ItemLayout) this.delegate).getPaddingLeft();
    }

    @Override
    public void onSelected(int position) {
    }

    @Override
    public int getChildEnd(View view) {
        // Mirrors getChildStart on the right side, for example right 200 plus inset 4 plus margin
        // 6 gives 210.
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        return view.getRight() + layoutParams.decorInsets.right + layoutParams.rightMargin;
    }

    @Override
    public void onScrolled(int position, float positionOffset) {
    }

    public NodeInfo findNodeInfo(int focus) {
        return null;
    }

    /**
     * Uses the fixed selection "query = ?", so selectionArgs should hold exactly one value to
     * bind. A null client or a RemoteException yields null, and the exception is also logged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.delegate;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    /**
     * commit writes synchronously, and the method holds this object's lock, matching the read in
     * the type 8 constructor.
     */
    public synchronized void clearPreferences() {
        ((SharedPreferences) this.delegate).edit().clear().commit();
    }

    @Override
    public void close() {
        // A null client, left when no provider matched, is skipped.
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.delegate;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    /**
     * Maps the op code to a layout callback: 1 adds, 2 removes, 4 updates and 8 moves. Any other
     * code is ignored. positionStart and itemCount are passed on unchanged in every case.
     */
    public void dispatchUpdate(AdapterOp op) {
        int cmd = op.cmd;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd != 8) {
                        return;
                    }
                    ((RecyclerView) this.delegate).layout.onItemsMoved(op.positionStart, op.itemCount);
                    return;
                }
                ((RecyclerView) this.delegate).layout.onItemsUpdated(op.positionStart, op.itemCount);
                return;
            }
            ((RecyclerView) this.delegate).layout.onItemsRemoved(op.positionStart, op.itemCount);
            return;
        }
        ((RecyclerView) this.delegate).layout.onItemsAdded(op.positionStart, op.itemCount);
    }

    /**
     * Scans all raw children, hidden ones included, for a holder that is not removed and sits at
     * the position. A visible match ends the scan at once. A hidden match is remembered, but the
     * scan goes on in case a visible one follows. The final check returns null when the remembered
     * match is hidden, so the result is either a visible holder or null.
     */
    public ItemHolder findViewHolderForPosition(int position) {
        RecyclerView recyclerView = (RecyclerView) this.delegate;
        ItemHolder candidate = null;
        int childCount = recyclerView.childTracker.getRawChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.getChildViewHolderInt(recyclerView.childTracker.getRawChildAt(i));
            if (holder != null && !holder.isRemoved() && holder.position == position) {
                if (!recyclerView.childTracker.hiddenViews.contains(holder.itemView)) {
                    candidate = holder;
                    break;
                }
                candidate = holder;
            }
        }
        if (candidate != null) {
            if (!recyclerView.childTracker.hiddenViews.contains(candidate.itemView)) {
                return candidate;
            }
            return null;
        }
        return null;
    }

    /**
     * The range is half-open: positionStart 3 with itemCount 2 covers positions 3 and 4, since
     * positionEnd is 5. Attached holders in range that are not ignored get flags 2 and 1024, and
     * their insets are marked dirty. Cached holders in range get flag 2 and are recycled.
     * itemsChanged is set at the end.
     */
    public void markItemsChanged(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.delegate;
        int childCount = recyclerView.childTracker.getRawChildCount();
        int positionEnd = itemCount + positionStart;
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.childTracker.getRawChildAt(i);
            ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
            if (holder != null && !holder.isIgnored()) {
                int holderPosition = holder.position;
                if (holderPosition >= positionStart && holderPosition < positionEnd) {
                    holder.addFlags(2);
                    holder.addFlags(1024);
                    ((ItemLayoutParams) view.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        ItemRecycler recycler = recyclerView.recycler;
        ArrayList<ItemHolder> cachedViews = recycler.cachedViews;
        // Walks from the end, so if recycling removes entry i, the entries not yet visited keep
        // their indexes.
        for (int i = cachedViews.size() - 1; i >= 0; i--) {
            ItemHolder holder = cachedViews.get(i);
            if (holder != null) {
                int holderPosition = holder.position;
                if (holderPosition >= positionStart && holderPosition < positionEnd) {
                    holder.addFlags(2);
                    recycler.recycleCachedViewAt(i);
                }
            }
        }
        recyclerView.itemsChanged = true;
    }

    /**
     * Every holder at or after positionStart moves down by itemCount, so inserting 2 items at 5
     * turns positions 5 and 6 into 7 and 8 while 4 stays. Only attached holders set
     * structureChanged, and cached holders are offset with true as the second argument instead of
     * false. The method ends by requesting a layout and setting itemsAddedOrRemoved.
     */
    public void offsetPositionsForAdd(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.delegate;
        int childCount = recyclerView.childTracker.getRawChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.getChildViewHolderInt(recyclerView.childTracker.getRawChildAt(i));
            if (holder != null && !holder.isIgnored() && holder.position >= positionStart) {
                holder.offsetPosition(itemCount, false);
                recyclerView.state.structureChanged = true;
            }
        }
        ArrayList<ItemHolder> cachedViews = recyclerView.recycler.cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemHolder holder = cachedViews.get(i);
            if (holder != null && holder.position >= positionStart) {
                holder.offsetPosition(itemCount, true);
            }
        }
        recyclerView.requestLayout();
        recyclerView.itemsAddedOrRemoved = true;
    }

    /**
     * Moves one item: the holder at from shifts by to - from, and the holders between the two ends
     * shift one step to fill the gap. Moving 2 to 5 turns 2 into 5 and turns 3, 4 and 5 into 2, 3
     * and 4. Moving 5 to 2 turns 5 into 2 and turns 2, 3 and 4 into 3, 4 and 5.
     */
    public void offsetPositionsForMove(int from, int to) {
        RecyclerView recyclerView = (RecyclerView) this.delegate;
        int childCount = recyclerView.childTracker.getRawChildCount();
        // Starts at -1 and becomes 1 only for a backward move, matching inBetweenOffset for the
        // cached holders.
        int cachedOffset = -1;
        int start;
        int end;
        int inBetweenOffset;
        if (from < to) {
            start = from;
            end = to;
            inBetweenOffset = -1;
        } else {
            end = from;
            start = to;
            inBetweenOffset = 1;
        }
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.getChildViewHolderInt(recyclerView.childTracker.getRawChildAt(i));
            if (holder != null) {
                int holderPosition = holder.position;
                if (holderPosition >= start && holderPosition <= end) {
                    if (holderPosition == from) {
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(inBetweenOffset, false);
                    }
                    recyclerView.state.structureChanged = true;
                }
            }
        }
        // Cached holders get the same shifts as attached ones but do not set structureChanged.
        ArrayList<ItemHolder> cachedViews = recyclerView.recycler.cachedViews;
        int cachedStart;
        int cachedEnd;
        if (from < to) {
            cachedStart = from;
            cachedEnd = to;
        } else {
            cachedEnd = from;
            cachedStart = to;
            cachedOffset = 1;
        }
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemHolder holder = cachedViews.get(i);
            if (holder != null) {
                int holderPosition = holder.position;
                if (holderPosition >= cachedStart && holderPosition <= cachedEnd) {
                    if (holderPosition == from) {
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(cachedOffset, false);
                    }
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.itemsAddedOrRemoved = true;
    }

    public File getCacheDir() {
        NetworkCacheProvider provider = (NetworkCacheProvider) this.delegate;
        // If a plain file already has the directory's name, it is deleted first so the directory
        // can be created in its place.
        File file = new File(provider.context.getCacheDir(), "lottie_network_cache");
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Copies the stream in 1024-byte chunks into the temp-named file under getCacheDir, replacing
     * any earlier temp file with that name, and returns that file. The input stream is closed in
     * the outer finally block even if opening the output fails, so callers must read from the
     * returned file and not from the stream.
     */
    public File writeCacheFile(String url, InputStream stream, CacheFileType fileType) throws IOException {
        String fileName = buildCacheFileName(url, fileType, true);
        File file = new File(getCacheDir(), fileName);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            stream.close();
        }
        return file;
    }
}
