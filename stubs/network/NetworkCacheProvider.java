// Stand-in for the provider of Lottie's network cache directory as R8 left it: it holds the application context.
package network;

import android.content.Context;

public final class NetworkCacheProvider {
    public final Context context;

    public NetworkCacheProvider(Context context) {
        this.context = context.getApplicationContext();
    }
}
