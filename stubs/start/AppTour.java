import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import host.AppWalk;
import standin.StandInServers;

/**
 * The start command: starts the stand-in servers in-process and runs the app under Robolectric as
 * a user starts it (launcher, login screen, network settings pointed at this machine, login as
 * alice, the main screen's tabs). Each screen reached is drawn into target/tour/N-name.png (or,
 * where drawing fails, its view tree is printed), and the screens reached are printed.
 * <pre>
 * mvn -B test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class AppTour {

	private final File dir = new File("target/tour");
	private int count;

	@Test
	public void tour() throws Exception {
		dir.mkdirs();
		StandInServers servers = StandInServers.startForTest();
		String key = CipherUtils.publicRSA;
		CipherUtils.publicRSA = servers.publicKey();
		AppWalk walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
				File png = new File(dir, ++count + "-" + name.replace(' ', '-') + ".png");
				System.out.println("reached " + name + " (" + activity.getClass().getSimpleName() + "): "
						+ (screenshot(activity.getWindow().getDecorView(), png) ? png.getPath() : "view tree above"));
			}
		});
		try {
			walk.launch();
			walk.setServer("127.0.0.1", servers.imPort(), "example");
			walk.login("alice", "alice123");
			walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
			walk.tab("address book", R.id.main_tab_contacts, "Carol");
			walk.tab("work", R.id.main_tab_apps, "Calendar");
			walk.tab("mine", R.id.main_tab_mine, "Alice");
		} finally {
			walk.stop();
			servers.stop();
			CipherUtils.publicRSA = key;
		}
	}

	private static boolean screenshot(View view, File png) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(png)) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					return true;
				}
			}
		} catch (Exception | LinkageError e) {
			System.out.println("no screenshot: " + e);
		}
		print(view, "");
		return false;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
