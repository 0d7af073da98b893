// Stand-in for the R8-renamed provider of Lottie's network cache directory: it holds the application context.
package androidx.emoji2.text;

import android.content.Context;

public final class n_2 {
    public final Context a;

    public n_2(Context context) {
        this.a = context.getApplicationContext();
    }
}
