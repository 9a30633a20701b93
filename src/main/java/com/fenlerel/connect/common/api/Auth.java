/*
 * Declares the account commands under the "auth" path of the connect server's /api resource. Each
 * @Command names the remote command, and each @Param names the argument it is sent as. All eight
 * commands use anonymous authorisation. The four that sign an account in return a non-null
 * ApiToken, and the others are typed Void and marked nullable.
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

/**
 * Sign-in and sign-up with an email (or phone number) and a password, with their verification
 * and password-reset steps. The commands that sign in return the account's new ApiToken.
 */
@Path("auth")
@Server(value = Server.Type.connect, resource = "/api")
public interface Auth {

    /**
     * A phone number goes in the same "email" parameter; there is no separate phone argument.
     */
    @Command("sign-in")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Signs in with an email or phone number and a password")
    @NonNull
    ApiToken signIn(@Param("email") @NonNull String email, @Param("password") @NonNull String password);

    /**
     * name is the only optional argument, so an account can be created without a name.
     */
    @Command("register-with-name")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Creates an account for an email or phone number, with a password and the user's name, and signs it in")
    @NonNull
    ApiToken registerWithName(@Param("email") @NonNull String email, @Param("password") @NonNull String password,
                              @Param("name") @Nullable String name);

    @Command("resend-validation")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Sends the validation email (or SMS) of an account again")
    @Nullable
    Void resendValidation(@Param("email") @NonNull String email);

    /**
     * Takes the reset token in place of the email that resend-validation takes.
     */
    @Command("resend-validation-after-reset")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Sends the validation again, for an account identified by the token of a password reset")
    @Nullable
    Void resendValidationAfterReset(@Param("token") @NonNull String token);

    /**
     * Only code is required; number may be null.
     */
    @Command("verify-phone-number")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Verifies a phone number with the code sent to it by SMS, and signs the account in")
    @NonNull
    ApiToken verifyPhoneNumber(@Param("code") @NonNull String code, @Param("number") @Nullable String number);

    /**
     * Carries the same single "email" argument as reset-password, but names a different command.
     */
    @Command("reset-password-request")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Sends a password-reset message to the email or phone number of an account")
    @Nullable
    Void resetPasswordRequest(@Param("email") @NonNull String email);

    @Command("reset-password")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Sends a new password to the email of an account")
    @Nullable
    Void resetPassword(@Param("email") @NonNull String email);

    /**
     * This is the only command whose number goes in a parameter named "phone". All three arguments
     * are required.
     */
    @Command("reset-password-attempt")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Sets a new password with the code sent by SMS to the account's phone number, and signs the account in")
    @NonNull
    ApiToken resetPasswordAttempt(@Param("phone") @NonNull String phone, @Param("code") @NonNull String code,
                                  @Param("password") @NonNull String password);
}
