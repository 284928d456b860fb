/*
 * Empty Application subclass that adds no behaviour of its own.
 */
package com;

import android.app.Application;

public class MineApption extends Application {
}
