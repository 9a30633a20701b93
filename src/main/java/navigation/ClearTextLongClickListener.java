/*
 * Clears the given EditText on a long press and returns true, which consumes the long click so no
 * further handling runs.
 */
package navigation;

import android.view.View;
import android.widget.EditText;

public final class ClearTextLongClickListener
    implements
    View.OnLongClickListener {

    public final EditText input;


    @Override
    public final boolean onLongClick(
    final View view) {

        input.getText()
            .clear();

        return true;
    }


    public ClearTextLongClickListener(
    final EditText input) {

        this.input = input;
    }
}
