/*
 * Application subclass that adds no behaviour of its own.
 */
package com.talterio.encore.Misc;

import android.app.Application;

public class MainApplication extends Application {
}
