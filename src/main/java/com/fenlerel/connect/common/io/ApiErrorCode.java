/*
 * Defines the set of error codes the API layer reports. Each constant carries a runtime CodeDoc
 * with a description, a category string from Categories and an unused flag. Callers convert
 * between code and text through the constant's name(): isCode checks an incoming string, while
 * resolveError and resolveErrorCode find the first ApiException in an exception's cause chain and
 * read its code. in() tests whether a code belongs to a given set. Because the name is the text
 * form these methods produce and accept, renaming a constant changes their results.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The constants have no fields or constructors, so all per-code data lives in the CodeDoc
 * annotation. That annotation is legal on constants because enum constants are fields and CodeDoc
 * targets FIELD.
 */
public enum ApiErrorCode {

    /**
     * The constants follow one pattern: a CodeDoc with a category taken from Categories, plus
     * either a value text or unused = true. A constant that sets neither gets the empty-string
     * default from CodeDoc.value.
     */
    @CodeDoc(value = "Unknown server error. In some cases it is associated with a retry timeout, after which the client application must retry the request.", category = Categories.common)
    serverError,

    @CodeDoc(value = "Account does not exist, or it exists but there is no custom identity associated with it", category = Categories.signin)
    identityNotFound,

    @CodeDoc(value = "Web identity provider error. Access and refresh tokens could not be obtained for the account", category = Categories.signin)
    wipError,

    @CodeDoc(value = "Too many requests of a type are sent to the server", category = Categories.common)
    rateExceeded,

    @CodeDoc(value = "Account with the same identity (custom/google/apple/facebook) already exists", category = Categories.signin)
    identityAlreadyExists,

    @CodeDoc(value = "Account already exists", category = Categories.signin)
    accountAlreadyExists,

    @CodeDoc(value = "Password does not match", category = Categories.signin)
    passwordDoesNotMatch,

    @CodeDoc(value = "Account has custom identity that was not yet validated via verification email", category = Categories.signin)
    identityNotValidatedYet,

    /**
     * unused = true only records data in the annotation; nothing in this enum reads the flag. Such
     * constants still pass isCode and resolve through resolveError like any other.
     */
    @CodeDoc(category = Categories.signin, unused = true)
    wrongValidationCode,

    @CodeDoc(value = "Custom identity exists and is already validated", category = Categories.signin)
    identityAlreadyValidated,

    @CodeDoc(category = Categories.signin, unused = true)
    invalidValidationCode,

    @CodeDoc(value = "Registration/sign in fails due to invalid email syntax", category = Categories.common)
    invalidEmail,

    @CodeDoc(category = Categories.common, unused = true)
    clientError,

    @CodeDoc(value = "Some request parameter is invalid", category = Categories.common)
    errorParamParsing,

    @CodeDoc(category = Categories.files, unused = true)
    notAPublicFile,

    @CodeDoc(value = "Application ID sent along with the request is invalid", category = Categories.common)
    applicationNotFound,

    @CodeDoc(category = Categories.files, unused = true)
    processShareFailed,

    @CodeDoc(category = Categories.signin, unused = true)
    pendingAlreadyExists,

    @CodeDoc(value = "Account access token (or application signature if the API method requires such) is invalid", category = Categories.common)
    invalidToken,

    @CodeDoc(value = "Any of the sign in methods such as connect-by-id, connect-by-code are called with invalid 'type' parameter", category = Categories.signin)
    identityServiceNotFound,

    @CodeDoc(value = "Any of the sign in methods such as connect-by-id, connect-by-code failed because server could not load external public user profile", category = Categories.signin)
    couldNotConvertIdTokenToWipId,

    @CodeDoc(value = "Sign in or refresh access method failed since server could not refresh the external access token for the account", category = Categories.signin)
    couldNotRefreshToken,

    @CodeDoc(value = "Error for sign-in-by-xchange-code", category = Categories.signin)
    couldNotXchangeAccessTokenCode,

    @CodeDoc(value = "External account profile could not be loaded", category = Categories.signin)
    couldNotLoadProfile,
    @CodeDoc(category = Categories.signin, unused = true)
    couldNotLoadEmail,

