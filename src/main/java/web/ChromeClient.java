/*
 * Passes each WebView load-progress update, from 0 to 100, to the main activity's progress bar.
 */
package web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvevan.karoo.ui.activities.MainActivity;

// Puts the page's load progress on the progress bar.
public class ChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only sets the value; PageClient decides when the bar is shown or hidden.
        activity.progressBar.setProgress(newProgress);
    }
}
