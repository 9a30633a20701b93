/*
 * Maps the target names "facebook" and "instagram" to enum constants and back: toString returns
 * the stored name, and fromString walks every constant and compares its name with the input,
 * returning FACEBOOK when nothing matches, so null or unknown input never yields null.
 */
package com.facebook.login;

import checks.Preconditions2;
import kotlin.jvm.internal.DefaultConstructorMarker;
public enum LoginTargetApp {
    FACEBOOK("facebook"),    // The default value
    INSTAGRAM("instagram");

    public static final Companion Companion = new Companion(null);
    private final String targetApp;

    private LoginTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    @Override
    public String toString() {
        return targetApp;
    }

    public static final  LoginTargetApp fromString(String targetApp) {
        return Companion.fromString(targetApp);
    }

    public static final class Companion {
        private Companion() {
        }

        public final LoginTargetApp fromString(String str) {
            for (LoginTargetApp loginTargetApp : LoginTargetApp.values()) {
                if (Preconditions2.areEqual(loginTargetApp.toString(), str)) {
                    return loginTargetApp;
                }
            }
            return LoginTargetApp.FACEBOOK;
        }

        /**
         * Ignores the Kotlin marker and delegates to the private constructor; the static Companion
         * field is built through this overload with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
