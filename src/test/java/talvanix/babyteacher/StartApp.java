package talvanix.babyteacher;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnonia.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import talvanix.babyteacher.main.LoginActivity;

/**
 * The start: runs the web-service stand-in, launches the launcher activity under Robolectric and
 * prints what the screen shows once the version check has been answered.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		LoginActivity login = launch(LoginActivity.class, null);
		waitFor("the version check", () -> login.findViewById(R.id.home_welcome).getVisibility() == View.GONE
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("=== " + login.getClass().getName() + " ===");
		print(login.getWindow().getDecorView(), "");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		if (dlg != null && dlg.isShowing()) {
			System.out.println("=== dialog ===");
			print(dlg.getWindow().getDecorView(), "");
		}
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String kind = v instanceof EditText ? "[input] " : v.isClickable() ? "[button] " : "";
			CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(indent + kind + shown);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
