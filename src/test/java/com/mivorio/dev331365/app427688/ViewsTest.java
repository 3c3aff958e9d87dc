package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private static int duration(SlidingPanel panel) throws Exception {
        Field field = SlidingPanel.class.getDeclaredField("animationDuration");
        field.setAccessible(true);
        return field.getInt(panel);
    }

    @Test
    public void slidingPanelTakesItsDurationFromTheLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(500, duration(new SlidingPanel(app, Robolectric.buildAttributeSet().addAttribute(R.attr.speed, "500").build())));
        assertEquals(300, duration(new SlidingPanel(app, Robolectric.buildAttributeSet().build())));
    }

    private static MotionEvent event(long down, long time, int action, float spread) {
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 240;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Spreads two fingers from 200 px apart to 520 px apart around (160, 240). */
    private static List<float[]> spread(TouchHandler handler) {
        final List<float[]> steps = new ArrayList<float[]>();
        handler.listener = new ScaleCallback() {
            @Override
            public boolean onScale(float val, float xFoc, float yFoc) {
                steps.add(new float[] {val, xFoc, yFoc});
                return true;
            }
        };
        long down = SystemClock.uptimeMillis();
        handler.onTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 100));
        handler.onTouchEvent(event(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (int i = 1; i <= 8; i++)
            handler.onTouchEvent(event(down, down + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 + 20 * i));
        return steps;
    }

    @Test
    public void pinchHandlersReportScaleAndFocus() {
        Application app = RuntimeEnvironment.getApplication();
        float total = 1;
        for (float[] step : spread(new MultiTouchHandler(app))) {
            assertTrue(step[0] > 1);
            total *= step[0];
            assertEquals(160, step[1], 1);
            assertEquals(240, step[2], 1);
        }
        assertEquals(2.6, total, 0.1);
        // The platform detector finds the gesture; Robolectric's shadow of it reports factor 1.
        List<float[]> steps = spread(new ScaleGestureHandler(app));
        assertTrue(steps.size() > 0);
        assertEquals(160, steps.get(0)[1], 1);
        assertEquals(240, steps.get(0)[2], 1);
    }
}
