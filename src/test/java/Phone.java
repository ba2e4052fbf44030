import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, and presses its keys and commands as the
 * phone delivers them.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts the MIDlet on a new phone, whose record stores are empty. */
	static Metronome start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "Metronome" });
		return (Metronome) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet again on the same phone, after it has ended. */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	/** Starts the MIDlet and its Start command. */
	static MetronomeCanvas startMetronome() throws Exception {
		start();
		return showMetronome();
	}

	/** Gives the Start command once the splash screen shows. */
	static MetronomeCanvas showMetronome() throws Exception {
		waitFor("splash screen", () -> current() instanceof SplashCanvas);
		command("Start", Command.ITEM);
		waitFor("metronome screen", () -> current() instanceof MetronomeCanvas);
		return (MetronomeCanvas) current();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases each key, and waits until the MIDlet has handled them. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
		}
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		assertTrue("keys handled", handled.await(5, TimeUnit.SECONDS));
	}

	/** Presses the keys on the selected digits and waits for the edit to end. */
	static void edit(int... keys) throws Exception {
		press(keys);
		DigitEditor editor = ((MetronomeCanvas) current()).getSelectedCell().getEditor();
		waitFor("edit end", () -> !editor.blinkThread.isAlive());
	}

	static void command(String label, int type) {
		display().commandAction(new Command(label, type, 1), current());
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20))
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
	}
}
