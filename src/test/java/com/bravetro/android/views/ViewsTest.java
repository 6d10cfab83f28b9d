/*
 * Tests three custom views. CirclePulseLayout's pulse is measured by how many ring children it
 * adds over three seconds of main-looper time. GreenButton is built from a ColorButton attribute
 * set and checked for its colours and font. SvpnDrawerLayout's edge touch slop is read by
 * reflection from DrawerLayout's right dragger. The static ringsIn3s is public so other tests can
 * count rings on a layout that is already pulsing.
 */
package com.bravetro.android.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravetro.android.R;
import com.bravetro.android.utils.Fonts;
import com.bravetro.android.utils.SvpnDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Rings the layout's pulse adds in 3 s (animations off, as the main screen's tests run). */
    public static int ringsIn3s(View layout) {
        // A duration scale of 0 makes each animation end at once, so only the timing of ring
        // additions decides the count.
        ValueAnimator.setDurationScale(0f);
        // A one-element array, because the anonymous listener cannot assign a captured local
        // variable.
        int[] rings = {0};
        ((ViewGroup) layout).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only additions are counted, so rings removed after their animation do not lower
                // the count.
                rings[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // idleFor moves the paused main looper's clock forward 3 s and runs everything posted for
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return rings[0];
    }

    private int ringsIn3s(CirclePulseLayout.PulseType type) {
        CirclePulseLayout layout = new CirclePulseLayout(activity, null);
        layout.startPulse(type);
        return ringsIn3s(layout);
    }

    @Test
    public void connectingPulsesFasterThanConnected() {
        // connecting: rings at 0, 0.4, 0.8, 1.83, 2.23, 2.63 s; connected: every 1.16 s
        assertEquals(6, ringsIn3s(CirclePulseLayout.PulseType.CONNECTING));
        // At one ring every 1.16 s, rings fall at 0, 1.16 and 2.32 s, which is 3 within the
        // window.
        assertEquals(3, ringsIn3s(CirclePulseLayout.PulseType.CONNECTED));

        // none once the layout has left its window, as when its screen closes
        CirclePulseLayout closed = new CirclePulseLayout(activity, null);
        // Attaching the layout to the activity first makes the later removeView a real detach from
        // the window.
        activity.setContentView(closed);
        closed.startPulse(CirclePulseLayout.PulseType.CONNECTED);
        ((ViewGroup) closed.getParent()).removeView(closed);
        // The pulse was started while attached, so 0 shows it adds nothing after detaching.
        assertEquals(0, ringsIn3s(closed));
    }

    private static int faceColor(Drawable background, int[] state) {
        background.setState(state);
        LayerDrawable layers = (LayerDrawable) background.getCurrent();
        // Without a shadow, each state's drawable holds only the face layer.
        assertEquals(1, layers.getNumberOfLayers());
        return ((GradientDrawable) layers.getDrawable(0)).getColor().getDefaultColor();
    }

    @Test
    public void greenButtonBuildsFromTheColorButtonAttributes() {
        // Red fill, green when pressed and no shadow, so the two colours can be told apart in the
        // checks below.
        GreenButton button = new GreenButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fillColor, "#ff0000")
                .addAttribute(R.attr.pressedColor, "#00ff00")
                .addAttribute(R.attr.withShadow, "false")
                .build());
        assertEquals(Color.GREEN, faceColor(button.getBackground(), new int[] {android.R.attr.state_pressed}));
        assertEquals(Color.RED, faceColor(button.getBackground(), new int[] {}));
        // GreenButton also applies the app's shared typeface.
        assertEquals(Fonts.typeface, button.getTypeface());
    }

    @Test
    public void drawerLayoutDoublesTheEdgeTouchSlop() throws Exception {
        // mRightDragger is private in DrawerLayout, so it is read by reflection, and this field
        // name must exist in the DrawerLayout in use.
        Field right = DrawerLayout.class.getDeclaredField("mRightDragger");
        right.setAccessible(true);
        ViewDragHelper dragger = (ViewDragHelper) right.get(new SvpnDrawerLayout(activity));
        // For example, a scaled touch slop of 8 px must become 16 px on the right dragger.
        assertEquals(2 * ViewConfiguration.get(activity).getScaledTouchSlop(), dragger.getTouchSlop());
    }
}
