/*
 * Dispatches several unrelated roles through one class, where type picks the role and delegate
 * holds its object. The roles include menu callbacks backed by a DelegateImpl (type 5) or an
 * OverflowPresenter, and a content provider query and close. They also include insets handling for
 * a CoordinatorLayout, logging of profile installer results, and completing a PendingFuture with a
 * failure. The Lottie loader role uses a ResourceDispatcher to parse JSON or ZIP responses and
 * promote their temp cache file once parsing succeeds. Methods cast delegate to their role's type,
 * so each instance suits only its own role.
 */
package app.lottie;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import app.DelegateImpl;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.network.LottieNetworkFetcher;

import concurrent.FailureValue;
import concurrent.FutureBase;

import coordinator.ChildParams;

import core.InsetsImpl;
import core.InsetsListener;
import core.InsetsModel;

import factory.Factory;

import fontprovider.ExecutorHelper;
import fontprovider.QueryWrapper;

import futures.PendingFuture;

import logging.Logger;

import menu.MenuCallback;
import menu.MenuModel;
import menu.SubMenuModel;

import profile.DiagnosticsCallback;

import supply.ValueSource;

import support.EditTextWrapper;

import widget.CloseCallback;
import widget.OverflowPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipInputStream;

public final class TaskDispatcher implements MenuCallback, Factory, QueryWrapper, CloseCallback, DiagnosticsCallback, InsetsListener, ValueSource {
    // Selects the role of this instance; delegate holds the object that role works on.
    public final int type;
    /**
     * Not final, and the no-argument type 13 constructor leaves it null.
     */
    public Object delegate;

    public TaskDispatcher() {
        this.type = 13;
    }