    @CodeDoc(value = "Not access token param was sent to server along with the request", category = Categories.signin)
    tokenNotFound,

    @CodeDoc(value = "Refresh access token against external identity provider such as facebook, google, apple - failed", category = Categories.signin)
    refreshTokenFailed,

    @CodeDoc(value = "Account exists, but have not signed to this client application yet using facebook, google, apple", category = Categories.signin)
    appAccountNotFound,

    @CodeDoc(value = "refresh-api-access failed since no refresh token found for this account", category = Categories.signin)
    refreshTokenNotFound,

    @CodeDoc(value = "Account not found", category = Categories.common)
    accountNotFound,

    @CodeDoc(value = "Account not found", category = Categories.common)
    accountDisabled,

    @CodeDoc(value = "Verification attempt with invalid verification code", category = Categories.signin)
    verificationCodeDoesNotMatch,

    @CodeDoc(category = Categories.signin, unused = true)
    validationCodeExpired,

    @CodeDoc(category = Categories.aux, unused = true)
    messageSendingError,

    @CodeDoc(value = "Attempt to edit account's profile (name, picture) for an account signed-in with an identity rather than custom", category = Categories.signin)
    tokenNotCustom,

    @CodeDoc(category = Categories.subscriptions, unused = true)
    paymentAlreadyExists,

    @CodeDoc(category = Categories.subscriptions, unused = true)
    paymentNotFound,

    @CodeDoc(value = "Sign in by exchange code failed since the code is invalid", category = Categories.signin)
    invalidXChangeCode,

    @CodeDoc(value = "Invalid secret code for API method register-with-secret", category = Categories.signin)
    invalidAccountSecret,

    @CodeDoc(value = "Too many failed sign in attempts", category = Categories.signin)
    lockedOutAfterFailedSignIns,

    /**
     * The category field alone decides grouping, not the name or the description: this code
     * mentions the partner portal yet is filed under Subscriptions, not Partners.
     */
    @CodeDoc(value = "Partner portal:generate batch fails when pricing plan not found", category = Categories.subscriptions)
    pricingPlanNotFound,

    @CodeDoc(value = "Invalid subscription key", category = Categories.subscriptions)
    subscriptionKeyNotFound,

    @CodeDoc(value = "Try to use a subscription key that is already used", category = Categories.subscriptions)
    subscriptionKeyAlreadyConsumed,

    @CodeDoc(value = "Invalid subscription key", category = Categories.subscriptions)
    subscriptionKeyInvalid,

    @CodeDoc(value = "internal use", category = Categories.subscriptions)
    subKeysHaveDiffBatches,

    @CodeDoc(value = "Attempt to create a subscription with a key from a single-use batch when a key from the batch was already used by the account", category = Categories.subscriptions)
    subKeyBatchAlreadyUsed,

    @CodeDoc(value = "Attempt to create a subscription with a key from a disabled batch", category = Categories.subscriptions)
    subKeyBatchDisabled,

    @CodeDoc(value = "load-device-data failure", category = Categories.common)
    deviceDataNotFound,

    @CodeDoc(value = "API call with no client version", category = Categories.common)
    clientVersionNotFound,
    @CodeDoc(value = "API call with no device id", category = Categories.common)
    deviceIdNotFound,

