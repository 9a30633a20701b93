// Stands in for the account side of the maker's servers (sign-up, sign-in, tokens, profiles,
// aliases, password resets, synced account data, devices): the accounts it keeps live in
// <data dir>/accounts.json. Messages that the real service would send (validation emails, SMS
// codes, password-reset links) are kept in an outbox (accounts.json, and printed to the log).
package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class AccountStore {

    static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(30);
    static final long CODE_LIFETIME = TimeUnit.MINUTES.toMillis(10);
    static final long RESET_LIFETIME = TimeUnit.DAYS.toMillis(1);

    /** One account. Identities are its email and phone; externals are sign-ins of other networks. */
    public static final class Account {
        public String id;
        public String dir;
        public String email;
        public String phone;
        public boolean emailVerified;
        /** e-mail aliases added beside the first one (settings "Add email"): address -> verified */
        public Map<String, Boolean> moreEmails = new LinkedHashMap<>();
        public boolean phoneVerified = true;
        public String name;
        public String salt;
        public String passwordHash;
        public long connectType = 1;
        public long created;
        public String picture;
        public Map<String, String> meta = new HashMap<>();
        public Map<String, AccountData> data = new LinkedHashMap<>();
        public Map<String, Long> blocked = new LinkedHashMap<>();
        public Set<String> externals = new LinkedHashSet<>();
        /** features granted by a test's own call (LocalServer.grantFeatures); none by default */
        public Map<String, String> features = new HashMap<>();
        public long featuresExpire;
    }

    public static final class Token {
        public String account;
        public long expires;
    }

    /** A pending SMS code: a phone sign-up, a password reset by SMS or a phone alias. */
    public static final class Code {
        public String phone;
        public String code;
        public String purpose;
        public String account;
        public String name;
        public String salt;
        public String passwordHash;
        public long expires;
    }

    public static final class Message {
        public long date;
        public String to;
        public String subject;
        public String text;
    }

    public static final class Device {
        public String notificationToken;
        public long lastPing;
        public Map<String, String> info = new HashMap<>();
        public Map<String, String> data = new LinkedHashMap<>();
    }

    public static final class State {
        public Map<String, Account> accounts = new LinkedHashMap<>();
        public Map<String, Token> tokens = new HashMap<>();
        public List<Code> codes = new ArrayList<>();
        /** password-reset and email-validation links: token -> account id + kind */
        public Map<String, String[]> links = new HashMap<>();
        public List<Message> outbox = new ArrayList<>();
        public Map<String, Device> devices = new HashMap<>();
    }

    private final File file;
    private final File dataDir;
    private final ObjectMapper json = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final SecureRandom random = new SecureRandom();
    State state = new State();

    AccountStore(File dataDir) throws IOException {
        this.dataDir = dataDir;
        file = new File(dataDir, "accounts.json");
        if (file.exists()) {
            state = json.readValue(file, State.class);
        }
    }

    synchronized void save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            json.writeValue(tmp, state);
            java.nio.file.Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    // ---- identities

    static boolean isPhone(String s) {
        return s != null && !s.contains("@") && s.replaceAll("[ ()\\-]", "").matches("\\+?[0-9]{6,16}");
    }

    static String normalize(String identity) {
        if (identity == null) {
            return null;
        }
        identity = identity.trim();
        return isPhone(identity) ? identity.replaceAll("[ ()\\-]", "") : identity.toLowerCase(Locale.ROOT);
    }

    synchronized Account find(String identity) {
        String id = normalize(identity);
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Account a : state.accounts.values()) {
            if (id.equals(a.email) || id.equals(a.phone) || id.equals(a.id)
                    || Boolean.TRUE.equals(a.moreEmails.get(id))) {
                return a;
            }
        }
        return null;
    }

    synchronized Account get(String accountId) {
        return accountId == null ? null : state.accounts.get(accountId);
    }

    synchronized List<Account> all() {
        return new ArrayList<>(state.accounts.values());
    }

    // ---- passwords

    private String hash(String password, String salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 20000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(h);
        } catch (Exception e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        }
    }

    private void setPassword(Account a, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        a.salt = Base64.getEncoder().encodeToString(salt);
        a.passwordHash = hash(password, a.salt);
    }

    private String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    private String newLinkToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    synchronized void send(String to, String subject, String text) {
        Message m = new Message();
        m.date = System.currentTimeMillis();
        m.to = to;
        m.subject = subject;
        m.text = text;
        state.outbox.add(m);
        System.out.println("[local server] outbox: to " + to + ": " + subject + ": " + text);
    }

    private static String folderName(String identity) {
        return identity.replaceAll("[^A-Za-z0-9@._+-]", "_");
    }

    private Account create(String email, String phone, String name, String password) {
        Account a = new Account();
        a.id = UUID.randomUUID().toString();
        a.email = email;
        a.phone = phone;
        a.name = name;
        a.created = System.currentTimeMillis();
        String dir = folderName(email != null ? email : phone != null ? phone : a.id);
        for (int i = 2; dirTaken(dir); i++) {
            dir = folderName(email != null ? email : phone != null ? phone : a.id) + "-" + i;
        }
        a.dir = dir;
        // the account's drive: the folder whose files the app lists as "My files"
        new File(dataDir, "files/" + dir + "/drive").mkdirs();
        if (password != null) {
            setPassword(a, password);
        }
        state.accounts.put(a.id, a);
        return a;
    }

    private boolean dirTaken(String dir) {
        for (Account a : state.accounts.values()) {
            if (dir.equalsIgnoreCase(a.dir)) {
                return true;
            }
        }
        return false;
    }

    // ---- tokens

    synchronized ApiToken issueToken(Account a, boolean isNew) {
        String t = UUID.randomUUID().toString() + "-" + newLinkToken();
        Token token = new Token();
        token.account = a.id;
        token.expires = System.currentTimeMillis() + TOKEN_LIFETIME;
        state.tokens.put(t, token);
        save();
        return apiToken(a, t, isNew);
    }

    ApiToken apiToken(Account a, String t, boolean isNew) {
        ApiToken token = new ApiToken();
        token.setToken(t);
        token.setAccountId(a.id);
        Token stored = state.tokens.get(t);
        token.setExpiresInMs(stored == null ? TOKEN_LIFETIME : Math.max(0, stored.expires - System.currentTimeMillis()));
        token.setProfile(profile(a));
        token.setVerified(a.email != null ? a.emailVerified : a.phoneVerified);
        token.setUserNew(isNew);
        token.setAccountData(new ArrayList<>(a.data.values()));
        return token;
    }

    /** The account of a request's "account" + "tkn" headers, or tokenNotFound. */
    synchronized Account authenticate(String accountId, String tkn) {
        Token t = tkn == null ? null : state.tokens.get(tkn);
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new ApiException(ApiErrorCode.tokenNotFound);
        }
        Account a = state.accounts.get(t.account);
        if (a == null) {
            throw new ApiException(ApiErrorCode.accountNotFound);
        }
        if (accountId != null && !accountId.isEmpty() && !accountId.equals(a.id)) {
            throw new ApiException(ApiErrorCode.tokenNotFound);
        }
        return a;
    }

    synchronized ApiToken refresh(Account a, String tkn) {
        Token t = state.tokens.get(tkn);
        t.expires = System.currentTimeMillis() + TOKEN_LIFETIME;
        save();
        return apiToken(a, tkn, false);
    }

    synchronized void signOut(String tkn) {
        state.tokens.remove(tkn);
        save();
    }

    // ---- auth

    synchronized ApiToken register(String identity, String password, String name) {
        String id = normalize(identity);
        if (id == null || id.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException(ApiErrorCode.invalidEmail);
        }
        if (find(id) != null) {
            throw new ApiException(ApiErrorCode.identityAlreadyExists);
        }
        if (isPhone(id)) {
            // a phone account exists once the code sent by SMS comes back (verify-phone-number)
            state.codes.removeIf(c -> id.equals(c.phone) && "signup".equals(c.purpose));
            Code c = new Code();
            c.phone = id;
            c.purpose = "signup";
            c.code = newCode();
            c.name = name;
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            c.salt = Base64.getEncoder().encodeToString(salt);
            c.passwordHash = hash(password, c.salt);
            c.expires = System.currentTimeMillis() + CODE_LIFETIME;
            state.codes.add(c);
            send(id, "sign-up code", c.code);
            save();
            throw pendingVerification();
        }
        if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException(ApiErrorCode.invalidEmail);
        }
        Account a = create(id, null, name, password);
        sendValidation(a, id);
        return issueToken(a, true);
    }

    private static ApiException pendingVerification() {
        Map<String, String> payload = new HashMap<>();
        payload.put("timeout", String.valueOf(CODE_LIFETIME));
        return new ApiException(ApiErrorCode.pendingVerification, payload);
    }

    private void sendValidation(Account a, String email) {
        String t = newLinkToken();
        state.links.put(t, new String[]{a.id, "validate", email, String.valueOf(System.currentTimeMillis() + RESET_LIFETIME)});
        send(email, "validate your email", "/validate?token=" + t);
    }

    synchronized ApiToken signIn(String identity, String password) {
        Account a = find(identity);
        if (a == null) {
            throw new ApiException(ApiErrorCode.identityNotFound);
        }
        if (a.passwordHash == null || password == null || !a.passwordHash.equals(hash(password, a.salt))) {
            throw new ApiException(ApiErrorCode.passwordDoesNotMatch);
        }
        return issueToken(a, false);
    }

    synchronized void resendValidation(String identity) {
        Account a = find(identity);
        if (a == null) {
            throw new ApiException(ApiErrorCode.identityNotFound);
        }
        if (a.email == null || a.emailVerified) {
            throw new ApiException(ApiErrorCode.identityAlreadyValidated);
        }
        sendValidation(a, a.email);
        save();
    }

    /** The validation link of an email: marks it verified. */
    synchronized boolean validate(String t) {
        String[] link = state.links.get(t);
        if (link == null || !"validate".equals(link[1]) || Long.parseLong(link[3]) < System.currentTimeMillis()) {
            return false;
        }
        Account a = state.accounts.get(link[0]);
        if (a == null) {
            return false;
        }
        if (link[2].equals(a.email)) {
            a.emailVerified = true;
        } else if (a.moreEmails.containsKey(link[2])) {
            a.moreEmails.put(link[2], true);
        }
        state.links.remove(t);
        save();
        return true;
    }

    synchronized ApiToken verifyPhone(String code, Account signedIn) {
        Code c = takeCode(code, signedIn == null ? "signup" : "alias");
        if (c == null) {
            // what the app's code dialogs read as a wrong code (SmsVerificationDialog)
            throw new ApiException(ApiErrorCode.invalidAccountSecret);
        }
        if (signedIn != null) {
            signedIn.phone = c.phone;
            signedIn.phoneVerified = true;
            save();
            return issueToken(signedIn, false);
        }
        if (find(c.phone) != null) {
            throw new ApiException(ApiErrorCode.identityAlreadyExists);
        }
        Account a = create(null, c.phone, c.name, null);
        a.salt = c.salt;
        a.passwordHash = c.passwordHash;
        return issueToken(a, true);
    }

    private Code takeCode(String code, String purpose) {
        long now = System.currentTimeMillis();
        state.codes.removeIf(c -> c.expires < now);
        for (Code c : state.codes) {
            if (c.code.equals(code) && c.purpose.equals(purpose)) {
                state.codes.remove(c);
                return c;
            }
        }
        return null;
    }

    /** A reset by email stores a reset link (outbox); by phone it sends an SMS code. */
    synchronized void resetPasswordRequest(String identity) {
        Account a = find(identity);
        if (a == null) {
            throw new ApiException(ApiErrorCode.identityNotFound);
        }
        String id = normalize(identity);
        if (isPhone(id)) {
            Code c = new Code();
            c.phone = id;
            c.purpose = "reset";
            c.account = a.id;
            c.code = newCode();
            c.expires = System.currentTimeMillis() + CODE_LIFETIME;
            state.codes.add(c);
            send(id, "password reset code", c.code);
            save();
            throw pendingVerification();
        }
        String t = newLinkToken();
        state.links.put(t, new String[]{a.id, "reset", id, String.valueOf(System.currentTimeMillis() + RESET_LIFETIME)});
        send(id, "reset your password", "/reset-password?token=" + t);
        save();
    }

    synchronized ApiToken resetPasswordAttempt(String phone, String code, String password) {
        Code c = takeCode(code, "reset");
        if (c == null || !c.phone.equals(normalize(phone))) {
            throw new ApiException(ApiErrorCode.invalidResetPasswordToken);
        }
        Account a = state.accounts.get(c.account);
        if (a == null) {
            throw new ApiException(ApiErrorCode.accountNotFound);
        }
        setPassword(a, password);
        return issueToken(a, false);
    }

    /** The reset link of an email: sets the new password. */
    synchronized boolean resetPassword(String t, String password) {
        String[] link = state.links.get(t);
        if (link == null || !"reset".equals(link[1]) || Long.parseLong(link[3]) < System.currentTimeMillis()
                || password == null || password.isEmpty()) {
            return false;
        }
        Account a = state.accounts.get(link[0]);
        if (a == null) {
            return false;
        }
        setPassword(a, password);
        state.links.remove(t);
        save();
        return true;
    }

    /** resend-validation-after-reset: the validation of the account that a reset link belongs to. */
    synchronized void resendValidationForLink(String t) {
        String[] link = t == null ? null : state.links.get(t);
        Account a = link == null || !"reset".equals(link[1]) ? null : state.accounts.get(link[0]);
        if (a == null) {
            throw new ApiException(ApiErrorCode.invalidResetPasswordToken);
        }
        resendValidation(a.id);
    }

    synchronized boolean isResetLink(String t) {
        String[] link = state.links.get(t);
        return link != null && "reset".equals(link[1]);
    }

    synchronized void changePassword(Account a, String oldPassword, String newPassword) {
        if (a.passwordHash != null && (oldPassword == null || !a.passwordHash.equals(hash(oldPassword, a.salt)))) {
            throw new ApiException(ApiErrorCode.passwordDoesNotMatch);
        }
        setPassword(a, newPassword);
        save();
    }

    synchronized void setNewPassword(Account a, String newPassword) {
        setPassword(a, newPassword);
        save();
    }

    // ---- other networks: the sign-in stand-ins hand out codes that name an identity

    /** Issues a one-time code for an identity of network (ConnectType: 2 facebook, 3 google, 5 apple, 6 huawei). */
    synchronized String issueExternalCode(long network, String subject, String email, String name) {
        String t = newLinkToken();
        state.links.put(t, new String[]{String.valueOf(network), "external", subject, email == null ? "" : email, name == null ? "" : name});
        save();
        return t;
    }

    synchronized ApiToken connect(long network, String code) {
        String[] link = code == null ? null : state.links.remove(code);
        if (link == null || !"external".equals(link[1]) || Long.parseLong(link[0]) != network) {
            throw new ApiException(ApiErrorCode.invalidXChangeCode);
        }
        String external = network + ":" + link[2];
        for (Account a : state.accounts.values()) {
            if (a.externals.contains(external)) {
                return issueToken(a, false);
            }
        }
        String email = link[3].isEmpty() ? null : normalize(link[3]);
        Account a = email == null ? null : find(email);
        boolean isNew = a == null;
        if (a == null) {
            a = create(email, null, link[4].isEmpty() ? null : link[4], null);
            a.emailVerified = email != null;
            a.connectType = network;
        }
        a.externals.add(external);
        return issueToken(a, isNew);
    }

    // ---- profile

    UserProfile profile(Account a) {
        UserProfile p = new UserProfile();
        p.setEmail(a.email);
        p.setName(a.name);
        p.setPhoneNumber(a.phone);
        p.setIdentityId(a.id);
        p.setProfilePic(LocalServer.absolute(a.picture));
        p.setConnectType(a.connectType);
        p.setVerified(a.email != null ? a.emailVerified : a.phoneVerified);
        p.setHasEmail(a.email != null);
        p.setHasPhoneNumber(a.phone != null);
        p.setMetadata(new HashMap<>(a.meta));
        List<Alias> aliases = new ArrayList<>();
        boolean removable = a.email != null && a.phone != null;
        if (a.email != null) {
            aliases.add(new Alias(a.email, "email", removable, false, a.emailVerified ? Alias.Verified.yes : Alias.Verified.noButCanLogin));
        }
        // an added address signs in once verified
        a.moreEmails.forEach((e, verified) -> aliases.add(new Alias(e, "email", true, false,
                verified ? Alias.Verified.yes : Alias.Verified.no)));
        if (a.phone != null) {
            aliases.add(new Alias(a.phone, "phone", removable, false, a.phoneVerified ? Alias.Verified.yes : Alias.Verified.no));
        }
        p.setAliases(aliases);
        p.setCurrentAlias(a.email != null ? a.email : a.phone);
        return p;
    }

    AccountProfile accountProfile(Account a) {
        AccountProfile p = new AccountProfile();
        p.setId(a.id);
        p.setEmail(a.email);
        p.setPhone(a.phone);
        p.setName(a.name != null ? a.name : a.email != null ? a.email : a.phone);
        p.setPhotoUrl(LocalServer.absolute(a.picture));
        p.setUpdated(new Date(a.created));
        p.setHasFilemanWithChats(true);
        return p;
    }

    synchronized ApiToken saveEmail(Account a, String address, String tkn) {
        String email = normalize(address);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException(ApiErrorCode.invalidEmail);
        }
        Account other = find(email);
        for (Account b : state.accounts.values()) {
            if (b != a && b.moreEmails.containsKey(email)) {
                other = b;
            }
        }
        if (other != null && other != a) {
            throw new ApiException(ApiErrorCode.identityAlreadyExists);
        }
        if (a.email == null) {
            a.email = email;
            a.emailVerified = false;
        } else if (!email.equals(a.email) && !a.moreEmails.containsKey(email)) {
            a.moreEmails.put(email, false);
        }
        sendValidation(a, email);
        save();
        return apiToken(a, tkn, false);
    }

    synchronized ApiToken deleteAlias(Account a, String alias, String tkn) {
        String id = normalize(alias);
        if (id != null && a.moreEmails.containsKey(id)) {
            a.moreEmails.remove(id);
        } else if (id != null && id.equals(a.email) && a.phone != null) {
            a.email = null;
        } else if (id != null && id.equals(a.phone) && a.email != null) {
            a.phone = null;
        } else {
            throw new ApiException(isPhone(id) ? ApiErrorCode.couldNotDeleteNumber : ApiErrorCode.couldNotDeleteEmail);
        }
        save();
        return apiToken(a, tkn, false);
    }

    /** A phone alias of a signed-in account: an SMS code, confirmed with verify-number-after-save. */
    synchronized void sendAliasCode(Account a, String alias) {
        String id = normalize(alias);
        if (!isPhone(id)) {
            if (!id.equals(a.email) && !a.moreEmails.containsKey(id)) {
                throw new ApiException(ApiErrorCode.identityNotFound);
            }
            sendValidation(a, id);
            save();
            return;
        }
        Account other = find(id);
        if (other != null && other != a) {
            throw new ApiException(ApiErrorCode.identityAlreadyExists);
        }
        Code c = new Code();
        c.phone = id;
        c.purpose = "alias";
        c.account = a.id;
        c.code = newCode();
        c.expires = System.currentTimeMillis() + CODE_LIFETIME;
        state.codes.add(c);
        send(id, "phone verification code", c.code);
        save();
    }

    synchronized void deleteAccount(Account a) {
        state.accounts.remove(a.id);
        state.tokens.values().removeIf(t -> t.account.equals(a.id));
        save();
    }

    // ---- devices (anonymous requests, keyed by their "pushtkn" header)

    synchronized Device device(String id) {
        return state.devices.computeIfAbsent(id == null ? "" : id, k -> new Device());
    }

    synchronized List<Message> outbox() {
        return new ArrayList<>(state.outbox);
    }
}
