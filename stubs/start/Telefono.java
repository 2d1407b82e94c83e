// Stand-in for the phone: starts the backend replacement and launches the app under Robolectric as a user would.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.fenrolin.akua_cliente.controllers.UsuarioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Servidor;

/**
 * Run with: mvn -B -q test -Dtest=Telefono -Dsurefire.failIfNoSpecifiedTests=false
 * Opens the launcher activity from the manifest, answers the location prompt with "allow", lets the
 * screens run for a few seconds and prints each screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Telefono {

    @Test
    public void encender() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit's Android platform: callbacks on the main looper
        Servidor servidor = Servidor.iniciar(0);
        System.setProperty("akua.servidor", servidor.url());
        System.setProperty("akua.directions", servidor.url() + "maps/api/directions/");
        System.out.println("[telefono] servidor en " + servidor.url());

        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(lanzador, 0);
        lanzador.setClassName(app, info.activityInfo.name);

        Activity pantalla = abrir(lanzador);
        // Unlike a real phone, the run ends after three screens past the launcher, or earlier when
        // a screen starts nothing within 6000 ms.
        for (int i = 0; i < 3 && pantalla != null; i++) {
            Intent siguiente = esperarSiguiente(pantalla, 6000);
            pantalla = siguiente == null ? null : abrir(siguiente);
        }
        System.out.println("[telefono] servidor principal guardado: " + UsuarioController.getIP());
        servidor.detener();
    }

    private Activity abrir(Intent intent) throws Exception {
        System.out.println("[telefono] abre " + intent.getComponent().getShortClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        String[] pedido = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Unlike a real phone, no dialog waits for the user: every requested permission is granted
        // at once, and onRequestPermissionsResult is called directly with PERMISSION_GRANTED for
        // each.
        if (pedido != null) {
            System.out.println("[telefono] el usuario permite " + String.join(", ", pedido));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido);
            int[] concedidos = new int[pedido.length];
            java.util.Arrays.fill(concedidos, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, pedido, concedidos);
        }
        return activity;
    }

    private Intent esperarSiguiente(Activity activity, long ms) throws InterruptedException {
        long fin = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(activity).getNextStartedActivity();
            if (siguiente != null && siguiente.getComponent() != null) {
                return siguiente;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
