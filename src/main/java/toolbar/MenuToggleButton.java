/*
 * AppCompat toggle button whose protected constructor passes null as its Context.
 */
package toolbar;

import androidx.appcompat.widget.AppCompatToggleButton;

public final class MenuToggleButton extends AppCompatToggleButton {
    protected MenuToggleButton() {
        super(null);
    }
}
