/*
 * Tracks each WebView page load for the main activity. The start callback shows the progress bar
 * and loader animation and sets loadingFlag. The finish callback undoes each of these and also
 * stops the pull-to-refresh spinner.
 */
package web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevan.karoo.ui.activities.MainActivity;

// Shows the loaders while a page loads and hides them, with the refresh spinner, when it has loaded.
public class PageClient extends WebViewClient {
    private final MainActivity activity;

    public PageClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loaderAnimation.setVisibility(View.VISIBLE);
        activity.loaderAnimation.playAnimation();
        activity.loadingFlag = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        // Stops the animation before hiding it, so it does not keep running while invisible.
        activity.loaderAnimation.cancelAnimation();
        activity.loaderAnimation.setVisibility(View.GONE);
        activity.loadingFlag = false;
        // Cleared here rather than at start, so the spinner stays up until the refreshed page has
        // loaded.
        activity.refreshLayout.setRefreshing(false);
    }
}
