package app.prefs;

/**
 * Generic marker type with no members; T is unconstrained.
 */
public interface ResultToken<T> {

}
