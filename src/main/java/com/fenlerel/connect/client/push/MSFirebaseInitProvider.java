package com.fenlerel.connect.client.push;

import a7.a_2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import com.fenlerel.android.BaseApplication;

import k5.d_2;
import k5.f_2;

import core.FeatureFlags;

/**
 * Sets up Firebase from feature-flag values, then initializes the application from this provider's
 * context.
 */
public class MSFirebaseInitProvider extends a_2
{
    @Override
    public boolean onCreate()
    {
        Context context = getContext();

        d_2.h(context);

        String applicationId = FeatureFlags.getFirebaseApplicationId(context);
        String apiKey = FeatureFlags.getFirebaseApiKey(context);
        String projectId = FeatureFlags.getFirebaseProjectId();

        // The primary setup runs only when all three values are non-null; if any is missing it is
        // skipped silently.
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

        // Runs after every Firebase setup path, including super.onCreate().
        BaseApplication.initFromContext(getContext());

        return false;
    }

    @NonNull
    public d_2 initFirebase(@NonNull String applicationId, @NonNull String apiKey, @NonNull String projectId)
    {

        Context context = getContext();
        applicationId = Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.");

        apiKey = Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");

        f_2 options = new f_2(applicationId, apiKey, null, null, null,
                null, projectId);

        return d_2.i(context, options, "msc");
    }
}
