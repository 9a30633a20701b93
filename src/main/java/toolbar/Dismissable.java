/*
 * Single-method interface for objects closed through a dismiss() call.
 */
package toolbar;

public interface Dismissable {
    void dismiss();
}
