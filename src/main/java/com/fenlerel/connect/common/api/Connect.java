/*
 * Declares the anonymous sign-in commands of the connect server, each of which exchanges a
 * credential from an outside provider for an ApiToken. The Command annotation gives each method's
 * wire name, and every Param gives each argument's wire name. Two methods share the Java name
 * connectByXchangeCode, so only their command strings tell them apart. The last command only asks
 * whether sign-in is offered and returns no token.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.Map;

/**
 * Sign-in through another identity provider (network: 2 Facebook, 3 Google, 5 Apple, 6 Huawei):
 * the provider's one-time code, access token or id token is exchanged for the account's
 * ApiToken.
 */
@Path("connect")
@Server(value = Server.Type.connect, resource = "/api")
public interface Connect {

    /**
     * network is the provider's numeric code and code is required. The result is marked NonNull,
     * so callers get a token rather than null.
     */
    @Command("connect-by-xchange-code")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with a provider's server auth code")
    @NonNull
    ApiToken connectByXchangeCode(@Param("network") long network, @Param("code") @NonNull String code);

    /**
     * Same Java name as the method above but a different command string, so renaming either
     * command splits them on the wire. params may be null or may carry extra provider fields.
     */
    @Command("connect-by-xchange-code-params")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with a provider's server auth code and extra provider data (e.g. the user's name)")
    @NonNull
    ApiToken connectByXchangeCode(@Param("network") long network, @Param("code") @NonNull String code,
                                  @Param("params") @Nullable Map<String, String> params);

    /**
     * Takes a code from a web sign-in flow, which is sent as its own command rather than as
     * connect-by-xchange-code.
     */
    @Command("connect-by-web-xchange-code")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with an auth code from a provider's web sign-in")
    @NonNull
    ApiToken connectByWebXchangeCode(@Param("network") long network, @Param("code") @NonNull String code);

    /**
     * Sends the provider's access token under the wire name "token".
     */
    @Command("connect-by-token")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with a provider's access token")
    @NonNull
    ApiToken connectByToken(@Param("network") long network, @Param("token") @NonNull String token);

    /**
     * The id token goes out under the wire name "ticket", so changing the Param value changes the
     * request while renaming the Java argument does not.
     */
    @Command("connect-by-id")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with a provider's id token")
    @NonNull
    ApiToken connectById(@Param("network") long network, @Param("ticket") @NonNull String ticket);

    /**
     * params may be null. The boxed Boolean is marked NonNull, so callers can unbox it without a
     * null check.
     */
    @Command("check-connect-enabled")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Whether sign-in is offered to this application and country")
    @NonNull
    Boolean checkConnectEnabled(@Param("params") @Nullable Map<String, String> params);
}
