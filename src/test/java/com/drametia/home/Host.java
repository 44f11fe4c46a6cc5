/*
 * Sets up one shared host for every test class when this class first loads. A static initializer
 * creates the main SWT shell, registers the after-login service, registers an IMainAppComm that
 * only counts account changes, and adds the plug-in's login auth. Tests drive modal dialogs by
 * queueing onOpen before the action that opens them. The timer callback then runs inside the
 * dialog's own event loop, finds the new shell and acts on it. spin pumps events until a condition
 * holds or a deadline passes. Reflection helpers reach private static state. printed and
 * openedPage capture what the code under test writes to standard output or to the browser log
 * file.
 */
package com.drametia.home;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.basic.config.property.PropertyUtil;
import com.drametia.home.frame.HomeLoginAuth;
import com.drametia.home.service.impl.HomeUIService;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.workbench.HostExample;
import com.drametia.workbench.commui.extend.WorkbenchIntenalUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.IAfterLogineShow;
import com.drametia.workbench.extend.inf.IMainAppComm;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.inf.IUIService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Plays the host's part for the tests, as the host example does: the main window, the services the
 * host hands in, and the plug-in registered through HomeLoginAuth. The params live in
 * target/test-params (the build sets workbench.params). Everything runs on the test thread, which
 * is the SWT UI thread.
 */
public final class Host {

	/**
	 * Title of the login shell; tests pass it to onOpen so that only that dialog is handled.
	 */
	public static final String LOGIN_TITLE = "海迈造价会员登录";

	/**
	 * Display.getDefault creates the display on the first thread that asks for it, so this class
	 * must be loaded on the same test thread that later runs every event loop.
	 */
	public static final Display display = Display.getDefault();
	public static final Shell window = new Shell(display);
	/**
	 * BROWSER_LOG must be set in the environment; if it is missing, new File(null) throws and
	 * initialising this class fails for every test.
	 */
	public static final File browserLog = new File(System.getenv("BROWSER_LOG"));
	/**
	 * Counts changeAccount calls and is never reset, so tests read it before an action and compare
	 * the difference afterwards.
	 */
	public static int accountChanges;

	static {
		// The main window and both host services are in place before addLoginAuth runs at the end
		// of this block.
		WorkbenchIntenalUtil.setMainWindow(window);
		ServiceFactory.registerService(IAfterLogineShow.class, new HostExample.AfterLogineShow());
		// Every host callback is a no-op except changeAccount, which only increments
		// accountChanges; hasOpenFile always reports false.
		ServiceFactory.registerService(IMainAppComm.class, new IMainAppComm() {
			public void changeAccount() {
				accountChanges++;
			}

			public void lockMainApp() {
			}

			public void unlockMainApp() {
			}

			public void disconnect() {
			}

			public void applicationExit() {
			}

			public boolean hasOpenFile() {
				return false;
			}
		});
		new HomeLoginAuth().addLoginAuth();
		window.setSize(800, 600);
		// The window must be visible, because onOpen only picks visible shells and dialogs are
		// parented to this one.
		window.open();
	}

	/**
	 * The cast throws ClassCastException if the registered IUIService is not a HomeUIService; each
	 * call looks the service up again, so it picks up any re-registration.
	 */
	public static HomeUIService ui() {
		return (HomeUIService) ServiceFactory.createService(IUIService.class);
	}

	public static IPrivilegeService privileges() {
		return ServiceFactory.createService(IPrivilegeService.class);
	}

	/** The offline trial login, as "离线授权" does it: a free member. */
	public static void trialLogin() {
		LoginUtil.doTrialLogin();
	}

	/** The member marks the sign-in service would grant (the stand-in grants none). */
	@SuppressWarnings("unchecked")
	public static void marks(Integer... marks) {
		// A null target means USER_MARKS must be static. The list is changed in place and cleared
		// first, so calling marks() with no arguments leaves no marks.
		List<Integer> users = (List<Integer>) field(LoginUserStatus.class, "USER_MARKS", null);
		users.clear();
		users.addAll(Arrays.asList(marks));
	}

