package com.ixsalin.clinisys.transfert.pharmacie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: launches the manifest's MAIN/LAUNCHER activity in Robolectric, as
 * Android would, against the clinic's server of Config (the stand-in on this machine), and prints
 * its screen. With -Duser= and -Dpassword= it logs in and prints the screen that opens.
 * Run: mvn test -Dtest=Start [-Duser=pharma -Dpassword=pharma]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("== " + launcher.activityInfo.name + "\n" + Helper.screen(activity));
        if (System.getProperty("user") == null)
            return;
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(System.getProperty("user"));
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(System.getProperty("password"));
        Helper.click(activity, "Connexion");
        Helper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Helper.waitFor(() -> Helper.screen(opened).contains("/"));
        System.out.println("== " + next.getComponent().getClassName() + "\n" + Helper.screen(opened));
    }
}
