package navigation;

/**
 * Has no members: implementing it adds only a type to test for.
 */
public interface NavigationMarker {}
