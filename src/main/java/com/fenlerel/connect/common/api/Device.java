/*
 * Declares two calls under the "client" path, each tagged with a command name and one named
 * non-null argument, returning Void, which can only be null.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

@Path("client")
public interface Device {

    @Command("user-is-ok")
    @Nullable Void identityValidated(@Param("token-and-profile") @NonNull ApiToken token);

    /**
     * Takes the token as a plain String, while identityValidated receives a whole ApiToken.
     */
    @Command("token-invalidated")
    @Nullable Void tokenInvalidated(@Param("token") @NonNull String token);

}
