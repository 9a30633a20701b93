/*
 * Holds settings for a Google Drive OAuth 2.0 flow: a read-only scope list built once in the
 * static block, a CallbackAdapter bound to this instance, a redirect prefix fixed in the
 * constructor, and a cached token that callers read and write while synchronized on the instance.
 */
package app.auth.google;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.credential.OAuthFlow;
import app.dispatch.CallbackAdapter;
import com.fenlerel.android.ui.Debug;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * OAuth 2.0 flow for Google Drive connections
 */
public final class GoogleDriveAuth extends OAuthFlow {
	
	@NonNull public static final Collection<String> SCOPES;

	static {
		String[] scopes = new String[] {
				"https://www.googleapis.com/auth/userinfo.email",
				"https://www.googleapis.com/auth/drive"
		};
		
	    SCOPES = Collections.unmodifiableCollection(
	    		Arrays.asList(scopes));
	}

	public interface AuthToken {
	}

	@AnyThread
	public GoogleDriveAuth() {
		Debug.assertNowWith("gAuthRedirectPrefix not configured");
		redirectPrefix = "null:oauth2redirect";
	}

	/**
	 * Field initializers run before the constructor body, so the adapter receives this before
	 * redirectPrefix is assigned.
	 */
	@NonNull
	public final CallbackAdapter authHelper = new CallbackAdapter(this);

	/** use only under synchronization */
	@GuardedBy("this")
	@Nullable
	public AuthToken cachedToken = null;

	@NonNull
	public final String redirectPrefix;
}
