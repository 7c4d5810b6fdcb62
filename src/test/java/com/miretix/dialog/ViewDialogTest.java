/*
 * Checks ViewDialog's window sizing helpers against the display size: margins are taken off both
 * sides, a zero margin fills the screen, and the fit mode keeps the side margins on width while
 * the height wraps its content. It also checks that the dialog reports itself initialised only
 * after show.
 */
package com.miretix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewDialogTest {

    @Test
    public void sizesLeaveTheGivenMarginsOnEachSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewDialog dialog = new ViewDialog(activity, new TextView(activity));

        // The setters chain. 40 per side takes 80 off the width and 30 per side takes 60 off the
        // height.
        dialog.setBgTransparent().setFixedBothSideSpace(40, 30);
        assertEquals(dm.widthPixels - 80, dialog.attributes.width);
        assertEquals(dm.heightPixels - 60, dialog.attributes.height);

        // A zero margin leaves the full display width and height.
        dialog.setFixed(0);
        assertEquals(dm.widthPixels, dialog.attributes.width);
        assertEquals(dm.heightPixels, dialog.attributes.height);

        // 50 per side gives widthPixels-100, while the height wraps. These values are read from
        // the window's own attributes, not the attributes field.
        dialog.setFit(50);
        assertEquals(dm.widthPixels - 100, dialog.window.getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, dialog.window.getAttributes().height);

        // isInit changes from false to true only through show.
        assertFalse(dialog.isInit());
        dialog.show();
        assertTrue(dialog.isInit());
    }
}
