// The Unity host example: does Unity's part and no more. It creates the activity named by
// -Dactivity as Android would (through Robolectric) and makes each Unity call of the file named by
// -Dcalls (a line each: the method name, then its arguments, separated by '|'), converting the
// arguments to the method's String/int/long/boolean parameters by reflection, as Unity's call by
// name does. After each call it lets the main looper and background work finish, then prints what
// Unity received and what the screen shows. For the 360 build it starts the app-server stand-in.
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.norrerio.rts2dex.common.SdkUserBaseActivity;
import com.unity3d.player.UnityPlayer;

import example.appserver.service.AppServer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric so the activity, looper, dialogs, toasts and log can all be driven and
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * Number of Unity log entries already printed. printChanges starts from this index, so each
	 * call shows only its own messages.
	 */
	private int mUnityMessagesSeen;
	/**
	 * Keeps the last dialog printed, so one still showing after later calls is not printed again.
	 */
	private AlertDialog mDialogSeen;
	/**
	 * A new toast is printed only if its text differs from the previous one.
	 */
	private String mToastSeen;

	@Test
	public void run() throws Exception {
		// Class.forName throws for an unknown name, and asSubclass throws ClassCastException for a
		// class that is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
		// AppServer is started only for SdkUserBaseActivity subclasses, and before setup(), so it
		// is in place while the activity starts.
		if (SdkUserBaseActivity.class.isAssignableFrom(activityClass)) {
			AppServer.start().useAsProxy();
		}
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			// A '#' must be the first character to mark a comment, while blank lines may hold
			// spaces.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The -1 limit keeps trailing empty fields: "ShowAlert|Quit?|Really|Yes|" gives 5
			// words, so 4 arguments, the last one empty. A plain split would drop that last field
			// and miss the method.
			String[] words = line.split("\\|", -1);
			// Overloads are told apart only by argument count, as with UnityCallShowLeaderboard
			// taking 0 or 1.
			Method method = find(activityClass, words[0], words.length - 1);
			Object[] args = new Object[words.length - 1];
			for (int i = 0; i < args.length; i++) {
				args[i] = convert(method.getParameterTypes()[i], words[i + 1]);
			}
			System.out.println("> " + line);
			// Anything the method throws arrives wrapped in InvocationTargetException and ends the
			// run.
			Object result = method.invoke(activity, args);
			if (method.getReturnType() != void.class) {
				// Arrays are printed element by element, and null prints as "null".
				System.out.println("  returns " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
			}
			// 25 rounds of idling the main looper with 20 ms sleeps, about half a second, give
			// background work time to post its results. Work that takes longer shows up in a later
			// call's output.
			for (int i = 0; i < 25; i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(20);
			}
			printChanges(activity);
		}
	}

	/**
	 * Returns the first public method, inherited ones included, with this name and count. Since
	 * getMethods has no set order, same-count overloads may resolve either way.
	 */
	private static Method find(Class<?> activityClass, String name, int parameterCount) {
		for (Method method : activityClass.getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
				return method;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + parameterCount + " arguments");
	}

	/**
	 * Only int, long and boolean are parsed. parseBoolean yields false for anything but "true" in
	 * any case, and a bad number throws NumberFormatException.
	 */
	private static Object convert(Class<?> type, String word) {
		if (type == int.class) {
			return Integer.parseInt(word);
		} else if (type == long.class) {
			return Long.parseLong(word);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(word);
		}
		return word;
	}

	private void printChanges(Activity activity) {
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		for (; mUnityMessagesSeen < messages.size(); mUnityMessagesSeen++) {
			System.out.println("  Unity receives " + messages.get(mUnityMessagesSeen).msg);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Printed only when it is the newest dialog, differs from the last one printed, and is
		// still showing.
		if (dialog != null && dialog != mDialogSeen && dialog.isShowing()) {
			mDialogSeen = dialog;
			StringBuilder buttons = new StringBuilder();
			// Buttons are listed positive, neutral, negative, leaving out empty labels, for
			// example " [Yes] [Later]".
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().length() > 0) {
					buttons.append(" [").append(button.getText()).append(']');
				}
			}
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(mToastSeen)) {
			mToastSeen = toast;
			System.out.println("  toast: " + toast);
		}
		// Taking the entry consumes it, and only one started screen is printed per call.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null) {
			System.out.println("  screen for result " + started.requestCode + ": " + started.intent.getAction());
		}
		// Once finishing, this is printed again after every later call.
		if (activity.isFinishing()) {
			System.out.println("  activity finished");
		}
	}
}
