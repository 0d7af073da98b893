/*
 * Checks how ResourceDispatcher and TaskDispatcher, each wrapping a target object and mostly built
 * with an int, pass calls on to RecyclerView internals, menus, popups, CoordinatorLayout, content
 * providers, broadcasts, preferences, factories, futures and fragments. Each test builds its own
 * target, wraps it and asserts either on the target's state or on calls, the list that recorder
 * proxies and overridden callbacks append to. Work posted to the main looper runs only when a test
 * idles or advances the shadow looper.
 */
package app.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.appcompat.view.menu.MenuPresenter;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;

import app.DelegateImpl;

import core.InsetsModel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Provider;

import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.SubMenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import storage.EventsDbHelper;

import support.AdapterOp;
import support.ChildTracker;
import support.ItemHolder;
import support.ItemLayout;
import support.ItemLayoutParams;

import futures.PendingFuture;

@RunWith(RobolectricTestRunner.class)
public class LibraryGlueTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared log for recorder proxies and overridden callbacks; JUnit makes a new instance for
     * each test, so it starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    // An implementation of any interface that records each call as "method:arg0" and returns false or null.
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for parameterless methods, which are logged by name alone; otherwise
            // only the first argument is kept.
            calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
            // A boolean method must get a non-null Boolean back or unboxing fails, so it answers
            // false; all other methods get null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /**
     * Adds a view as a real child whose layout params point back to its holder, so code can reach
     * the holder from the view; insetsDirty starts false so a later change to it shows.
     */
    private ItemHolder attach(RecyclerView recyclerView, int position) {
        View view = new View(context);
        ItemHolder holder = new ItemHolder(view);
        holder.position = position;
        ItemLayoutParams params = new ItemLayoutParams(10, 10);
        params.holder = holder;
        params.insetsDirty = false;
        recyclerView.addView(view, params);
        return holder;
    }

    /**
     * Puts a holder only in the recycler's cache, not among the children, so cached and attached
     * handling can be told apart.
     */
    private ItemHolder cache(RecyclerView recyclerView, int position) {
        ItemHolder holder = new ItemHolder(new View(context));
        holder.position = position;
        recyclerView.recycler.cachedViews.add(holder);
        return holder;
    }

    @Test
    public void adapterUpdatesReachTheLayoutManagerByCommand() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.layout = new ItemLayout(recyclerView) {
            @Override public void onItemsAdded(int start, int count) { calls.add("added " + start + "+" + count); }
            @Override public void onItemsRemoved(int start, int count) { calls.add("removed " + start + "+" + count); }
            @Override public void onItemsUpdated(int start, int count) { calls.add("updated " + start + "+" + count); }
            @Override public void onItemsMoved(int from, int to) { calls.add("moved " + from + ">" + to); }
        };
        ResourceDispatcher dispatcher = new ResourceDispatcher(0, recyclerView);

        // Commands 1, 2, 4 and 8 reach add, remove, update and move in that order; 16 reaches
        // none, so five commands give four entries. A move reads the op's 3 and 2 as from and to.
        for (int cmd : new int[]{1, 2, 4, 8, 16}) {
            dispatcher.dispatchUpdate(new AdapterOp(cmd, 3, 2));
        }

        assertEquals(List.of("added 3+2", "removed 3+2", "updated 3+2", "moved 3>2"), calls);
    }

    @Test
    public void insertsAndMovesShiftAttachedAndCachedPositions() {
        RecyclerView recyclerView = new RecyclerView(context);
        ItemHolder first = attach(recyclerView, 0);
        ItemHolder second = attach(recyclerView, 1);
        ItemHolder cached = cache(recyclerView, 2);
        ResourceDispatcher dispatcher = new ResourceDispatcher(0, recyclerView);

        // Inserting 2 items at position 1 shifts every holder at 1 or above by 2, attached or
        // cached: 0 stays, 1 becomes 3, 2 becomes 4. It also flags the structure as changed.
        dispatcher.offsetPositionsForAdd(1, 2);
        assertEquals(List.of(0, 3, 4), List.of(first.position, second.position, cached.position));
        assertTrue(recyclerView.state.structureChanged && recyclerView.itemsAddedOrRemoved);

        // Moving 3 to 0 puts second on 0 and shifts positions 0 to 2 up by one, so first goes to
        // 1; cached at 4 is outside the range.
        dispatcher.offsetPositionsForMove(3, 0);
        assertEquals(List.of(1, 0, 4), List.of(first.position, second.position, cached.position));
        // Moving 0 to 4 puts second on 4 and shifts positions 1 to 4 down by one: first returns to
        // 0 and cached drops from 4 to 3.
        dispatcher.offsetPositionsForMove(0, 4);
        assertEquals(List.of(0, 4, 3), List.of(first.position, second.position, cached.position));
    }

    @Test
    public void changedItemsAreMarkedAndTheirCachedHoldersRecycled() {
        RecyclerView recyclerView = new RecyclerView(context);
        ItemHolder outside = attach(recyclerView, 0);
        ItemHolder inside = attach(recyclerView, 1);
        cache(recyclerView, 2);
        ItemHolder cachedOutside = cache(recyclerView, 3);

        // Start 1 with count 2 covers positions 1 and 2: the attached holder at 1 gets dirty
        // insets, the cached holder at 2 leaves the cache, and the holders at 0 and 3 are
        // untouched.
        new ResourceDispatcher(0, recyclerView).markItemsChanged(1, 2);

        assertFalse(((ItemLayoutParams) outside.itemView.getLayoutParams()).insetsDirty);
        assertTrue(((ItemLayoutParams) inside.itemView.getLayoutParams()).insetsDirty);
        assertEquals(List.of(cachedOutside), recyclerView.recycler.cachedViews);
        assertTrue(recyclerView.itemsChanged);
    }

    @Test
    public void findViewHolderForPositionPrefersAVisibleHolder() {
        RecyclerView recyclerView = new RecyclerView(context);
        ItemHolder hidden = attach(recyclerView, 2);
        ItemHolder shown = attach(recyclerView, 2);
        ItemHolder onlyHidden = attach(recyclerView, 5);
        // Position 2 has one hidden and one visible holder; position 5 has only a hidden one.
        recyclerView.childTracker.hiddenViews.add(hidden.itemView);
        recyclerView.childTracker.hiddenViews.add(onlyHidden.itemView);
        ResourceDispatcher dispatcher = new ResourceDispatcher(0, recyclerView);

        // A visible holder wins over a hidden one at the same position; a position held only by
        // hidden views, or by none, gives null.
        assertSame(shown, dispatcher.findViewHolderForPosition(2));
        assertNull(dispatcher.findViewHolderForPosition(5));
        assertNull(dispatcher.findViewHolderForPosition(7));
    }

    @Test
    public void boundsCountPaddingDecorInsetsAndMargins() {
        RecyclerView host = new RecyclerView(context);
        host.setPadding(5, 0, 7, 0);
        ItemLayout layout = new ItemLayout(host);
        layout.width = 100;
        View child = attach(host, 0).itemView;
        ItemLayoutParams params = (ItemLayoutParams) child.getLayoutParams();
        params.decorInsets.set(3, 0, 4, 0);
        params.leftMargin = 2;
        params.rightMargin = 1;
        child.layout(20, 0, 50, 10);
        ResourceDispatcher bounds = new ResourceDispatcher(0, layout);

        // Start is the left padding, 5; end is width minus right padding, 100 - 7 = 93. A child
        // starts at left minus decor minus margin, 20 - 3 - 2 = 15, and ends at right plus decor
        // plus margin, 50 + 4 + 1 = 55.
        assertEquals(5, bounds.getParentStart());
        assertEquals(93, bounds.getParentEnd());
        assertEquals(15, bounds.getChildStart(child));
        assertEquals(55, bounds.getChildEnd(child));
        assertSame(child, bounds.getChildAt(0));
    }

    @Test
    public void delegateMenuCallbacksTellTheWindow() {
        Window window = Robolectric.buildActivity(Activity.class).create().get().getWindow();
        // With the recorder as the window callback, whatever the dispatcher tells the window lands
        // in calls.
        window.setCallback(recorder(Window.Callback.class));
        TaskDispatcher callback = new TaskDispatcher(5, new DelegateImpl(window));
        MenuModel menu = new MenuModel(context);

        // Opening answers true and reports the menu opened; closing reports the panel closed, both
        // with the argument 108.
        assertTrue(callback.onOpenSubMenu(menu));
        callback.onCloseMenu(menu, true);

        assertEquals(List.of("onMenuOpened:108", "onPanelClosed:108"), calls);
    }

    @Test
    public void presenterMenuCallbacksCloseTheRootAndForwardSubmenus() {
        MenuModel root = new MenuModel(context);
        root.addMenuPresenter(recorder(MenuPresenter.class));
        SubMenuModel child = new SubMenuModel(new SubMenuModel(root, root.add("more")), root.add("deeper"));
        widget.OverflowPresenter presenter = new widget.OverflowPresenter();
        presenter.menu = root;
        TaskDispatcher callback = new TaskDispatcher(0, presenter);

        // With no presenter callback set, opening a submenu is not handled.
        assertFalse(callback.onOpenSubMenu(child));
        presenter.callback = recorder(MenuCallback.class);
        calls.clear();
        // Opening the root itself answers false and records nothing; opening child forwards it to
        // the callback.
        assertFalse(callback.onOpenSubMenu(root));
        callback.onOpenSubMenu(child);
        // Closing a submenu records a close of root before the close of child.
        callback.onCloseMenu(child, true);

        assertEquals(List.of("onOpenSubMenu:" + child, "onCloseMenu:" + root, "onCloseMenu:" + child), calls);
    }

    @Test
    public void hoverSchedulesTheShownMenusActionAfter200MillisAndExitCancelsIt() {
        CascadingPopup popup = new CascadingPopup();
        MenuModel outer = new MenuModel(context);
        MenuModel inner = new MenuModel(context);
        popup.shownMenus.add(new MenuEntry(outer));
        popup.shownMenus.add(new MenuEntry(inner));
        // Hover enter posts a message on the popup's handler with the matching shown menu as its
        // token.
        ResourceDispatcher hover = new ResourceDispatcher(0, popup);
        MenuItemModel item = new MenuItemModel(outer.add("item"));

        hover.onHoverEnter(new MenuModel(context), item);
        // A menu that is not among the shown menus schedules nothing.
        assertFalse(popup.handler.hasMessages(0, outer));
        hover.onHoverEnter(outer, item);
        // The message is pending at 199 ms and gone at 200 ms, so the delay is exactly 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(popup.handler.hasMessages(0, outer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(popup.handler.hasMessages(0, outer));

        hover.onHoverEnter(inner, item);
        // Exiting the inner menu removes its pending message before it runs.
        hover.onHoverExit(inner, null);
        assertFalse(popup.handler.hasMessages(0, inner));
    }

    @Test
    public void insetsAreKeptOnTheCoordinatorLayout() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        TaskDispatcher listener = new TaskDispatcher(0, layout);
        InsetsModel top = new InsetsModel(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
        InsetsModel none = new InsetsModel(new WindowInsets.Builder().build());

        // The listener returns the insets it got and stores them; a 24 pixel top turns on the
        // status bar background and drawing.
        assertSame(top, listener.onApplyInsets(layout, top));
        assertSame(top, layout.lastInsets);
        assertTrue(layout.drawStatusBarBackground);
        assertFalse(layout.willNotDraw());

        // Empty insets are stored too and switch both off again.
        listener.onApplyInsets(layout, none);
        assertSame(none, layout.lastInsets);
        assertFalse(layout.drawStatusBarBackground);
        assertTrue(layout.willNotDraw());
    }

    /**
     * Echoes the selection and the first selection argument back as one row, so a test sees
     * exactly how a query was phrased.
     */
    public static final class FontsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{selection + " " + args[0]});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fontQueriesGoToTheProviderAsQueryArguments() {
        Robolectric.setupContentProvider(FontsProvider.class, "fonts.test");
        Uri uri = Uri.parse("content://fonts.test/fonts");
        String[] projection = {"result"};

        ResourceDispatcher resources = new ResourceDispatcher(context, uri);
        TaskDispatcher tasks = new TaskDispatcher(context, uri);
        try (Cursor first = resources.query(uri, projection, new String[]{"name=Roboto"});
             Cursor second = tasks.query(uri, projection, new String[]{"name=Lato"})) {
            first.moveToFirst();
            second.moveToFirst();
            // The selection is the fixed text 'query = ?' and the caller's string travels as its
            // argument.
            assertEquals("query = ? name=Roboto", first.getString(0));
            assertEquals("query = ? name=Lato", second.getString(0));
        }
        resources.close();
        tasks.close();

        // With no provider for the dispatcher's authority the query gives null rather than
        // throwing.
        ResourceDispatcher unknown = new ResourceDispatcher(context, Uri.parse("content://missing.test/fonts"));
        assertNull(unknown.query(uri, projection, new String[]{"x"}));
        unknown.close();
    }

    @Test
    public void profileInstallResultsBecomeTheBroadcastResultCode() {
        List<Integer> codes = new ArrayList<>();
        BroadcastReceiver resultReader = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { codes.add(getResultCode()); }
        };
        for (int code : new int[]{1, 7}) {
            ProfileInstallReceiver receiver = new ProfileInstallReceiver() {
                @Override public void onReceive(Context c, Intent intent) {
                    // onResult sets the broadcast result code and logs under the ProfileInstaller
                    // tag.
                    new TaskDispatcher(0, this).onResult(code, new java.io.IOException("disk"));
                }
            };
            context.registerReceiver(receiver, new IntentFilter("install" + code), Context.RECEIVER_EXPORTED);
            // Only an ordered broadcast carries a result code on to the final receiver; idling the
            // looper then delivers to both receivers.
            context.sendOrderedBroadcast(new Intent("install" + code), null, resultReader, null, 0, null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(1, 7), codes);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        // The two codes give the two asserted messages in order, the second at error level.
        assertEquals(List.of("RESULT_INSTALL_SUCCESS", "RESULT_IO_EXCEPTION"), List.of(logs.get(0).msg, logs.get(1).msg));
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void restoredMessagingStateIsClearedOnlyWhenTheNoBackupMarkerIsNew() {
        android.content.SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
        preferences.edit().putString("token", "restored").commit();

        // Without the marker file, construction clears the preferences and creates the marker;
        // once the marker exists, construction leaves them alone.
        new ResourceDispatcher(context);
        assertTrue(preferences.getAll().isEmpty());
        assertTrue(new File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup").exists());

        preferences.edit().putString("token", "current").commit();
        new ResourceDispatcher(context);
        assertEquals("current", preferences.getString("token", null));
    }

    @Test
    public void factoriesBuildTheEventsDatabaseAndTheCreationContext() {
        Provider<Context> contextProvider = () -> context;
        // With 0, get() builds the events database helper from the provided context.
        EventsDbHelper helper = (EventsDbHelper) new ResourceDispatcher(0, contextProvider).get();
        ContentValues event = new ContentValues();
        event.put("backend_name", "cct");
        // The events table accepts a row with only backend_name, and the first row gets id 1.
        assertEquals(1, helper.getWritableDatabase().insert("events", null, event));
        assertEquals("com.google.android.datatransport.events", helper.getDatabaseName());

        // With 7 and a context-holding dispatcher, get() builds a ChildTracker with that same
        // context and kind 5.
        ChildTracker creation = (ChildTracker) new ResourceDispatcher(7, new TaskDispatcher(0, context)).get();
        assertSame(context, creation.context);
        assertEquals(5, creation.kind);
    }

    @Test
    public void setFailureCompletesThePendingFutureOnce() throws InterruptedException {
        PendingFuture<String> future = new PendingFuture<>();
        IllegalStateException first = new IllegalStateException("first");

        // Only the first failure set on the future is kept.
        new TaskDispatcher(0, future).setFailure(first);
        new TaskDispatcher(0, future).setFailure(new IllegalStateException("second"));

        try {
            future.get();
            throw new AssertionError("the future did not fail");
        } catch (ExecutionException e) {
            assertSame(first, e.getCause());
        }
    }

    @Test
    public void pendingFragmentTransactionsAreExecuted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commit() only schedules the transaction and the looper is never idled here, so the
        // fragment is added only if the flush runs it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pending").commit();

        new TaskDispatcher(0, activity).flushPendingTransactions();

        assertTrue(fragment.isAdded());
    }
}
