/*
 * Application subclass with no overrides, so default Application behavior applies.
 */
package com.dalvevan.karoo;

import android.app.Application;

public class MyApplication extends Application {
}
