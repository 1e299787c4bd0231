/*
 * Drives a first launch under Robolectric: the guide page must come up first, and its enter button
 * must lead to the login page. By then the isFirstIn preference must have been written as false,
 * and a privacy dialog must be showing with its confirm button labelled 确定.
 */
package com.calnolia.swcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnolia.swcommunity.activity.SCGuidePageActivity;
import com.calnolia.swcommunity.activity.SCLoginActivity;
import com.calnolia.swcommunity.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstRunShowsGuideThenLoginWithPrivacyDialog() {
        Host host = new Host();
        host.launch();
        host.settle();
        assertTrue(host.top() instanceof SCGuidePageActivity);
        host.tap(R.id.guide_page_enter_btn);
        host.waitFor(SCLoginActivity.class);
        // The default here is true, so this assertion only passes if the flag was really stored as
        // false.
        assertFalse(Host.prefs().getBoolean("isFirstIn", true));
        assertTrue(Host.dialog() instanceof PrivacyDialog);
        assertEquals("确定", host.text(R.id.privacy_dialog_yes_btn));
    }
}