    /**
     * The fae-prefixed file-operation codes, together with unprefixed ones such as
     * invalidSharedLink and downloadQuotaExceeded, carry the Files category. The prefix is just
     * part of the name and means nothing to the methods below.
     */
    @CodeDoc(value = "Attempt to execute file operation on a folder rather than file", category = Categories.files)
    faeNotFile,  // not a file
    @CodeDoc(value = "File entry is in the recycle bin", category = Categories.files)
    faeInBin,
    @CodeDoc(value = "Attempt to execute file operation on a file rather than folder", category = Categories.files)
    faeNotDir,
    @CodeDoc(value = "No write access to file or folder", category = Categories.files)
    faeNoWriteAccess,
    @CodeDoc(category = Categories.files, unused = true)
    faeCannotModifyShareRoot,
    @CodeDoc(value = "No read access", category = Categories.files)
    faeNoReadAccess,
    @CodeDoc(value = "No owner access", category = Categories.files)
    faeNoOwnerAccess,
    @CodeDoc(value = "File or folder not found", category = Categories.files)
    faeEntryNotFound,
    @CodeDoc(value = "Attempt to execute stream-commit over an uload that was already cancelled", category = Categories.files)
    faeUploadCanceled,
    @CodeDoc(value = "File revision not found", category = Categories.files)
    faeRevisionNotFound,
    @CodeDoc(category = Categories.files, unused = true)
    faeResumableUploadInitFailed,
    @CodeDoc(category = Categories.files, unused = true)
    faeEntryLocked,
    @CodeDoc(value = "File or folder already exist", category = Categories.files)
    faeEntryAlreadyExists,
    @CodeDoc(value = "Attempt to copy a file over itself", category = Categories.files)
    faeCannotOverrideSelf,
    @CodeDoc(value = "Attempt to move a folder in it's own subfolder", category = Categories.files)
    faeDstIsChildOfSrc,
    @CodeDoc(value = "Attempt to rename a file or folder to a wrong name", category = Categories.files)
    faeTypeDoesNotMatch,
    @CodeDoc(category = Categories.files, unused = true)
    faeNotImplemented,
    @CodeDoc(value = "Account is out of storage space", category = Categories.files)
    faeOutOfStorage,
    @CodeDoc(value = "Uploaded file exceeds single-file limit for this account", category = Categories.files)
    faeFileTooLarge,
    @CodeDoc(value = "Attempt to use 'files-copy-now' api method on a non-empty folder", category = Categories.files)
    faeDirNotEmpty,
    @CodeDoc(value = "External storage error (GCS or BB)", category = Categories.files)
    faeGcsError,
    @CodeDoc(category = Categories.files, unused = true)
    faeDriveNotFound,
    @CodeDoc(category = Categories.files, unused = true)
    faeAccessAlreadyGranted,
    @CodeDoc(value = "Attempt to send 'share link' email for a file/folder with no public access", category = Categories.files)
    faeNoAccessGranted,
    @CodeDoc(value = "Too many shared files", category = Categories.files)
    faeTooManyShares,
    @CodeDoc(category = Categories.files, unused = true)
    faeInvalidSearchFilter,
    @CodeDoc(category = Categories.files, unused = true)
    faeNoUploadPermission,
    @CodeDoc(value = "Invalid file-share link", category = Categories.files)
    invalidSharedLink,
    @CodeDoc(value = "Invalid file synchronizer 'write operations timestamp'", category = Categories.files)
    faeUnexpectedWriteOp,

    @CodeDoc(value = "Too many downloads for the day", category = Categories.files)
    downloadQuotaExceeded,

    @CodeDoc(value = "collaboration#open API method generic error", category = Categories.files)
    openCollabError,
    @CodeDoc(value = "collaboration#open API error", category = Categories.files)
    diffCollabMode,
    @CodeDoc(value = "Collaboration versions mismatch error", category = Categories.files)
    collaborationIncompatibleAppVersion,
    @CodeDoc(value = "Failed attempt to remove one account from a business subscription", category = Categories.subscriptions)
    cannotRemoveSelfFromSub,
    @CodeDoc(value = "used internally", category = Categories.subscriptions)
    accountIsMaster,
    @CodeDoc(value = "Attempt to perform a subscription operation with non-master account", category = Categories.subscriptions)
    accountIsNotMaster,
    @CodeDoc(value = "Invalid in-app item", category = Categories.subscriptions)
    invalidInAppItem,
    @CodeDoc(value = "Wrong number of accounts in a subscription operation such as add-account", category = Categories.subscriptions)
    invalidNumberOfAccounts,
    @CodeDoc(value = "Invalid payment", category = Categories.subscriptions)
    invalidPayment,
    @CodeDoc(value = "Subscription not found", category = Categories.subscriptions)
    subscriptionNotFound,
    @CodeDoc(value = "Subscription's account not found", category = Categories.subscriptions)
    subscriptionAccountNotFoud,
    @CodeDoc(category = Categories.subscriptions, unused = true)
    accountAlreadyPartOfSubscription,
    @CodeDoc(value = "Account is already part of the specific subscription", category = Categories.subscriptions)
    accountAlreadyPartOfThisSubscription,
    @CodeDoc(value = "Account is not a part of the specific subscription", category = Categories.subscriptions)
    accountNotPartOfThisSub,
    @CodeDoc(category = Categories.subscriptions, unused = true)
    subscriptionAlreadyExists,
    @CodeDoc(category = Categories.subscriptions, unused = true)
    restrictionsNotValid,
    @CodeDoc(value = "Attempt to add account to a subscription where all the seats are already taken", category = Categories.subscriptions)
    tooManyAccountsInSubscription,
    @CodeDoc(category = Categories.subscriptions, unused = true)
    subValidityExpired,

