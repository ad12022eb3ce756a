/*
 * Checks the direct message form on the Tools tab of the Status page. The send button builds a
 * chat link from the country code, the phone number and the URL-encoded message, and the second
 * button sends the same link bound to the business package. An empty country code or phone number
 * only shows a toast and starts nothing.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.zaltelor.statusdownloader.MainActivity;
import com.zaltelor.statusdownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Opens the Tools tab of the Status page, as a user reaches it in MainActivity. */
    @Before
    public void openToolsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btStatus).performClick();
        // Idling the main looper after each click lets the work it posted take effect before the
        // next lookup.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sendOpensChatLinkAndBusinessBindsTheApp() {
        // The country field starts out filled with +91.
        assertEquals("+91", field(R.id.edt_country).getText().toString());
        field(R.id.edt_phone).setText("12345");
        field(R.id.edt_message).setText("hi & bye");

        activity.findViewById(R.id.btn_send).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The number is the country code followed directly by the phone. In the message, spaces
        // become %20 and & becomes %26.
        assertEquals("https://api.whatsapp.com/send?phone=+9112345&text=hi%20%26%20bye",
                chat.getDataString());
        // No package is set, so any app that handles the link may open it.
        assertNull(chat.getPackage());

        activity.findViewById(R.id.btn_send2).performClick();
        Intent business = shadowOf(app).getNextStartedActivity();
        // The business button reuses the exact same link and only adds the package.
        assertEquals(chat.getDataString(), business.getDataString());
        assertEquals("com.whatsapp.w4b", business.getPackage());
    }

    @Test
    public void emptyCountryOrPhoneOnlyShowsToast() {
        String required = "Please Enter Country Code or Phone number";
        // The phone field is still empty here, so send refuses even with the default country code.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(required, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Clearing the country while a phone is set is refused too, on the second button as well,
        // and neither case starts an activity.
        field(R.id.edt_country).setText("");
        field(R.id.edt_phone).setText("12345");
        activity.findViewById(R.id.btn_send2).performClick();
        assertEquals(required, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
