package com.zaltelor.statusdownloader.whatsDelete.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.database.ChatRepository;
import constants.WhatsAppPackages;

@RunWith(RobolectricTestRunner.class)
public class SelectTheAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static void install(String pack, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void firstTimeOffersInstalledAppsKeepsChoiceAndOpensDeletedMessages() {
        install(WhatsAppPackages.WHATSAPP_PACKAGE, "WhatsApp");
        SelectTheApps activity = Robolectric.buildActivity(SelectTheApps.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.apps_list);
        assertEquals(1, list.getChildCount());
        CheckBox box = (CheckBox) list.getChildAt(0);
        assertEquals("WhatsApp", box.getText().toString());
        assertFalse(box.isChecked());

        // Nothing chosen: nothing is kept.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.toast_select_atleast_one_item), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("SETUP", 0).getBoolean("setup", false));

        box.performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(Collections.singletonList(WhatsAppPackages.WHATSAPP_PACKAGE), new ChatRepository(app).getPackageNames());
        assertTrue(app.getSharedPreferences("SETUP", 0).getBoolean("setup", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnSeenMessageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheMenuChangesTheChoiceAndReturns() {
        install(WhatsAppPackages.WHATSAPP_PACKAGE, "WhatsApp");
        install(WhatsAppPackages.BUSINESS_PACKAGE, "WA Business");
        new ChatRepository(app).savePackageNames(Arrays.asList(WhatsAppPackages.WHATSAPP_PACKAGE));
        Intent intent = new Intent(app, SelectTheApps.class).putExtra("key", 1);
        SelectTheApps activity = Robolectric.buildActivity(SelectTheApps.class, intent).setup().get();
        LinearLayout list = activity.findViewById(R.id.apps_list);
        assertEquals(2, list.getChildCount());
        assertTrue(((CheckBox) list.getChildAt(0)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1)).isChecked());

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(Collections.singletonList(WhatsAppPackages.BUSINESS_PACKAGE), new ChatRepository(app).getPackageNames());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnSeenMessageActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