    @CodeDoc(value = "Ongoing 'add-accounts' operation is already in progress", category = Categories.subscriptions)
    subscriptionAddAccountsNotFinished,

    @CodeDoc(value = "Attempt to use a subscription key to edit/extend a subscription with a different pricing plan", category = Categories.subscriptions)
    pricingPlanIsDifferent,

    /**
     * Each pp-prefixed code in this run is filed under Categories.partners; no other constant uses
     * that category.
     */
    @CodeDoc(value = "Partner portal: account already exists", category = Categories.partners)
    ppAccountAlreadyExists,

    @CodeDoc(value = "Partner portal: account not found", category = Categories.partners)
    ppAccountNotFound,

    @CodeDoc(value = "Partner portal: reseller already exists", category = Categories.partners)
    ppResellerAlreadyExists,

    @CodeDoc(value = "Partner portal: partner entity not found", category = Categories.partners)
    ppPartnerNotFound,

    @CodeDoc(value = "Partner portal: reseller not found", category = Categories.partners)
    ppResellerNotFound,

    @CodeDoc(value = "Partner portal: attempt to execute operation signed-in as a non-master account", category = Categories.partners)
    ppAccountNotMaster,

    @CodeDoc(value = "Partner portal: Attempt to delete a reseller who already has batchers or subscriptions associated with it", category = Categories.partners)
    ppResellerHasReferences,

    @CodeDoc(value = "Partner portal: access denied", category = Categories.partners)
    ppAccessDenied,

    @CodeDoc(value = "Partner portal: sign-in token already expired", category = Categories.partners)
    ppTokenExpired,

    @CodeDoc(value = "Partner portal: attempt to create batch or subscription with wrong pricing plan", category = Categories.partners)
    ppKeyPlanOrPeriodRestricted,

    @CodeDoc(value = "Partner portal: partner entity has not enough balance to create subscriptions or batches", category = Categories.partners)
    ppInsufficientBalance,

    @CodeDoc(value = "Partner portal: partner entity is disabled", category = Categories.partners)
    ppPartnerDisabled,

    @CodeDoc(value = "Partner portal: attempt to create a batch with ID that already exists", category = Categories.partners)
    ppBatchAlreadyExists,

    @CodeDoc(value = "Partner portal: subscription key batch not found", category = Categories.partners)
    ppBatchNotFound,

    /**
     * These file codes are appended after the partner block rather than beside the other fae
     * codes. The category groups them, so their position affects only ordinal() and the order of
     * values().
     */
    @CodeDoc(value = "Attempt to move files or folders across separate accounts", category = Categories.files)
    faeMoveCrossAccountsUnsupported,

    @CodeDoc(value = "Attempt to move files or folders from device backup to account storage or vice versa", category = Categories.files)
    faeMoveCrossBackupUnsupported,

    @CodeDoc(value = "Attempt to move the device backup root folder", category = Categories.files)
    faeDirIsDeviceBackupRoot,

    @CodeDoc(value = "Attempt to create subscription with key that has no more activations", category = Categories.subscriptions)
    subKeyTooManyActivations,

