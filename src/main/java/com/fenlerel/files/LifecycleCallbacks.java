/*
 * Empty class; MDApp stores a new instance in DebugConfig.lifecycleCallbacks.
 */
package com.fenlerel.files;

public final class LifecycleCallbacks {
}