	/**
	 * Reads a declared field by name, a static one when target is null. Reflection failures are
	 * rethrown as IllegalStateException, so callers need no throws clause.
	 */
	public static Object field(Class<?> type, String name, Object target) {
		try {
			return declared(type, name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets static fields only, since the target passed to set is always null.
	 */
	public static void setField(Class<?> type, String name, Object value) {
		try {
			declared(type, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * getDeclaredField only finds fields declared on type itself, not inherited ones.
	 * setAccessible is what lets private fields be read and written.
	 */
	private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Removes a param, as on a first start. */
	public static void unset(String key) {
		((Properties) field(WorkbenchGlobalParams.class, "properties", WorkbenchGlobalParams.getParams())).remove(key);
	}

	/** A login server that answers, at the login URL's port. */
	public static ServerSocket loginServer() throws IOException {
		// Binding a loopback socket on the login URL's port makes that port connectable, and the
		// tests show the code under test then treats the server as reachable. Closing the socket,
		// as the tests do with try-with-resources, makes it unreachable again.
		return new ServerSocket(URI.create(LoginUtil.getLoginUrl()).getPort(), 50, InetAddress.getLoopbackAddress());
	}

	/** Handles the next shell titled title that opens (any title when null). */
	public static void onOpen(String title, Consumer<Shell> handler) {
		// The shells open now are remembered so that an already open shell with the same title is
		// never picked; this snapshot is why onOpen must be called before the action.
		Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
		// Polling stops silently after ten seconds; callers notice a missed dialog through their
		// own state, as answer does with its assertion.
		long deadline = System.currentTimeMillis() + 10000;
		// timerExec callbacks run on the UI thread from whatever loop is spinning, including a
		// modal dialog's loop, so the handler acts while open() is still blocked.
		display.timerExec(20, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible() && (title == null || title.equals(shell.getText()))) {
						// Only the first matching shell is handled and polling stops, so each
						// onOpen call handles exactly one dialog.
						handler.accept(shell);
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(20, this);
				}
			}
		});
	}

	/** Runs the action, answers the dialog titled title that it opens with the button, and returns its text. */
	public static String answer(String title, String button, Runnable action) {
		// The one-element array carries the dialog text out of the lambda; null means no dialog
		// has been seen yet.
		String[] text = new String[1];
		// The text is read before the press because pressing the button closes the shell.
		onOpen(title, shell -> {
			text[0] = texts(shell);
			press(shell, button);
		});
		action.run();
		spin(() -> text[0] != null);
		assertNotNull(text[0], "no dialog " + title);
		return text[0];
	}

	/** Runs the event loop until the condition holds, for ten seconds at most. */
	public static void spin(BooleanSupplier until) {
		spin(until, 10000);
	}

	public static void spin(BooleanSupplier until, long millis) {
		long deadline = System.currentTimeMillis() + millis;
		// The condition is checked before each event, so if it already holds, no event is
		// processed at all.
		while (!until.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// When the queue is empty, a no-op timer 20 ms ahead wakes sleep. This way the
			// condition and the deadline are checked again even if no other event arrives.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first, with each child added before its descendants and root itself excluded, so an
	 * index such as get(0) follows creation order.
	 */
	public static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** The control of that type whose tool tip is tip. */
	public static <T extends Control> T tip(Composite root, Class<T> type, String tip) {
		// findFirst().get() throws NoSuchElementException when no control of that type has exactly
		// this tip.
		return find(root, type).stream().filter(c -> tip.equals(c.getToolTipText())).findFirst().get();
	}

	public static String texts(Composite root) {
		StringBuilder text = new StringBuilder();
		find(root, Label.class).forEach(label -> text.append(label.getText()).append('\n'));
		find(root, Link.class).forEach(link -> text.append(link.getText()).append('\n'));
		// Labels come first, then links with their markup kept. Runs of newlines collapse and trim
		// removes the ends, so empty labels add nothing; labels "A" and "" plus link "<a>B</a>"
		// give "A\n<a>B</a>".
		return text.toString().replaceAll("\n+", "\n").trim();
	}

	public static void press(Composite root, String button) {
		// Selection goes straight to the listeners, so the button need not be visible or enabled;
		// the first button whose text matches exactly wins, or the lookup throws.
		find(root, Button.class).stream().filter(b -> button.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	public static void mouseDown(Widget widget) {
		mouse(widget, SWT.MouseDown);
	}

	public static void mouse(Widget widget, int type) {
		Event event = new Event();
		// Button 1 is set for listeners that check which mouse button was used.
		event.button = 1;
		widget.notifyListeners(type, event);
	}

	/** What the action printed on standard output. */
	public static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			// Standard output is restored even when the action throws; anything other threads
			// print meanwhile is captured too.
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8).trim();
	}

	/** The page the browser was last asked to open. */
	public static String openedPage() throws IOException {
		// Waits up to ten seconds for the log to have content. The file is then deleted so the
		// next call waits for a fresh write, and the last line wins if several pages were logged.
		spin(() -> browserLog.length() > 0);
		List<String> lines = Files.readAllLines(browserLog.toPath());
		browserLog.delete();
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	/** A URL of home.conf, read as the host's installer wrote it. */
	public static String homeConf(String key) {
		// Read through PropertyUtil, so tests compare the code's opened page with the configured
		// value rather than a literal.
		return PropertyUtil.getPropertyValue("home.conf", key);
	}
}
