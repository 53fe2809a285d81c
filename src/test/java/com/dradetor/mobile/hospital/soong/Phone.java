package com.dradetor.mobile.hospital.soong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.FCMHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's part that Robolectric leaves out, shared by the tests and the start: the manifest's
 * content providers are installed before Application.onCreate, a started service is created and
 * run and listed as running, a started Activity of the app is opened (and a finished one
 * destroyed) in a phone's order, the main looper runs in device time while background work runs
 * to its end, and the app gets a push token as FCM would hand it. Intents for other apps (dialer,
 * browser, share) are kept in {@link #outside}. The clinic's servers are the stub in stubs/.
 */
public class Phone {

	/** Installs content providers and keeps the stub's classes out of the sandbox. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Stub classes load outside the sandbox. There is one ClinicStub, with its server and
			// its rooms, shared by every test and by the test code that sets the rooms.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("clinicstub").build();
		}

		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
				throws Throwable {
			// the servers are up before the app starts
			clinicstub.ClinicStub.start(Integer.getInteger("stub.port", 18443));
			Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
			// This is set before super.beforeTest sets up the application, so the manifest's
			// providers exist before Application.onCreate.
			env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}
	}

	/**
	 * A phone hands a receiver the Service or Activity that registered it as the context of
	 * onReceive; Robolectric hands the application's ContextImpl. A receiver registered while
	 * Phone creates a component gets that component. Listed in robolectric.properties.
	 */
	@Implements(BroadcastReceiver.class)
	public static class ReceiverOwner extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver self;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Falls back to Robolectric's own context when Phone did not see the receiver
			// registered.
			Context owner = owners.get(self);
			super.onReceive(owner != null ? owner : context, intent, abort);
		}
	}

	/**
	 * Keyed by identity and cleared on each launch.
	 */
	private static final Map<BroadcastReceiver, Context> owners = new IdentityHashMap<BroadcastReceiver, Context>();

	private static Set<BroadcastReceiver> receivers() {
		Set<BroadcastReceiver> registered = Collections.newSetFromMap(new IdentityHashMap<BroadcastReceiver, Boolean>());
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers())
			registered.add(wrapper.broadcastReceiver);
		return registered;
	}

	/**
	 * Every receiver registered since the before snapshot belongs to owner, so the snapshot must
	 * be taken right before the component is created.
	 */
	private static void own(Set<BroadcastReceiver> before, Context owner) {
		for (BroadcastReceiver receiver : receivers())
			if (!before.contains(receiver))
				owners.put(receiver, owner);
	}

	public static final String TOKEN = "phone-push-token:0001";
	/**
	 * Intents for other apps, in the order sent. Cleared on each launch.
	 */
	public static final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * The Activity stack, with the top last.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Membership marks the lifecycle state, so pause and stop are each called at most once until
	 * the Activity comes back.
	 */
	private static final Set<ActivityController<? extends Activity>> paused = new HashSet<ActivityController<? extends Activity>>();
	private static final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();
	/**
	 * One controller per service class name, in start order.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static Background background;
	/**
	 * Tasks handed to Background that have not yet finished.
	 */
	private static final AtomicInteger pending = new AtomicInteger();

	/**
	 * The app's background thread. A task handed over waits until the main thread is idle, as a
	 * phone's network answer comes after the code that asked for it has run; its end is counted, so
	 * a task that starts another is never taken for idle.
	 */
	private static class Background extends ThreadPoolExecutor {
		private final List<Runnable> held = new ArrayList<Runnable>();

		Background() {
			// One thread with an unbounded queue, so released tasks run one after another in
			// hand-over order.
			super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		public synchronized void execute(Runnable command) {
			// Counted on hand-over, not on start, so a held task already keeps pending above 0.
			pending.incrementAndGet();
			held.add(command);
		}

		/**
		 * Hands every held task to the thread, and returns true if there were any.
		 */
		synchronized boolean release() {
			for (Runnable command : held)
				super.execute(command);
			boolean any = !held.isEmpty();
			held.clear();
			return any;
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			// A task that hands over another increments first, so pending never reaches 0 between
			// the two.
			pending.decrementAndGet();
		}
	}

	public static ApplicationShare app() {
		return (ApplicationShare) RuntimeEnvironment.getApplication();
	}

	/** Hands over the push token and opens the launcher Activity. */
	public static Activity launch() {
		// These are static and outlive a test, so each launch starts clean.
		activities.clear();
		paused.clear();
		stopped.clear();
		owners.clear();
		services.clear();
		outside.clear();
		// Made once: Picasso's singleton can be set only once per process, and it keeps this
		// executor.
		if (background == null) {
			// the app's background threads: AsyncTask's, and Picasso's downloads
			background = new Background();
			Picasso.setSingletonInstance(new Picasso.Builder(app()).executor(background).build());
		}
		// AsyncTasks go to Background from here, which also undoes a test's own override.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// the application's onCreate ran before that, its tasks (the notices) on AsyncTask's own pool
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until AsyncTask's own pool has finished every task that Application.onCreate
		// started.
		waitFor(() -> pool.getCompletedTaskCount() < pool.getTaskCount());
		app().fcmHelper.setDeviceToken(TOKEN);
		// The token is also given through onNewToken, as FCM hands over a new one.
		Robolectric.buildService(FCMHelper.class).create().get().onNewToken(TOKEN);
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Started from the application's context, which needs FLAG_ACTIVITY_NEW_TASK.
		app().startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		return current();
	}

	/** Lets device time pass, in 100 ms steps, with the background work of each step done. */
	public static void run(long millis) {
		// Runs in whole 100 ms steps, so run(150) passes 200 ms.
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			settle();
		}
	}

	/** Runs the main looper and the background tasks until nothing is left to do right now. */
	public static void settle() {
		// At most 200 rounds. It returns after the first round in which nothing changed.
		for (int round = 0; round < 200; round++) {
			ShadowLooper.idleMainLooper();
			// A plain | so that both run every round.
			boolean changed = startServices() | openActivities();
			// Picasso's own thread hands its downloads to the background thread
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().getName().startsWith("Picasso"))
					shadowOf(looper).idle();
			if (background.release()) {
				// what these tasks start goes on at once: the main thread waits meanwhile
				waitFor(() -> background.release() | pending.get() > 0);
				changed = true;
			}
			if (!changed)
				return;
		}
	}

	/** Waits, in real time, up to a minute while {@code busy} holds. */
	private static void waitFor(BooleanSupplier busy) {
		// Sleeps at least once. After a minute it returns without failing, leaving the caller's
		// checks to catch what did not finish.
		long end = System.currentTimeMillis() + 60000;
		try {
			do {
				Thread.sleep(2);
			} while (busy.getAsBoolean() && System.currentTimeMillis() < end);
		} catch (InterruptedException e) {
			// Keeps the interrupt for the caller.
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean startServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			// The first start creates the service. Later starts reuse it and only deliver the
			// intent, as a phone calls onCreate once.
			if (controller == null) {
				Set<BroadcastReceiver> before = receivers();
				try {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				// Receivers registered in onCreate get the service as their context.
				own(before, controller.get());
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
			changed = true;
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			ServiceController<? extends Service> controller = services.get(name);
			// A service that stopped itself is destroyed and dropped from the running list.
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				controller.destroy();
				services.remove(name);
				changed = true;
			}
		}
		// Rebuilt on every call, so getRunningServices lists exactly the services alive here.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		return changed;
	}

	/**
	 * Opens the Activities the app started, in a phone's order: the one on top pauses, the new
	 * one is created and resumed, then the old one stops, and is destroyed if it finished. When
	 * the top one finishes on its own, the one below it comes back.
	 */
	@SuppressWarnings("unchecked")
	private static boolean openActivities() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			changed = true;
			ComponentName component = intent.getComponent();
			// An implicit intent, or one for another package, never opens here; it is kept for the
			// tests.
			if (component == null || !component.getPackageName().equals(app().getPackageName())) {
				outside.add(intent);
				continue;
			}
			ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
			// paused.add is false when the Activity is already paused, so it is not paused twice.
			if (top != null && paused.add(top))
				top.pause();
			Set<BroadcastReceiver> before = receivers();
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
				// setup creates, starts and resumes the new Activity before the old one stops.
				activities.add(Robolectric.buildActivity(cls, intent).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			own(before, current());
			if (top != null && stopped.add(top))
				top.stop();
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			Activity activity = controller.get();
			// A finishing Activity is paused and stopped first if it was not already, then
			// destroyed and taken off the stack.
			if (activity.isFinishing() && !activity.isDestroyed()) {
				if (paused.add(controller))
					controller.pause();
				if (stopped.add(controller))
					controller.stop();
				controller.destroy();
				activities.remove(controller);
				changed = true;
			}
		}
		ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		// If the top one was paused, it comes back, restarted first if it had stopped.
		if (top != null && paused.remove(top)) {
			if (stopped.remove(top))
				top.restart();
			top.resume();
			changed = true;
		}
		return changed;
	}

	/** The Activity on top. */
	public static Activity current() {
		// null when no Activity is open.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/**
	 * Taps the view whose tag or text reads {@code tag}, in the dialogs shown, newest first, or
	 * else on the current screen. Then settles.
	 */
	public static void tap(String tag) {
		View view = null;
		List<Dialog> shown = dialogs();
		// Newest dialog first. The screen is searched only when no dialog has the view.
		for (int i = shown.size() - 1; i >= 0 && view == null; i--)
			view = find(shown.get(i).getWindow().getDecorView(), tag);
		if (view == null)
			view = find(current().getWindow().getDecorView(), tag);
		// Fails rather than tapping nothing.
		if (view == null)
			throw new IllegalArgumentException("no view tagged or reading " + tag + " on " + current());
		tap(view);
	}

	public static void tap(View view) {
		view.performClick();
		settle();
	}

	/** The first view whose tag, text, id name or background picture's name reads {@code tag}. */
	public static View find(View view, String tag) {
		Drawable background = view.getBackground();
		int picture = background == null ? 0 : shadowOf(background).getCreatedFromResId();
		// (id >>> 24) == 0x7f picks the app's own resource ids; other ids are not looked up by
		// name.
		if (view.getTag() != null && tag.equals(view.getTag().toString())
				|| view instanceof TextView && tag.equals(((TextView) view).getText().toString())
				|| (view.getId() >>> 24) == 0x7f && tag.equals(view.getResources().getResourceEntryName(view.getId()))
				|| picture > 0 && tag.equals(view.getResources().getResourceEntryName(picture)))
			return view;
		// Depth first: a parent matches before its children, and earlier children before later
		// ones.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tag);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The dialog shown on top. */
	public static Dialog dialog() {
		List<Dialog> shown = dialogs();
		return shown.get(shown.size() - 1);
	}

	/**
	 * Enters {@code value} in the dialog on top: a date picker takes "yyyy-mm-dd" or "+days" from
	 * today, any other dialog its text field.
	 */
	public static void type(String value) {
		if (dialog() instanceof DatePickerDialog) {
			// DatePickerDialog counts months from 0 and LocalDate from 1. "+3" is three days from
			// today.
			LocalDate date = value.startsWith("+") ? LocalDate.now().plusDays(Integer.parseInt(value.substring(1))) : LocalDate.parse(value);
			((DatePickerDialog) dialog()).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		} else {
			((EditText) find(dialog().getWindow().getDecorView(), "editTextDialogUserInput")).setText(value);
		}
	}

	/** Enters {@code text} in the dialog's text field key by key, as a keyboard does: its key listener filters. */
	public static void typeKeys(String text) {
		EditText field = (EditText) find(dialog().getWindow().getDecorView(), "editTextDialogUserInput");
		// Key events of the virtual keyboard, so the field's key listener sees every key.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			field.dispatchKeyEvent(event);
	}

	/** Runs {@code steps} with the network down: the app's connections, all through the stub's proxy, are refused. */
	public static void offline(Runnable steps) {
		String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
		// Port 1 refuses the app's connections. The old values come back in finally.
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", http);
			System.setProperty("https.proxyPort", https);
		}
	}

	/** A push message as FCM delivers it to the manifest's messaging service. */
	public static void push(RemoteMessage message) {
		Robolectric.buildService(FCMHelper.class).create().get().onMessageReceived(message);
		settle();
	}

	/** The time of the next alarm set comes: its PendingIntent is sent. */
	public static void fireAlarm() throws PendingIntent.CanceledException {
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		settle();
	}

	/** The dialogs the current Activity shows now. */
	public static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			// Unwraps the dialog's context down to its Activity.
			while (context instanceof ContextWrapper && !(context instanceof Activity))
				context = ((ContextWrapper) context).getBaseContext();
			// Only dialogs that are showing and belong to the current Activity.
			if (dialog.isShowing() && context == current())
				shown.add(dialog);
		}
		return shown;
	}

	/** Every text on screen and in the dialogs shown, for assertions. */
	public static String screenText() {
		StringBuilder text = new StringBuilder();
		describe(current().getWindow().getDecorView(), "", text);
		for (Dialog dialog : dialogs())
			describe(dialog.getWindow().getDecorView(), "", text);
		return text.toString();
	}

	/** Prints the screen (each view's text, tag and visibility) and writes it to a PNG. */
	public static void print(String pngName) throws Exception {
		Activity activity = current();
		System.out.println("=== " + activity.getClass().getName());
		StringBuilder text = new StringBuilder();
		describe(activity.getWindow().getDecorView(), "", text);
		System.out.print(text);
		for (Dialog dialog : dialogs()) {
			StringBuilder dialogText = new StringBuilder();
			describe(dialog.getWindow().getDecorView(), "  ", dialogText);
			System.out.print("--- dialog " + dialog.getClass().getSimpleName() + "\n" + dialogText);
		}
		for (Intent intent : outside)
			System.out.println("--- sent outside: " + intent);
		for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("--- notification: " + notification.tickerText + " " + notification.extras.get(Notification.EXTRA_TEXT));
		View root = activity.getWindow().getDecorView();
		// At least 1x1: a view that is not laid out has size 0, which Bitmap.createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + pngName + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- picture: target/" + pngName + ".png");
	}

	private static void describe(View view, String indent, StringBuilder out) {
		StringBuilder line = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" text=\"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
		if (view.getTag() != null)
			line.append(" tag=").append(view.getTag());
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
		// A view with nothing to show is still listed when it is not visible.
		if (line.length() > 0 || view.getVisibility() != View.VISIBLE) {
			String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible";
			out.append(indent).append(view.getClass().getSimpleName()).append(line).append(visibility).append('\n');
		}
		// Children of invisible or gone groups are left out.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
		}
	}
}
