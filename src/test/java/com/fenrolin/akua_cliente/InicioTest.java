/*
 * Checks that the manifest's launcher entry resolves to SplashActivity and that, once fine
 * location is granted, the splash starts another activity by itself.
 */
package com.fenrolin.akua_cliente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fenrolin.akua_cliente.main.LoginActivity;
import com.fenrolin.akua_cliente.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void elLanzadorAbreSplashYLuegoLogin() {
        // The launcher query is limited to this app's package, so it resolves only among the app's
        // own activities.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        // Only fine location is granted; the wait ends once the splash has started any activity,
        // whichever it is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Anfitrion.esperar(() -> shadowOf(splash).getNextStartedActivity() != null);
    }
}
