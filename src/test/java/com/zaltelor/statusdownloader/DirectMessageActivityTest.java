/*
 * Drives DirectMessageActivity. A number that is valid for the country chosen in the
 * CountryCodePicker opens a chat link, the end icon of the phone field pastes from the clipboard,
 * and the back icon finishes the activity. A native ad is requested only when AppRater has no
 * purchase saved.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppRater;

@RunWith(RobolectricTestRunner.class)
public class DirectMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DirectMessageActivity start() {
        return Robolectric.buildActivity(DirectMessageActivity.class).setup().get();
    }

    @Test
    public void validNumberOpensChatAndInvalidOneShowsToast() {
        DirectMessageActivity activity = start();
        ((CountryCodePicker) activity.findViewById(R.id.countryCodepicker)).setCountryForNameCode("IN");
        EditText phone = activity.findViewById(R.id.edt_phone);
        ((EditText) activity.findViewById(R.id.edt_message)).setText("Hi & bye #2");

        // Three digits are not a valid number for IN, so only the toast shows and nothing starts.
        phone.setText("123");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A valid number goes into the link as country code plus number with no plus sign, and #
        // in the message is encoded as %23.
        phone.setText("9876543210");
        activity.findViewById(R.id.btn_send).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=919876543210&text=Hi%20%26%20bye%20%232", chat.getDataString());
    }

    @Test
    public void endIconPastesClipboardAndBackCloses() {
        DirectMessageActivity activity = start();
        EditText phone = activity.findViewById(R.id.edt_phone);
        View pasteIcon = activity.findViewById(com.google.android.material.R.id.text_input_end_icon);

        // With nothing on the clipboard, the paste icon leaves the typed number as it is.
        phone.setText("98765");
        pasteIcon.performClick();
        assertEquals("98765", phone.getText().toString());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("number", "9876543210"));
        // Once the clipboard holds plain text, the icon replaces the field's content with it.
        pasteIcon.performClick();
        assertEquals("9876543210", phone.getText().toString());

        activity.findViewById(R.id.im_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAdIsAskedForOnlyWithoutPurchaseAndFails() {
        DirectMessageActivity activity = start();
        // One log under the tag adsadsf marks the ad request, and the ad container stays empty
        // because the request fails here.
        assertEquals(1, ShadowLog.getLogsForTag("adsadsf").size());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_container)).getChildCount());

        ShadowLog.reset();
        // Saving isPurchased as the string true skips the request, so a fresh activity logs
        // nothing under that tag.
        AppRater.saveString(app, "isPurchased", "true");
        start();
        assertTrue(ShadowLog.getLogsForTag("adsadsf").isEmpty());
    }
}
