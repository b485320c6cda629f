/*
 * Starts one shared GateServer and points Transport at it through the gate.address property. It
 * then launches MobileChess in MicroEmulator's headless mode and operates its screens through
 * DisplayAccess and each screen's commands. Almost every helper rests on waitFor, which polls a
 * condition for up to ten seconds.
 */
package chess;

import gate.GateServer;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Supplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MobileChess in-process in MicroEmulator against the stand-in server, and works its screens
 * the way the emulator's keys and soft buttons do.
 */
public final class Midlets {
	private static GateServer gate;

	public static synchronized GateServer gate() throws Exception {
		if (gate == null) {
			gate = new GateServer(0);
			Thread thread = new Thread(gate);
			// A daemon thread keeps the gate from holding the JVM open after the tests finish.
			thread.setDaemon(true);
			thread.start();
			// Transport.open prefers this property to its own gateAddress. As a result, every
			// client in the JVM, Player hubs included, connects to this gate.
			System.setProperty("gate.address", "127.0.0.1:" + gate.getPort());
		}
		return gate;
	}

	public static MobileChess start() throws Exception {
		gate();
		// The MIDlet that is current before launch is remembered, so the wait returns the newly
		// started one rather than one left by an earlier test.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--appclassloader", "system", MobileChess.class.getName()});
		MobileChess midlet = waitFor(() -> {
			Object now = MIDletBridge.getCurrentMIDlet();
			return now != before && now instanceof MobileChess ? (MobileChess) now : null;
		});
		// Waits until the MIDlet has set its first screen, so callers can look it up at once.
		waitFor(midlet::getDisplayable);
		return midlet;
	}

	public static DisplayAccess display(MobileChess midlet) {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits for the screen of the given class, and returns it. */
	public static <T> T screen(MobileChess midlet, Class<T> type) {
		return waitFor(() -> type.isInstance(midlet.getDisplayable()) ? type.cast(midlet.getDisplayable()) : null);
	}

	public static Vector labels(Displayable screen) throws Exception {
		Vector labels = new Vector();
		for (Object command : commands(screen)) {
			labels.addElement(((Command) command).getLabel());
		}
		return labels;
	}

	/** Chooses the command with that label on the screen, as its soft button does. */
	public static void choose(MobileChess midlet, Displayable screen, String label) throws Exception {
		for (Object command : commands(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				display(midlet).commandAction((Command) command, screen);
				return;
			}
		}
		throw new AssertionError("No command " + label + " in " + labels(screen));
	}

	private static Vector commands(Displayable screen) throws Exception {
		// The commands are read through Displayable's non-public getCommands, because the LCDUI
		// API has no public way to list them.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector) getCommands.invoke(screen);
	}

	public static <T> T waitFor(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			T value = condition.get();
			// A value counts as ready when it is non-null and not Boolean.FALSE. This lets the
			// same method serve boolean conditions and lookups that return the object they found.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				// Polls every 20 ms, so a condition is seen shortly after it becomes true.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("Timed out");
	}
}
