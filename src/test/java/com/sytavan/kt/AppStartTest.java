/*
 * Runs the splash screen twice in one Robolectric app to check the privacy agreement. On the first
 * start an AlertDialog shows, and ticking its checkbox then pressing agree closes it; a second
 * start shows none. The first checks confirm that the application is HRemoteApp and that
 * ContextWrap and the Remote library both got a context.
 */
package com.sytavan.kt;

import android.app.AlertDialog;
import android.app.Dialog;

import com.rallevia.hremotelib.Remote;
import com.sysatix.hremote.data.ContextWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsPrivacyDialogUntilAcceptedWithTick() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HRemoteApp);
        assertSame(RuntimeEnvironment.getApplication(), ContextWrap.getApplicationContext());
        assertNotNull(Remote.getContext());

        Robolectric.buildActivity(RemoteStartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        dialog.findViewById(R.id.cb_isShow).performClick();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());

        // Forgets the first start's dialog, so the check below sees only what the second start
        // opens: either nothing, or a dialog that is not showing.
        ShadowDialog.reset();
        Robolectric.buildActivity(RemoteStartActivity.class).setup();
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later == null || !later.isShowing());
    }
}
