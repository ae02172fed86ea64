/*
 * Base class for plugins: subclasses implement init and destory, and plugName returns the
 * subclass's simple class name.
 */
package com.teltetro.localplugin;

import android.content.Context;

public abstract class BasePlug {

    abstract void init(Context context);

    abstract void destory();

    public String plugName() {
        return getClass().getSimpleName();
    }
}
