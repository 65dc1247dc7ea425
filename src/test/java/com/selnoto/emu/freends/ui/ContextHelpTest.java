/*
 * Opens ContextHelp with the CONTEXTHELPID extra set to a string resource id. It checks that the
 * help box shows that string and that a tap on the box finishes the activity.
 */
package com.selnoto.emu.freends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContextHelpTest {

    @Test
    public void showsTheGivenTextAndClosesOnTap() {
        // The extra carries a resource id, not the text itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContextHelp.class)
                .putExtra("CONTEXTHELPID", R.string.str_ui_help_firstgame);
        ActivityController<ContextHelp> controller =
                Robolectric.buildActivity(ContextHelp.class, intent).setup();
        ContextHelp activity = controller.get();

        TextView box = activity.findViewById(R.id.ui_helpbox);
        assertEquals(activity.getString(R.string.str_ui_help_firstgame), box.getText().toString());
        assertFalse(activity.isFinishing());

        // The tap goes to help_box, while the text sits in ui_helpbox.
        activity.findViewById(R.id.help_box).performClick();
        assertTrue(activity.isFinishing());
    }
}
