package buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * A button of the floating actions menu, built from one menu item; its id is the item's id.
 */
public class MenuButton extends FloatingActionButton {

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        setTitle(title != null ? title.toString() : null);
    }
}
