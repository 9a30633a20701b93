package permissions;

/**
 * Marks a holder of the browse state of a permission flow.
 */
public interface PermissionListener {
}
