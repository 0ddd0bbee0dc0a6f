package com.talnerio.isslattendance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.HrServer;

/**
 * The README's start, not a test: it starts the stand-ins of stubs/ (the HR server with the MACs
 * given as -Dmacs=A,B), opens MainActivity under Robolectric pointed at them, prints what the screen
 * shows and saves it as target/screen.png. Then it plays the system's part once: it runs job 101,
 * opens the app a second time, and waits for the session upload that the HR stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        final HrServer hrServer = StandIns.start(System.getProperty("macs", "").split(","));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> !text(activity, R.id.tvIpAddress).isEmpty()
                && !text(activity, R.id.tvDateAndTime).isEmpty() && !hrServer.macChecks.isEmpty());
        StandIns.settle();

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("IP: " + text(activity, R.id.tvIpAddress));
        System.out.println("MAC: " + text(activity, R.id.tvMacAddress));
        System.out.println("Date and time: " + text(activity, R.id.tvDateAndTime));
        System.out.println("Warning shown: " + (activity.findViewById(R.id.tvWarning).getVisibility() == View.VISIBLE));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.sound, R.id.vibration, R.id.notification}) {
            MenuItem item = menu.findItem(id);
            System.out.println(item.getTitle() + " checked: " + ((CheckBox) item.getActionView().findViewById(R.id.checkbox)).isChecked());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");

        final MySharedPreparence preparence = new MySharedPreparence(activity);
        final long sessionTime = preparence.getCurrentTime();
        System.out.println("Running job 101");
        Robolectric.setupService(JobScheduler.class).onStartJob(null);
        StandIns.waitFor(() -> preparence.getCurrentTime() != sessionTime);
        System.out.println("Opening the app again");
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.waitFor(() -> !hrServer.uploads.isEmpty());
        System.out.println("HR server received: " + hrServer.uploads);
    }
}
