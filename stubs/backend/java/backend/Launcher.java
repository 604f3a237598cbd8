/*
 * The start command's host: it does what the device and Android do for the app and no more. It
 * starts the backend stand-in, gives the device a network location and the player media info, starts
 * LoadingActivity, lets its timer run, starts the activity it asks for and prints that screen.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritec.kuai.serve.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		try {
			hostDevice(RuntimeEnvironment.getApplication());
			Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(loading).getNextStartedActivity();
			}
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("Screen: " + screen.getSimpleName() + texts);
		} finally {
			backend.stop();
		}
	}

	/** The device's part: media info for the player and a network location at the seed's point. */
	public static void hostDevice(Context context) {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(250, 0));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(30.0);
		location.setLongitude(120.0);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			texts.append(" | ").append(text.getText().length() > 0 ? text.getText() : text.getHint());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