    @CodeDoc(value = "Attempt to create subscription with a key reservation that has already expired", category = Categories.subscriptions)
    subKeyReservationExpired,

    /**
     * Each constant in this group block is filed under Categories.groups and flagged unused.
     * accountNotContact belongs to the block even though it lacks the group prefix.
     */
    @CodeDoc(category = Categories.groups, unused = true)
    groupAlreadyExists,
    @CodeDoc(category = Categories.groups, unused = true)
    groupAlreadyAMember,
    @CodeDoc(category = Categories.groups, unused = true)
    groupNotAMember,
    @CodeDoc(category = Categories.groups, unused = true)
    groupFileAlreadyShared,
    @CodeDoc(category = Categories.groups, unused = true)
    groupFileNotShared,
    @CodeDoc(category = Categories.groups, unused = true)
    groupNotFound,
    @CodeDoc(category = Categories.groups, unused = true)
    groupPersonalModificationDisabled,
    @CodeDoc(category = Categories.groups, unused = true)
    groupTooManyGroupsCreated,
    @CodeDoc(category = Categories.groups, unused = true)
    groupTooManyGroupMemberships,
    @CodeDoc(category = Categories.groups, unused = true)
    groupCannotAddNonContact,
    @CodeDoc(category = Categories.groups, unused = true)
    groupAddByNonContactDisabled,
    @CodeDoc(category = Categories.groups, unused = true)
    groupsBlockedAccount,
    @CodeDoc(category = Categories.groups, unused = true)
    groupAdminCantLeave,
    @CodeDoc(category = Categories.groups, unused = true)
    groupNotPersonal,
    @CodeDoc(category = Categories.groups, unused = true)
    groupPersonal,
    @CodeDoc(category = Categories.groups, unused = true)
    accountNotContact,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to sign in with a phone number with invalid country code", category = Categories.signin)
    phoneWrongCountryCode,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to sign in/register with a wrong phone number", category = Categories.signin)
    phoneMissingCodeOrWrongFormat,

    @SuppressWarnings("unused") @CodeDoc(value = "Server is awaiting account's verification", category = Categories.signin)
    pendingVerification,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to verify phone number with expired secret code", category = Categories.signin)
    expiredAccountSecret,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to delete non-existing phone number alias of an account", category = Categories.signin)
    couldNotDeleteNumber,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to delete non-existing email alias of an account", category = Categories.signin)
    couldNotDeleteEmail,

    @CodeDoc(value = "Too many 'resend validation' requests", category = Categories.signin)
    tooManyResendValidationRequests,

    @CodeDoc(value = "Attempt to use 'reset password' link which already expired", category = Categories.signin)
    resetPasswordTokenExpired,

    @CodeDoc(value = "Attempt to use 'reset password' link with invalid token", category = Categories.signin)
    invalidResetPasswordToken,

    @SuppressWarnings("unused") @CodeDoc(value = "Too many 'reset password' requests to send email link", category = Categories.signin)
    tooManyResetPasswordRequests,

    @CodeDoc(value = "Too many reset password attempts", category = Categories.signin)
    tooManyResetPasswordAttempts,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to send 'share link' email to too many email addresses", category = Categories.files)
    tooManyEmails,

    /**
     * tooManyPhones is the constant filed under Categories.profile.
     */
    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to save one too many phone number aliases to an account", category = Categories.profile)
    tooManyPhones,

    @CodeDoc(value = "Ivalid file-convert process ID", category = Categories.aux)
    fcProcessNotFound,

    @SuppressWarnings("unused") @CodeDoc(value = "validate-key api method error - no features match", category = Categories.subscriptions)
    noMatchingFeatures,

    @SuppressWarnings("unused") @CodeDoc(value = "Attempt to generate Microsoft Azure access token failed", category = Categories.aux)
    createAzureAdAccessTokenError,

    @SuppressWarnings("unused") @CodeDoc(value = "Invalid invitation campaign id", category = Categories.aux)
    invalidCampaign,

