/*
 * Inflates the radio controls layout at exactly 320 px wide and checks that four control labels
 * each fit on one line. Native graphics mode makes text measurement give real line counts.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    @Test
    public void controlLabelsReadOnOneLineOnA320pxWideScreen() {
        View controls = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.radio_controls, null);
        // The width is fixed at 320 and the height is unbounded, so the line breaks depend on
        // width alone.
        controls.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        controls.layout(0, 0, 320, controls.getMeasuredHeight());
        for (int id : new int[] {R.id.indicator_shuffle_box, R.id.prev, R.id.next, R.id.indicator_repeat_box})
            assertEquals(1, ((TextView) controls.findViewById(id)).getLineCount());
    }
}
