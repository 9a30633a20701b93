/*
 * Replaces Firebase's startup content provider so Firebase can be initialized from the app's own
 * configuration values. A complete set of values from the FeatureFlags getters is turned into
 * FirebaseOptions and registered as a named FirebaseApp. A complete set of string flags is handled
 * the same way. The superclass's default initialization runs only when the string-flag set is
 * incomplete, and BaseApplication is initialized from the provider's context after the Firebase
 * step.
 */
package com.fenlerel.connect.client.push;


import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import com.fenlerel.android.BaseApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.provider.FirebaseInitProvider;

import app.connect.login.FeatureFlags;

public class MSFirebaseInitProvider extends FirebaseInitProvider
{
    @Override
    public boolean onCreate()
    {
        Context context = getContext();

        String applicationId = FeatureFlags.getFirebaseApplicationId(context);
        String apiKey = FeatureFlags.getFirebaseApiKey(context);
        String projectId = FeatureFlags.getFirebaseProjectId();

        // All three values are needed; a partial set is skipped.
        if(applicationId != null && apiKey != null && projectId != null)
        {
            initFirebase(applicationId, apiKey, projectId);
        }

        // An alternate configuration, if present, is initialized as well;
        // otherwise the default provider initialization runs.
        String fallbackApplicationId = FeatureFlags.getString("firebase.applicationid", null);
        String fallbackApiKey = FeatureFlags.getString("firebase.apikey", null);
        String fallbackProjectId = FeatureFlags.getString("firebase.projectid", null);

        if(fallbackApplicationId != null && fallbackApiKey != null && fallbackProjectId != null)
        {
            initFirebase(fallbackApplicationId, fallbackApiKey, fallbackProjectId);
        }
        else
            super.onCreate();

        BaseApplication.initFromContext(getContext());

        return false;
    }

    @NonNull
    public FirebaseApp initFirebase(@NonNull String applicationId, @NonNull String apiKey, @NonNull String projectId)
    {

        Context context = getContext();
        // checkNotEmpty throws IllegalArgumentException with the given message for null or empty
        // input. The project id gets no such check.
        applicationId = Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.");

        apiKey = Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(applicationId)
                .setApiKey(apiKey)
                .setProjectId(projectId)
                .build();

        // The app is registered under the name "msc" rather than as the default app, so
        // FirebaseApp.getInstance() without a name does not return it.
        return FirebaseApp.initializeApp(context, options, "msc");
    }
}
