package com.talnerio.isslattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.HrServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HrServer hrServer;
    private MySharedPreparence preparence;

    @Before
    public void setUp() throws Exception {
        hrServer = StandIns.start(MainActivity.getMacAddr());
        preparence = new MySharedPreparence(RuntimeEnvironment.getApplication());
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenShowsTitleIpMacAndNetworkTime() throws Exception {
        final MainActivity activity = launch();
        assertEquals("ISSL Attendance", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(MainActivity.getMacAddr(), text(activity, R.id.tvMacAddress));
        assertEquals(MainActivity.getMacAddr(), preparence.getMacAddress());
        // IP and time are filled in from network replies, so both are awaited before being read.
        StandIns.waitFor(() -> !text(activity, R.id.tvIpAddress).isEmpty() && !text(activity, R.id.tvDateAndTime).isEmpty());
        assertEquals("127.0.0.1", text(activity, R.id.tvIpAddress));
        long shown = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").parse(text(activity, R.id.tvDateAndTime)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);

        // later launches show the stored MAC, not a fresh read
        preparence.setMacAddress("0A:1B:2C:3D:4E:5F");
        assertEquals("0A:1B:2C:3D:4E:5F", text(launch(), R.id.tvMacAddress));
    }

    @Test
    public void confirmedMacHidesWarningAndIsNotAskedAgain() throws Exception {
        final MainActivity activity = launch();
        StandIns.waitFor(() -> preparence.isMacAdded());
        assertEquals(View.GONE, activity.findViewById(R.id.tvWarning).getVisibility());

        final MainActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.tvWarning).getVisibility());
        StandIns.waitFor(() -> !text(again, R.id.tvIpAddress).isEmpty());
        assertEquals(1, hrServer.macChecks.size());
    }

    @Test
    public void unknownMacShowsWarning() throws Exception {
        hrServer = StandIns.start();
        MainActivity activity = launch();
        StandIns.waitFor(() -> hrServer.macChecks.size() == 1);
        // settle gives the reply time to be handled before the warning's visibility and the stored
        // flag are read.
        StandIns.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvWarning).getVisibility());
        assertFalse(preparence.isMacAdded());
    }

    @Test
    public void drawerCheckboxesStartFromStoredValuesAndStoreClicks() {
        // Sound is stored as on and the others keep their stored defaults, so the boxes' first
        // states show they come from the store.
        preparence.setSoundStatus(true);
        Menu menu = ((NavigationView) launch().findViewById(R.id.nav_view)).getMenu();
        CheckBox sound = menu.findItem(R.id.sound).getActionView().findViewById(R.id.checkbox);
        CheckBox vibration = menu.findItem(R.id.vibration).getActionView().findViewById(R.id.checkbox);
        CheckBox notification = menu.findItem(R.id.notification).getActionView().findViewById(R.id.checkbox);
        assertTrue(sound.isChecked());
        assertFalse(vibration.isChecked() || notification.isChecked());

        // Each click flips its box, and each new state must be in the store as soon as the click
        // returns.
        sound.performClick();
        vibration.performClick();
        notification.performClick();
        assertFalse(preparence.getSoundStatus());
        assertTrue(preparence.getVibrationStatus());
        assertTrue(preparence.getNotificationStatus());
    }

    @Test
    public void macRowCopiesStoredMac() {
        preparence.setMacAddress("0A:1B:2C:3D:4E:5F");
        MainActivity activity = launch();
        ((View) activity.findViewById(R.id.tvMacAddress).getParent()).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("0A:1B:2C:3D:4E:5F", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOpenDrawerElseFinishes() {
        MainActivity activity = launch();
        final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed, and that
        // first press must close it instead of finishing.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // the closing slide runs on the animation clock, and a frame's draw moves it on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, back falls through to finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fabShowsSnackbar() throws Exception {
        final MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        // The snackbar's text is awaited rather than read straight after the click.
        StandIns.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Replace with your own action",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void launchQueuesStoredSessionOnceAndResetsIt() {
        preparence.setCurrentIpAddress("127.0.0.1");
        preparence.setCurrentTime(1573480800000L);
        // no IP reply, so the launch's own attendance check changes nothing
        MainActivity.URL_FOR_IP_ADDRESS = hrServer.url("/missing");
        launch();
        assertEquals(Collections.singletonList("1573480800000"), preparence.getQueue());
        assertEquals("none", preparence.getCurrentIpAddress());
        assertEquals(0, preparence.getCurrentTime());

        // The second launch finds no stored session, so the queue still holds one entry.
        launch();
        assertEquals(1, preparence.getQueue().size());
    }
}
