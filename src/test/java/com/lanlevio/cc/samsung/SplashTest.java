/*
 * Robolectric tests for the launcher splash. Both tests start it through launch, which checks the
 * launcher entry and the orientation-specific "spl" image: splash_p in portrait, splash_l under
 * the "land" qualifier. Both then run three seconds of main-looper time. With permissions already
 * granted, the splash starts GameActivity on its own. Otherwise it requests permissions and starts
 * the game only after onRequestPermissionsResult. gameFollows is the shared end check that exactly
 * one GameActivity start happened and the splash is finishing.
 */
package com.lanlevio.cc.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.Arrays;

/** The launcher splash fades in, asks for the permissions, and the game activity follows. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends GameTestBase {

    @Test
    public void withPermissionsGrantedTheGameStartsAndInits() throws Exception {
        // Granting must come before launch so the splash finds nothing to request; granting
        // afterwards would not stop the request.
        Harness.grantAllPermissions();
        SplashActivity splash = launch("splash_p");
        // idleFor moves the main looper's clock forward and runs posted work due within three
        // seconds, so the fade and any delayed start complete here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("nothing asked", shadowOf(splash).getLastRequestedPermission());
        Intent next = gameFollows(splash);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // The game reports its init through results; the wait ensures an answer exists before the
        // assert checks that it carries code 1.
        Harness.waitFor("init result", () -> Harness.results(game).contains("onResult"));
        assertTrue(Harness.results(game), Harness.results(game).contains("onResult 1"));
    }

    @Test
    @Config(qualifiers = "land")
    public void withPermissionsDeniedTheGameStillFollows() {
        SplashActivity splash = launch("splash_l");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // Robolectric records a permission request as a started activity with this action; popping
        // it here leaves the queue empty for the next check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull("waits for the answer", shadowOf(splash).getNextStartedActivity());
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With only element 0 granted, the answer is mixed; the test expects the game to follow
        // anyway, so the splash must not insist on every grant.
        denied[0] = PackageManager.PERMISSION_GRANTED; // some granted, the rest denied
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        gameFollows(splash);
    }

    /** Starts the launcher activity as a device does and checks the splash image it shows. */
    private static SplashActivity launch(String image) {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving through getLaunchIntentForPackage checks the manifest's launcher entry, not
        // just that the class can be built.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ImageView spl = Harness.view(splash.getWindow().getDecorView(), "spl");
        assertEquals(Harness.drawable(image), Harness.image(spl));
        return splash;
    }

    private static Intent gameFollows(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes what it returns, so a second null proves the game was
        // started once only.
        assertNull("the game starts once", shadowOf(splash).getNextStartedActivity());
        return next;
    }
}
