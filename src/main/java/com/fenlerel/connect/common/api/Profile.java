/*
 * Declares the remote command contract for account and profile operations, mounted under the
 * "profile" path on the connect server's "/api" resource. Each method is one command: @Command
 * gives its wire name, @Param names each argument, and @Authorisation and @SwaggerOp state the
 * caller kind and the Categories heading it is documented under. The commands cover token refresh
 * and sign-out, password and contact changes, device bookkeeping, exchange codes, review links,
 * marketing consent and account deletion. No user-authorised command takes an account argument,
 * since the token sent with the request identifies the account.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountBillingInfo;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.TrustpilotReviewInvitationLinkRequest;
import com.fenlerel.connect.common.beans.TrustpilotReviewInvitationLinkResponse;
import com.fenlerel.connect.common.beans.TrustpilotUserReviewRequest;
import com.fenlerel.connect.common.beans.TrustpilotUserReviewResponse;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Blockable;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.ResultBuilder;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Tag;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.Map;

/**
 * Every command name below is resolved relative to this "profile" path. Methods that set
 * generateSwagger = yes override the interface-level "no" in their own annotation; methods that
 * omit it take whatever default SwaggerOp defines.
 */
@Path("profile")
@Server(value = Server.Type.connect, resource = "/api")
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Profile {
	/**
	 * String constants rather than an enum, because annotation attributes such as
	 * SwaggerOp.category need compile-time constant values; each one groups related commands under
	 * a heading in the generated documentation.
	 */
	class Categories {
		public final static String Access = "Access";
		public final static String Info = "Info";
		public final static String Manage = "Manage";
		public final static String Validations = "Validations";
		public final static String Devices = "Devices";
		public final static String XchangeCodes = "XchangeCodes";
		public final static String Aux = "Aux";
	}

	/**
	 * Tri-state consent value, returned by getMarketingConsent and accepted by
	 * updateMarketingConsent; "unknown" lets the server report an account that has never answered,
	 * as distinct from an explicit "no".
	 */
	enum ConsentStatus {
		yes,
		no,
		unknown,
	}

	/**
	 * Returns an ApiToken instead of Void because the caller must replace its stored token with
	 * the result. The Blockable builder class supplies a result of that same ApiToken type.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("refresh-access")
	@Description({
			"Extends the expiration value of a token",
			"If a valid token (non-expired) is passed as header value - the same token will be extended",
			"Use this method carefully - you should call it only once a day/ or once per app usage"
	})
	@NonNull
	@Blockable(ResultBuilder.ApiToken.class)
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Access, generateSwagger = SwaggerOp.GenSwagger.yes)
	ApiToken refreshApiAccess();

	@Authorisation(Authorisation.Type.user)
	@Command("sign-out")
	@Description("Invalidate the token passed as header value")
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Access, generateSwagger = SwaggerOp.GenSwagger.yes)
	@Nullable
	Void signOut();

	/**
	 * A read-only command with no parameters; the account is taken from the caller's token, and
	 * the result is declared non-null.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("load-user-profile")
	@Description("Get account's UserProfile")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
	UserProfile loadUserProfile();

	/**
	 * Unlike change-password, this takes no old password, which is why its description limits
	 * success to identities that have no password yet.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("set-password")
	@Description("Set account's password\n" +
			"Successful ONLY if the account has custom identity with no password (created via auth#register-or-signin-no-password)\n")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	Void setPassword(@Description("New password") @Example("password321") @Param("new") @NonNull String newPassword);

	/**
	 * Both arguments are required, and the old password is sent alongside the new one so the
	 * server can check it before replacing it.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("change-password")
	@Description("Change account password")
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	@Nullable
	Void changePassword(
			@Description("Old password") @Example("password123") @Param("old") @NonNull String oldPassword,
			@Description("New password") @Example("password321") @Param("new") @NonNull String newPassword);

	/**
	 * The account's email is unchanged when this returns null; the change happens only later,
	 * through the confirmation link sent to the new address.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("change-email")
	@Description({
			"Change email of account",
			"This method will change nothing - it only sends confirmation email to the user 'new email'",
			"Once the user clicks on the link in his mail - new account will be created with the new email"
	})
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	@Nullable
	Void changeEmail(
			@Description("New email for the account") @Example("othermail@example.com") @Param("new-email") @NonNull String newEmail);

	/**
	 * Same inputs and effect as change-email, but exposed under a separate command name and
	 * returning an ApiToken (possibly null), for callers that need a token back from the request.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("change-email-build-token")
	@Description({
			"Change email of account",
			"This method will change nothing - it only sends confirmation email to the user 'new email'",
			"Once the user clicks on the link in his mail - new account will be created with the new email"
	})
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	@Nullable
	ApiToken changeEmailAndBuildToken(
			@Description("New email for the account") @Example("othermail@example.com") @Param("new-email") @NonNull String newEmail);

	/**
	 * Returns the combined devices, subscriptions and payments view. Its Blockable builder is a
	 * nested class of AccountBillingInfo rather than one of the shared ResultBuilder types.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("load-account-info")
	@Description("Load account info, including devices, subscriptions and payments")
	@Example("user@test.com")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
	@Blockable(value = AccountBillingInfo.BlockableBuider.class)
	AccountBillingInfo loadAccountInfo();

	/**
	 * Registers the token under which this device receives push notifications; remove-device later
	 * identifies a device by this same token.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("save-token")
	@Description("Save push notification token")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices)
	@Nullable
	Void savePushNotificationToken(@Description("Push notification token") @Param("token") @NonNull String pushNotificationToken);

	/**
	 * Frees one device slot on a payment or subscription. The argument must be a push token
	 * previously saved through save-token.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("remove-device")
	@Description({"Remove device from account's data",
			"Devices are associated with payments and subscriptions - they use free slots of a payment/subscription",
			"User can remove a device if he does not use that device anymore so that the device count restrictions would apply"})
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices)
	@Nullable
	@Blockable(ResultBuilder.Void.class)
	Void removeDevice(@Description("Device push token to be removed from the account") @Param("token") @Example("01234456789") @NonNull String pushToken);

	/**
	 * Clears every device association at once, the bulk form of remove-device; a client that still
	 * needs notifications has to call save-token again afterwards.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("reset-all-devices")
	@Description({
			"Reset all devices in account",
			"Devices are associated with payments and subscriptions - they use free slots of a payment/subscription",
			"User can remove all associated devices so that device count restrictions would apply"
	})
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices)
	@Nullable
	@Blockable(value = ResultBuilder.Void.class)
	Void resetAllDevices();

	@Authorisation(Authorisation.Type.user)
	@Command("reset-all-device-data")
	@Description({
			"Reset all devices in account silently! Unkike removing devices one by one and notifying the other devices of the change, it just wipes out the entire deivice data"
	})
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices)
	@Nullable
	@Transactionless
	@Blockable(ResultBuilder.Void.class)
	Void resetAllDeviceData();

	/**
	 * Takes free-form string pairs; neither keys nor values are constrained by this signature, and
	 * the map itself must be non-null.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("save-meta")
	@Description("Save account's meta information")
	@Nullable
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	Void saveMeta(@Description("meta") @Param("meta") @NonNull Map<String, String> meta);

	/**
	 * May return a token (or null) because adding an email alias changes the account's identities.
	 * The added alias is later confirmed through resend-validation-after-save-alias.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("save-email")
	@Description("Save email")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	@Nullable
	ApiToken saveEmail(@Description("Email address") @Param("address") @Example(builder = Example.EmailBuilder.class) @NonNull String address);

	/**
	 * Removes the given email alias and returns a non-null replacement ApiToken for the changed
	 * identity set.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("delete-email")
	@Description("Delete phone number")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	ApiToken deleteEmail(@Description("Email address") @Param("address") @Example(builder = Example.EmailBuilder.class) @NonNull String address);

	@Authorisation(Authorisation.Type.user)
	@Command("save-number")
	@Description("Save phone number")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	@Nullable
	ApiToken savePhoneNumber(@Description("Phone number") @Param("number") @NonNull String number);

	/**
	 * The old number picks which stored number to replace, so it must match one already on the
	 * account; a token is returned because the identity set changes.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("edit-number")
	@Description("Edit phone number")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	ApiToken editPhoneNumber(@Description("Old phone number of the account") @Param("old-number") @Example("+35912345678") @NonNull String oldNumber,
							 @Description("New edited phone number of the account") @Param("new-number") @Example("+35987654321") @NonNull String newNumber);

	/**
	 * Phone counterpart of delete-email, again returning a non-null ApiToken.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("delete-number")
	@Description("Delete phone number")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	ApiToken deletePhoneNumber(@Description("Phone number") @Param("number") @NonNull String number);

	/**
	 * Returns the whole refreshed UserProfile rather than Void, so the client can redraw without
	 * calling load-user-profile again.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("update-name")
	@Description("Change user name")
	@NonNull
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	UserProfile updateName(
			@Description("The name of the account") @Example("User Name") @Param("name") @NonNull String name);

	/**
	 * The picture is sent inline as a Base64 string, not as a multipart upload, so the request
	 * size grows with the image, by about a third over the raw bytes.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("save-profile-picture")
	@Description("Save profile picture for custom identity")
	@NonNull
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	UserProfile saveProfilePicture(
			@Description("Base64-encoded picture") @Example("R0lGODlhAQABAIAAAAUEBAAAACwAAAAAAQABAAACAkQBADs=") @Param("picture") @NonNull String pictureBase64,
			@Description("Content type of image; must start with 'image/'") @Example("image/gif") @Param("contentType") @NonNull String contentType);

	/**
	 * Takes no argument because an account has at most one profile picture under this API; the
	 * updated UserProfile is returned.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("remove-profile-picture")
	@Description("Remove profile picture of custom identity")
	@Example("user@test.com")
	@NonNull
	@Tag("3")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
	UserProfile removeProfilePicture();

	@Authorisation(Authorisation.Type.user)
	@Command("issue-xchange-code")
	@Description({"Issue new xchange code for alternative app.",
			"The default expiration time for the generated xchange code is 5 minutes."})
	@Example("0000-11111-2222")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.XchangeCodes, generateSwagger = SwaggerOp.GenSwagger.yes)
	@NonNull
	@Tag("3")
	String issueXChangeCode(
			@Description("The ID of the application we need exchange code to be issued") @Example("com.fenlerel.fileman") @Param("application") @Nullable String applicationId
	);

	/**
	 * The expiration is a boxed Long in milliseconds; the example 10000 gives a code valid for 10
	 * seconds, compared with the 5-minute default of the one-argument overload.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("issue-xchange-code-expiration")
	@Description("Issue new xchange code for alternative app")
	@Example("0000-11111-2222")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.XchangeCodes, generateSwagger = SwaggerOp.GenSwagger.yes)
	@NonNull
	@Tag("3")
	String issueXChangeCode(
			@Description("The ID of the application we need exchange code to be issued") @Example("com.fenlerel.fileman") @Param("application") @NonNull String applicationId,
			@Description("Expiration timeout in milliseconds") @Example("10000") @Param("expiration") @NonNull Long expirationMilis
	);

	/**
	 * The only application-authorised command in this interface. Since no user token exists, the
	 * account is named explicitly by accountId. All three arguments are required.
	 */
	@Authorisation(Authorisation.Type.application)
	@Command("issue-xchange-code-for-account")
	@Description(
			"Create an exchange code for account login\n" +
					"This method does not require a valid logged account, rather than application signature\n" +
					"These codes are created for email links sent by the website background payments process (specifically for failed payment notifications to account)\n"
	)
	@SwaggerOp(auth = SwaggerOp.AuthType.application, category = Categories.XchangeCodes, generateSwagger = SwaggerOp.GenSwagger.yes)
	@NonNull
	String issueXChangeCode(
			@Description("Account ID") @Param("account") @NonNull String accountId,
			@Description("Application ID") @Example("com.fenlerel.web") @Param("application") @NonNull String applicationId,
			@Description("Expiration timeout in milliseconds") @Example("10000") @Param("expiration") @NonNull Long expirationMilis
	);

	@Command("resend-validation-after-save-alias")
	@Description("Resends email/sms to an account that previously added new phone or email to their profile")
	@SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Validations, generateSwagger = SwaggerOp.GenSwagger.yes)
	@Tag("3")
	@Nullable
	Void resendValidationAfterSaveAlias(@Description("Account alias") @Param("alias") @Example("test@example.com") @NonNull String alias);

	/**
	 * Also anonymous: the number together with the secret from the validation SMS proves
	 * ownership, and a non-null ApiToken is returned so the caller can continue signed in.
	 */
	@Command("verify-number-after-save")
	@Description("Verify phone number after saving")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Validations)
	ApiToken verifyNumberAfterSave(@Description("Phone number") @Param("number") @NonNull String number, @Description("Secret") @Param("secret") @NonNull String secret);

	@Authorisation(Authorisation.Type.user)
	@Command("send-email-template")
	@Description("Not used anymore")
	@Example("true")
	@NonNull
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Aux)
	@Blockable(ResultBuilder.BooleanFalse.class)
	Boolean sendEmailTemplate(@Description("The name of the template") @Param("template") @Example("ios-invite") @NonNull String templateName);

	/**
	 * Start the TrustPilot review process
	 */
	@Command("generate-trustpilot-review-invitation-link")
	@NonNull
	@Description("Generate a link for a review invitation in trustpilot for the client application.")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
	TrustpilotReviewInvitationLinkResponse generateTrustpilotReviewInvitationLink(
			@Description("The request. Currently contains only redirectUrl, which points to the location, to which the user will be redirected after finishing the review.")
			@Param("review-invitation-link-request")
			@NonNull
			TrustpilotReviewInvitationLinkRequest request
	);

	/**
	 * Get the last review made for the client application
	 */
	@Command("get-trustpliot-user-review")
	@NonNull
	@Description("Get latest trustpilot user review for the client application, filtered by users account.")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Aux)
	TrustpilotUserReviewResponse getTrustpilotUserReview(
			@Description("The request. Currently just a dummy, no information is needed from client.")
			@Param("user-review-request")
			@NonNull
			TrustpilotUserReviewRequest request
	);

	/**
	 * Get marketing consent status
	 * Please check MSC-6079
	 */
	@Command("get-marketing-consent")
	@Description("Get marketing consent status for the currently logged account. Please check MSC-6079")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
	ConsentStatus getMarketingConsent();

	/**
	 * Update marketing consent
	 * Please check MSC-6079
	 */
	@Command("update-marketing-consent")
	@Description("Change marketing consent status for the currently logged account. Please check MSC-6079")
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
	Void updateMarketingConsent(@Description("Consent status") @Param("status") @NonNull ConsentStatus consentStatus);

	/**
	 * Returns Void, so success always yields null; any token held for the account should be
	 * discarded by the caller afterwards.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("delete-account")
	@Description("Delete user's account and all data")
	@Tag("3")
	@Nullable
	@SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage, generateSwagger = SwaggerOp.GenSwagger.yes)
	@Blockable(ResultBuilder.Void.class)
	Void deleteAccount();
}
