/*
 * Checks start-up: the splash screen with a live animation thread, then Start opening the
 * metronome in action mode with tempo 40 and no accents. Record 1 of "metrostore" must then hold
 * 16 bytes, so Start saves the state.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 1 to 3: the start, the splash screen and the Start command.
 */
public class StartTest {
	@Test
	public void startShowsTheTurningSplashScreen() throws Exception {
		Phone.start();
		Phone.waitFor("splash screen", () -> Phone.current() instanceof SplashCanvas);
		SplashCanvas splash = (SplashCanvas) Phone.current();
		// animThread can still be null when the splash first shows, so it is tested before
		// isAlive.
		Phone.waitFor("animation", () -> splash.animThread != null && splash.animThread.isAlive());
	}

	@Test
	public void startCommandShowsTheMetronomeWithTheDefaultsAndSavesThem() throws Exception {
		MetronomeCanvas game = Phone.startMetronome();
		assertEquals(PlayController.MODE_ACTION, game.navigator.currentMode);
		assertEquals(40, ((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).value);
		assertEquals(0, ((DigitDisplay) game.getCell(MetronomeCanvas.ACCENT_CELL)).value);
		assertEquals(40, game.navigator.soundEngine.tempo);
		assertEquals(0, game.navigator.soundEngine.accents);
		RecordStore store = RecordStore.openRecordStore("metrostore", false);
		assertEquals(16, store.getRecordSize(1));
		store.closeRecordStore();
	}
}
