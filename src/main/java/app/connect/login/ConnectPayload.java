package app.connect.login;

/**
 * Extra information that travels with a ConnectEvent: where a sign-in or sign-out came from.
 */
public interface ConnectPayload {
}
