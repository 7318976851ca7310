/*
 * Launches the app screen by screen. run starts a ServiceHub on port 80 and opens WelcomeActivity.
 * Then, for up to six steps, it polls the main looper for up to four seconds until the current
 * activity starts another, and saves a drawing of each screen before moving on. main runs this
 * class through JUnitCore so the Robolectric runner hosts it outside a test suite, and exits with
 * 0 on success and 1 otherwise.
 */
package com.zalvanex.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servicehub.ServiceHub;

/**
 * The start command (README): starts the stubs/ replacement of the service and runs the app in its
 * host, Robolectric, from WelcomeActivity on, following each activity the app starts and saving a
 * PNG of every screen under target/screens/. Not a test: surefire does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ServiceHub hub = ServiceHub.start(80);
		File dir = new File("target/screens");
		dir.mkdirs();
		try {
			Intent next = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
			// The chain stops after six screens, or sooner when a screen starts nothing during its
			// wait.
			for (int i = 1; next != null && i <= 6; i++) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(cls, next).setup().get();
				System.out.println("started " + cls.getName());
				// Let the screen's own timers and service replies run, as a user would wait.
				long end = System.currentTimeMillis() + 4000;
				// Cleared so that a timed-out wait ends the loop instead of reopening the previous
				// screen.
				next = null;
				while (next == null && System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
					next = shadowOf(activity).getNextStartedActivity();
				}
				// The screen is saved even when the wait timed out, so the last screen of the
				// chain is captured too.
				save(activity, new File(dir, i + "-" + cls.getSimpleName() + ".png"));
			}
		} finally {
			hub.stop();
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// Falls back to 480 by 800 when the window reports a zero size.
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so compress ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
