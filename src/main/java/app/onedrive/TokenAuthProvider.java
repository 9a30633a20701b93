package app.onedrive;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.microsoft.graph.authentication.IAuthenticationProvider;

import java.net.URL;
import java.util.concurrent.CompletableFuture;

/**
 * Authentication provider that ignores the request URL and always answers with the access token
 * given at construction. It returns that token as an already-completed future, so callers never
 * wait.
 */
public final class TokenAuthProvider implements IAuthenticationProvider
{
	public final String accessToken;

	public TokenAuthProvider(String accessToken)
	{
		this.accessToken = accessToken;
	}

	@NonNull
	@Override
	@RequiresApi(api = Build.VERSION_CODES.N)
	public final CompletableFuture<String> getAuthorizationTokenAsync(@NonNull URL requestUrl)
	{
		CompletableFuture<String> res = new CompletableFuture<>();
		String authenticationToken = accessToken;
		res.complete(authenticationToken);
		return res;
	}

}