    @CodeDoc(value = "Error generating trustpilot review link or fetching user's reviews", category = Categories.aux)
    trustpilotError,

    @CodeDoc(value = "Invalid type encoded in an open-document link", category = Categories.files)
    invalidFileType,

    /**
     * This lone semicolon ends the constant list, which is required because methods and nested
     * types follow. Keeping it on its own line lets new constants be appended above it without
     * editing the previous constant's trailing comma.
     */
    ;

    /**
     * Returns whether code is exactly the name of some constant, found by a case-sensitive linear
     * scan. Unlike valueOf it never throws: null gives false, and so does any unknown or
     * differently cased text. For example, "serverError" gives true but "ServerError" gives false.
     */
    public static boolean isCode(String code) {
        // This check is not needed for the result, since name().equals(null) is false anyway, but
        // it returns early and skips the scan.
        if (code == null)
            return false;

        // values() returns a fresh array on each call, so each isCode call costs one array copy
        // plus up to one string comparison per constant.
        for (ApiErrorCode one : values()) {
            if (one.name().equals(code))
                return true;
        }

        return false;
    }

    /**
     * Runtime retention keeps the description, category and unused flag readable by reflection at
     * run time. The FIELD target is what lets the annotation sit on enum constants.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE })
    public @interface CodeDoc {
        // Holds the human-readable description of the code. The empty default leaves constants
        // that set only unused without any text.
        String value() default "";
        // Expected to hold one of the Categories strings, though any constant string compiles; it
        // is empty by default.
        String category() default "";
        // Defaults to false, so a constant counts as unused only when it sets unused = true
        // explicitly; @SuppressWarnings does not change it.
        boolean unused() default false;
    }

    /**
     * Interface fields are implicitly public static final compile-time constants, which is what
     * allows them as annotation values in CodeDoc.category. The strings are display labels rather
     * than identifiers; for example, signin reads "Sign in/register".
     */
    public interface Categories {
        String common = "Common";
        String aux = "Auxiliary";
        String files = "Files";
        String subscriptions = "Subscriptions";
        String partners = "Partners";
        String signin = "Sign in/register";
        String groups = "Groups";
        String profile = "Profile";
    }

    /**
     * Returns text describing t by walking down its cause chain. The result is the constant name
     * of the first ApiException found, otherwise the message of the deepest throwable whose
     * message is non-null. Trace: a wrapper with message "outer" around an
     * ApiException(rateExceeded) gives "rateExceeded"; a wrapper "outer" around an exception with
     * a null message gives "outer". t itself must not be null, since getCause() is called on it.
     */
    public static String resolveError(Throwable t) {
        // The outermost ApiException wins, even if its own cause wraps another one. Its code must
        // be non-null, because name() is called on it.
        if (t instanceof ApiException) {
            return ((ApiException) t).getApiErrorCode().name();
        }
        // The recursion ends at a throwable with no cause, and any text found further down takes
        // priority over this level's message.
        String r = t.getCause() == null ? null : resolveError(t.getCause());
        // Falls back to this level's message only when nothing deeper yielded text. The result is
        // therefore null when the chain holds no ApiException and every message in it is null.
        return (r == null) ? t.getMessage() : r;
    }

    /**
     * Performs the same walk as resolveError but returns the constant itself and accepts null.
     * Null input, or a chain with no ApiException, yields null.
     */
    public static ApiErrorCode resolveErrorCode(Throwable t) {
        // The first ApiException ends the search, so if it carries a null code the result is null
        // even when a deeper ApiException has a code.
        return t == null ? null : (t instanceof ApiException) ? ((ApiException) t).getApiErrorCode() : resolveErrorCode(t.getCause());
    }

    /**
     * Tests this constant by identity against the given codes. For example,
     * rateExceeded.in(rateExceeded, serverError) is true, and a call with no arguments returns
     * false.
     */
    public boolean in(ApiErrorCode... codes) {
        for (ApiErrorCode code : codes) {
            // == is enough because each enum constant is a single instance; a null element simply
            // never matches.
            if (this == code) {
                return true;
            }
        }
        return false;
    }
}