    public TaskDispatcher(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Type 7: delegate is null when no provider matches the URI, which query and close both check.
     */
    public TaskDispatcher(Context context, Uri uri) {
        this.type = 7;
        this.delegate = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Type 0, the loader role: loadComposition uses this ResourceDispatcher for cache files, and
     * the second argument is not stored.
     */
    public TaskDispatcher(ResourceDispatcher dispatcher, LottieNetworkFetcher options) {
        this.type = 0;
        this.delegate = dispatcher;
    }

    public TaskDispatcher(EditText editText) {
        this.type = 15;
        this.delegate = new EditTextWrapper(editText);
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean toggle) {
        switch (this.type) {
            case 5:
                ((DelegateImpl) this.delegate).closeMenu(menu);
                return;
            default:
                if (menu instanceof SubMenuModel) {
                    ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
                }
                MenuCallback callback = ((OverflowPresenter) this.delegate).callback;
                if (callback != null) {
                    callback.onCloseMenu(menu, toggle);
                    return;
                }
                return;
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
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

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        // Type 5 tells the window callback, if there is one, that the support action bar menu
        // opened, and returns true either way. Other types return false for the presenter's own
        // menu. Any other menu must be a SubMenuModel with a non-null item, and the presenter's
        // callback decides, with false when no callback is set.
        switch (this.type) {
            case 5:
                Window.Callback callback = ((DelegateImpl) this.delegate).window.getCallback();
                if (callback != null) {
                    callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                    return true;
                }
                return true;
            default:
                OverflowPresenter presenter = (OverflowPresenter) this.delegate;
                if (menu != presenter.menu) {
                    Objects.requireNonNull(((SubMenuModel) menu).item);
                    MenuCallback menuCallback = presenter.callback;
                    if (menuCallback != null) {
                        return menuCallback.onOpenSubMenu(menu);
                    }
                    return false;
                }
                return false;
        }
    }

    @Override
    public final void close() {
        try {
            // ContentProviderClient implements AutoCloseable from API 24 on, so close is used
            // there and release only on older versions. Any throwable is rethrown unchanged rather
            // than wrapped.
            ContentProviderClient contentProviderClient = (ContentProviderClient) this.delegate;
            if (contentProviderClient != null) {
                if (contentProviderClient instanceof AutoCloseable) {
                    ((AutoCloseable) contentProviderClient).close();
                    return;
                }
                if (contentProviderClient instanceof ExecutorService) {
                    ExecutorHelper.shutdown((ExecutorService) contentProviderClient);
                    return;
                }
                contentProviderClient.release();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and the throw statement only lets this line end the
            // block.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final InsetsModel onApplyInsets(View view, InsetsModel insets) {
        // Work happens only when the insets differ from the last ones stored. It stores them,
        // draws the status bar background only for a positive top inset, and requests a layout.
        // The insets are returned as given.
        InsetsImpl impl = insets.impl;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
        if (!Objects.equals(coordinatorLayout.lastInsets, insets)) {
            coordinatorLayout.lastInsets = insets;
            boolean hasTopInset = insets.getTopInset() > 0;
            coordinatorLayout.drawStatusBarBackground = hasTopInset;
            // A top inset of 24 keeps drawing on, while a zero top inset with no background lets
            // the view skip drawing.
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    if (childAt.getFitsSystemWindows() && ((ChildParams) childAt.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public final void onResult(int code, Object data) {
        // Maps the code to its constant name for the log line, and
        // RESULT_META_FILE_REQUIRED_BUT_NOT_FOUND and unknown codes log an empty name.
        String resultName;
        switch (code) {
            case ProfileInstaller.RESULT_INSTALL_SUCCESS:
                resultName = "RESULT_INSTALL_SUCCESS";
                break;
            case ProfileInstaller.RESULT_ALREADY_INSTALLED:
                resultName = "RESULT_ALREADY_INSTALLED";
                break;
            case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
                resultName = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case ProfileInstaller.RESULT_NOT_WRITABLE:
                resultName = "RESULT_NOT_WRITABLE";
                break;
            case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
                resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
                resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case ProfileInstaller.RESULT_IO_EXCEPTION:
                resultName = "RESULT_IO_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_PARSE_EXCEPTION:
                resultName = "RESULT_PARSE_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_META_FILE_REQUIRED_BUT_NOT_FOUND:
            default:
                resultName = "";
                break;
            case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
                resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
                resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // These three codes log at error level with data cast to Throwable, so data must then be a
        // Throwable or null. All other codes log at debug level, and every code is then set as the
        // receiver's result code.
        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || code == ProfileInstaller.RESULT_IO_EXCEPTION || code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", resultName, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", resultName);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(code);
    }

    /**
     * Returns the delegate itself, whatever role it serves.
     */
    @Override
    public final Object get() {
        return this.delegate;
    }

    // With a non-null last argument the response is written to a temp cache file, which is renamed after a successful parse.
    public final LottieResult<LottieComposition> loadComposition(Context context, String url, InputStream inputStream, String mimeType, String cacheKey) throws IOException {
        CacheFileType cacheFileType;
        LottieResult<LottieComposition> result;
        ResourceDispatcher dispatcher = (ResourceDispatcher) this.delegate;
        // A missing MIME type is treated as JSON unless the URL marks the response as a .lottie
        // file.
        if (mimeType == null) {
            mimeType = "application/json";
        }
        if (!mimeType.contains("application/zip") && !mimeType.contains("application/x-zip") && !mimeType.contains("application/x-zip-compressed") && !url.split("\\?")[0].endsWith(".lottie")) {
            Logger.debug();
            cacheFileType = CacheFileType.JSON;
            // With a cache key, the stream is first copied to the temp file, which also closes it,
            // and parsing reads the file. The url is passed as the factory's cache key. Without a
            // cache key, the response stream is parsed directly and null is passed as the key.
            if (cacheKey != null) {
                File file = dispatcher.writeCacheFile(url, inputStream, cacheFileType);
                FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
                result = LottieCompositionFactory.fromJsonInputStreamSync(fileInputStream, url);
            } else {
                result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null);
            }
        } else {
            Logger.debug();
            cacheFileType = CacheFileType.ZIP;
            if (cacheKey != null) {
                File file = dispatcher.writeCacheFile(url, inputStream, cacheFileType);
                FileInputStream fileInputStream = new FileInputStream(file);
                result = LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(fileInputStream), url);
            } else {
                result = LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(inputStream), null);
            }
        }
        // Only a parse that produced a composition promotes the file. The temp name is rebuilt
        // from the same url and type, and .temp is removed from the path, so
        // lottie_cache_x.temp.json becomes lottie_cache_x.json. After a failed parse the temp file
        // stays until the next write replaces it. A failed rename is only logged, and the result
        // is returned either way.
        if (cacheKey != null && result.getValue() != null) {
            String tempName = ResourceDispatcher.buildCacheFileName(url, cacheFileType, true);
            File tempFile = new File(dispatcher.getCacheDir(), tempName);
            String finalPath = tempFile.getAbsolutePath().replace(".temp", "");
            File finalFile = new File(finalPath);
            boolean renamed = tempFile.renameTo(finalFile);
            Logger.debug();
            if (!renamed) {
                Logger.warn("Unable to rename cache file " + tempFile.getAbsolutePath() + " to " + finalFile.getAbsolutePath() + ".");
            }
        }
        return result;
    }

    /**
     * FragmentManager requires this call on the main thread, and it runs the queued transactions
     * before returning.
     */
    public final void flushPendingTransactions() {
        ((FragmentActivity) this.delegate).getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The compare-and-set from null succeeds only while the future holds no value. Only the first
     * caller stores the failure and runs complete, and later calls do nothing.
     */
    public final void setFailure(Exception exception) {
        PendingFuture future = (PendingFuture) this.delegate;
        FailureValue failure = new FailureValue(exception);
        if (FutureBase.atomicHelper.casValue(future, null, failure)) {
            FutureBase.complete(future);
        }
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared or wrapped,
     * and the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
