/*
 * A Robolectric test with native graphics, so text widths come from real font measuring, that lays
 * out TwoLineTextView in first-line-only mode at a width with room to spare and checks that the
 * name is not cut.
 */
package com.fenlerel.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The name row of the share and chat lists in first-line-only mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoLineTextViewTest {
    @Test
    public void aNameThatFitsBesideThePaddingIsNotCut() {
        TwoLineTextView view = new TwoLineTextView(RuntimeEnvironment.getApplication(), null);
        view.firstLineOnly = true;
        view.setPadding(16, 0, 16, 0);
        String name = "Quarterly_report.pdf";
        view.setText(name);
        // the padding, the name and the ellipsis, with 16 pixels to spare
        int width = 32 + 16 + (int) Math.ceil(view.getPaint().measureText(name) + view.getPaint().measureText("\u2026"));
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An exact width and an unspecified height force the layout at that width, after which the
        // text must still equal the whole name.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(name, view.getText().toString());
    }
}
