/*
 * Inflates a real layout that holds a ColorButton and checks that its XML attributes reach both
 * the button's fields and its background. The background is a StateListDrawable: after setState,
 * its current item is a LayerDrawable, and faceColor reads the solid colour of the top layer for
 * the pressed and normal states.
 */
package com.bravetro.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.bravetro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorButtonTest {

    private static int faceColor(Drawable background, int[] state) {
        background.setState(state);
        LayerDrawable layers = (LayerDrawable) background.getCurrent();
        // The face is the last layer, above the shadow layer when there is one.
        GradientDrawable face = (GradientDrawable) layers.getDrawable(layers.getNumberOfLayers() - 1);
        // GradientDrawable.getColor returns a ColorStateList, and its default colour is the single
        // fill that was set.
        return face.getColor().getDefaultColor();
    }

    @Test
    public void layoutAttributesColourThePressedAndNormalBackgrounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_congratulations, null);
        ColorButton button = root.findViewById(R.id.continueGreenButton);

        int green = activity.getResources().getColor(R.color.green_button);
        int pressed = activity.getResources().getColor(R.color.green_button_pressed);
        assertEquals(green, button.fillColor);
        assertEquals(pressed, button.pressedColor);
        assertTrue(button.withShadow);

        Drawable background = button.getBackground();
        assertTrue(background instanceof StateListDrawable);
        assertEquals(pressed, faceColor(background, new int[] {android.R.attr.state_pressed}));
        assertEquals(green, faceColor(background, new int[] {}));
        // with a shadow, the normal face sits above and left of the shadow layer
        LayerDrawable normal = (LayerDrawable) background.getCurrent();
        assertEquals(2, normal.getNumberOfLayers());
        // Layer 1 is the face, and its right inset of 4 pixels is what leaves the shadow layer
        // showing at that side.
        assertEquals(4, normal.getLayerInsetRight(1));
    }
}
