/*
 * Callback that, when invoked with a floating action button, sets its X translation to
 * bar.g(alignment) and then passes the button's o method a nested callback plus true; that nested
 * callback only reads the static BottomAppBar.x and null-checks the bar.
 */
package app.bottomappbar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public final class FabAlignCallback extends FloatingActionButton.a_2 {
    public final int alignment;
    public final BottomAppBar bottomAppBar;

    public FabAlignCallback(BottomAppBar bottomAppBar, int alignment) {
        this.bottomAppBar = bottomAppBar;
        this.alignment = alignment;
    }

    @Override
    public void a(@NonNull FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.g(alignment));
        fab.o(new FloatingActionButton.a_2() {
            @Override
            public void b() {
                int value = BottomAppBar.x;
                Objects.requireNonNull(bottomAppBar);
            }
        }, true);
    }
}
