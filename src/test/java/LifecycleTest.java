/*
 * Drives the metronome MIDlet through pause, resume, exit and restart, and through a failing save,
 * and checks what the screen and sound engine keep across them. Each test starts a MIDlet through
 * Phone and presses keys or gives commands. It then calls pauseApp and startApp on the MIDlet
 * access directly, as the platform would. The exit test depends on restart reusing the same phone,
 * so the record store written on exit is read back by the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 10 to 12: pause and resume, exit and the saved state, and the error alerts.
 */
public class LifecycleTest {
	private MetronomeCanvas game;

	/**
	 * Reads the current sprite frame of the cell at the given coordinates; the cast requires that
	 * cell to be a SpriteCell.
	 */
	private int frame(byte[] cell) {
		return ((SpriteCell) game.getCell(cell)).sprite.getFrame();
	}

	@Test
	public void resumeAfterPauseLetsFireWorkAgain() throws Exception {
		game = Phone.startMetronome();
		Phone.press(Phone.LEFT, Phone.FIRE);
		assertEquals(1, frame(MetronomeCanvas.PLAY_CELL));
		// Pausing must stop the tone, so the play cell drops back from frame 1 to frame 0, and the
		// mode becomes paused.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(0, frame(MetronomeCanvas.PLAY_CELL));
		assertEquals(PlayController.MODE_PAUSED, game.navigator.currentMode);
		// Resuming returns to action mode; the FIRE press that follows shows that key handling
		// works again.
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(PlayController.MODE_ACTION, game.navigator.currentMode);
		Phone.press(Phone.FIRE);
		assertEquals(1, frame(MetronomeCanvas.PLAY_CELL));
	}

	@Test
	public void pauseEndsAnEditAndKeepsTheOldValue() throws Exception {
		game = Phone.startMetronome();
		// UP and LEFT reach the tempo cell, FIRE opens the edit and '1' is a first digit that the
		// pause must throw away, leaving the default 40.
		Phone.press(Phone.UP, Phone.LEFT, Phone.FIRE, '1');
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(40, ((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).value);
		// the edit is over: arrows move the cursor again
		Phone.press(Phone.RIGHT);
		assertTrue(game.isCursorAt(MetronomeCanvas.ACCENT_CELL));
	}

	@Test
	public void exitSavesTempoAndAccentsForTheNextStart() throws Exception {
		game = Phone.startMetronome();
		Phone.press(Phone.UP, Phone.LEFT);
		// edit waits for the blink thread to end, so 120 is committed before RIGHT moves on to the
		// accent cell.
		Phone.edit(Phone.FIRE, '1', '2', '0');
		Phone.press(Phone.RIGHT);
		Phone.edit(Phone.FIRE, '3');
		// Keeps the running instance so the wait below can tell when the platform has ended it.
		Metronome midlet = (Metronome) MIDletBridge.getCurrentMIDlet();
		Phone.command("Exit", Command.BACK);
		Phone.waitFor("end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// showMetronome gives Start again on the restarted MIDlet, which must load the saved
		// state.
		Phone.restart();
		game = Phone.showMetronome();
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Both the displayed digits and the sound engine must carry the saved tempo 120 and
		// accents 3.
		assertEquals(120, ((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).value);
		assertEquals(3, ((DigitDisplay) game.getCell(MetronomeCanvas.ACCENT_CELL)).value);
		assertEquals(120, game.navigator.soundEngine.tempo);
		assertEquals(3, game.navigator.soundEngine.accents);
	}

	@Test
	public void errorAlertShowsTheMessageAndItsDismissalEndsTheMIDlet() throws Exception {
		Metronome midlet = Phone.start();
		Phone.waitFor("splash screen", () -> Phone.current() instanceof SplashCanvas);
		// a store whose record 1 is gone: saving the state on Start fails
		RecordStore store = RecordStore.openRecordStore("metrostore", true);
		// On an empty store the two records get IDs 1 and 2; deleting 1 leaves only record 2.
		store.addRecord(new byte[16], 0, 16);
		store.addRecord(new byte[16], 0, 16);
		store.deleteRecord(1);
		store.closeRecordStore();
		Phone.command("Start", Command.ITEM);
		Phone.waitFor("error alert", () -> Phone.current() instanceof Alert);
		assertEquals("Error", ((Alert) Phone.current()).getTitle());
		// Dismissing the alert with Done must end the MIDlet; waitFor fails after five seconds
		// otherwise.
		Phone.command("Done", Command.OK);
		Phone.waitFor("end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
