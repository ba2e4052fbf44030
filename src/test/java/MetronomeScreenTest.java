/*
 * Exercises the metronome screen through Phone: cursor movement, typed and stepped digit edits of
 * tempo and accents, the play and stop cells, and the Select command. Helpers read a cell's sprite
 * frame or digit value. They reach the sound engine's private tonePlayer by reflection to see
 * whether the looping tone exists. typeTempo starts from the stop cell and returns there, so
 * several calls can follow one another. The beat tests poll the beat cell's frame while clicks
 * run, waiting for it to light and go dark so that each beat is seen once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Jobs 4 to 9: the cursor, tempo and accent editing, the play and stop cells and the Select
 * command, on the metronome screen.
 */
public class MetronomeScreenTest {
	private MetronomeCanvas game;

	private int frame(byte[] cell) {
		return ((SpriteCell) game.getCell(cell)).sprite.getFrame();
	}

	private int value(byte[] cell) {
		return ((DigitDisplay) game.getCell(cell)).value;
	}

	/**
	 * Reads SoundPlayer's private tonePlayer field from the navigator's sound engine; null means
	 * no tone player is held.
	 */
	private Player tonePlayer() throws Exception {
		Field field = SoundPlayer.class.getDeclaredField("tonePlayer");
		field.setAccessible(true);
		return (Player) field.get(game.navigator.soundEngine);
	}

	/** Edits the tempo from the stop cell by typing its three digits, and goes back to stop. */
	private void typeTempo(int tempo) throws Exception {
		Phone.press(Phone.UP, Phone.LEFT);
		// Pads to three digits by adding 1000 and dropping the leading 1: 40 gives 1040, then 040.
		String digits = String.valueOf(1000 + tempo).substring(1);
		Phone.edit(Phone.FIRE, digits.charAt(0), digits.charAt(1), digits.charAt(2));
		// DOWN then RIGHT brings the cursor back from the tempo cell to the stop cell.
		Phone.press(Phone.DOWN, Phone.RIGHT);
	}

	@Test
	public void arrowsMoveTheCursorOverTheSelectableCells() throws Exception {
		game = Phone.startMetronome();
		// Expected column and row of the cursor after the key of the same index, pressed one after
		// another.
		int[][] path = { { 3, 1 }, { 1, 1 }, { 3, 3 }, { 5, 3 } };
		int[] keys = { Phone.UP, Phone.LEFT, Phone.DOWN, Phone.RIGHT };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(path[i][0], game.cursor[0]);
			assertEquals(path[i][1], game.cursor[1]);
			// The cursor sprite may change after the key is handled, so the test polls until its
			// frame equals the selected cell's slot index.
			Phone.waitFor("cursor frame", () -> frame(MetronomeCanvas.CURSOR_CELL) == game.getSelectedCell()
					.getSlotIndex());
		}
	}

	@Test
	public void typedTempoReachesTheSoundAndTheGauge() throws Exception {
		game = Phone.startMetronome();
		typeTempo(120);
		assertEquals(120, value(MetronomeCanvas.TEMPO_CELL));
		assertEquals(120, game.navigator.soundEngine.tempo);
		// {1, 0} is the gauge cell; a tempo of 120 must show its frame 4.
		assertEquals(4, frame(new byte[] { 1, 0 }));
		// a key right after the last digit, before the edit has ended, is ignored
		Phone.press(Phone.UP, Phone.LEFT);
		// DOWN comes in the same batch right after the third digit; the cursor still stands on the
		// tempo cell afterwards, so the key was dropped.
		Phone.edit(Phone.FIRE, '1', '0', '0', Phone.DOWN);
		assertEquals(100, game.navigator.soundEngine.tempo);
		assertTrue(game.isCursorAt(MetronomeCanvas.TEMPO_CELL));
	}

	@Test
	public void gaugeFrameFollowsTheTempoBands() throws Exception {
		game = Phone.startMetronome();
		// Each pair is a typed tempo and the gauge frame expected after it; neighbours such as 108
		// and 109 fall on either side of a band edge.
		int[][] bands = { { 59, 0 }, { 60, 0 }, { 66, 1 }, { 76, 2 }, { 108, 3 }, { 109, 4 }, { 140, 5 } };
		for (int i = 0; i < bands.length; i++) {
			typeTempo(bands[i][0]);
			assertEquals("tempo " + bands[i][0], bands[i][1], frame(new byte[] { 1, 0 }));
		}
	}

	@Test
	public void tempoOutsideTheRangeBringsBackTheOldValue() throws Exception {
		game = Phone.startMetronome();
		// 150 is rejected, so the default 40 is shown again.
		typeTempo(150);
		assertEquals(40, value(MetronomeCanvas.TEMPO_CELL));
		// up on the first digit, then fire: 040 gives 140, which is taken, and 240, which is not
		Phone.press(Phone.UP, Phone.LEFT);
		Phone.edit(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertEquals(140, value(MetronomeCanvas.TEMPO_CELL));
		Phone.edit(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertEquals(140, value(MetronomeCanvas.TEMPO_CELL));
		// The sound engine keeps the last accepted tempo, not the rejected 240.
		assertEquals(140, game.navigator.soundEngine.tempo);
	}

	@Test
	public void accentDigitIsEditedThroughStepControl() throws Exception {
		game = Phone.startMetronome();
		Phone.press(Phone.UP);
		Phone.edit(Phone.FIRE, '4');
		assertEquals(4, value(MetronomeCanvas.ACCENT_CELL));
		assertEquals(4, game.navigator.soundEngine.accents);
		// StepControl: up from 0 gives 2, and key 1 types the value that the editor was built with
		Phone.edit(Phone.FIRE, '0');
		Phone.edit(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertEquals(2, game.navigator.soundEngine.accents);
		Phone.edit(Phone.FIRE, '1');
		// The editor was built while the accent was 0, so key 1 yields 0 rather than 1.
		assertEquals(0, game.navigator.soundEngine.accents);
	}

	@Test
	public void playCellTogglesTheLoopingTone() throws Exception {
		game = Phone.startMetronome();
		Phone.press(Phone.LEFT, Phone.FIRE);
		// FIRE on the play cell starts the looping tone player; frame 1 marks the cell as playing.
		assertEquals(Player.STARTED, tonePlayer().getState());
		assertEquals(1, frame(MetronomeCanvas.PLAY_CELL));
		Phone.press(Phone.FIRE);
		// Stopping drops the player itself, so the field is null rather than a stopped player.
		assertNull(tonePlayer());
		assertEquals(0, frame(MetronomeCanvas.PLAY_CELL));
	}

	@Test
	public void stopCellTogglesTheClicksAndTheBeatLed() throws Exception {
		game = Phone.startMetronome();
		Phone.press(Phone.FIRE);
		// Frame 3 marks the stop cell as running clicks, and frame 2 as idle.
		assertEquals(3, frame(MetronomeCanvas.STOP_CELL));
		Phone.waitFor("beat", () -> frame(MetronomeCanvas.BEAT_CELL) == 1);
		Phone.waitFor("end of the sample", () -> frame(MetronomeCanvas.BEAT_CELL) == 0);
		Phone.press(Phone.FIRE);
		assertEquals(2, frame(MetronomeCanvas.STOP_CELL));
		// no beat comes in the next beat interval of tempo 40
		for (long end = System.currentTimeMillis() + 1600; System.currentTimeMillis() < end; Thread.sleep(10))
			assertEquals(0, frame(MetronomeCanvas.BEAT_CELL));
	}

	@Test
	public void playAndStopSwitchBetweenToneAndClicks() throws Exception {
		game = Phone.startMetronome();
		// Starting clicks and then the tone must turn the clicks off, so the stop cell shows frame
		// 2 while the tone runs.
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(Player.STARTED, tonePlayer().getState());
		assertEquals(2, frame(MetronomeCanvas.STOP_CELL));
		assertEquals(1, frame(MetronomeCanvas.PLAY_CELL));
		// RIGHT goes back to the stop cell, and starting clicks there must release the tone
		// player.
		Phone.press(Phone.RIGHT, Phone.FIRE);
		assertNull(tonePlayer());
		assertEquals(3, frame(MetronomeCanvas.STOP_CELL));
		assertEquals(0, frame(MetronomeCanvas.PLAY_CELL));
	}

	@Test
	public void clicksAccentTheFirstBeatOfEachGroupAfterAnAccentEdit() throws Exception {
		game = Phone.startMetronome();
		typeTempo(140);
		// FIRE starts clicks at tempo 140, then UP moves to the accent cell so that 2 is typed
		// while they run.
		Phone.press(Phone.FIRE, Phone.UP);
		Phone.edit(Phone.FIRE, '2');
		List<Integer> beats = new ArrayList<Integer>();
		// Each beat is read while lit and then waited out, so one beat is never counted twice.
		while (beats.size() < 6) {
			Phone.waitFor("beat", () -> frame(MetronomeCanvas.BEAT_CELL) != 0);
			beats.add(frame(MetronomeCanvas.BEAT_CELL));
			Phone.waitFor("end of the sample", () -> frame(MetronomeCanvas.BEAT_CELL) == 0);
		}
		// the edit may come in the middle of a group of the old pattern (accents 0: beats only)
		int first = beats.indexOf(2);
		// Frame 2 is an accented beat and 1 a plain one; with accents 2 they alternate from the
		// first accented beat on.
		assertEquals(Arrays.asList(2, 1, 2, 1), beats.subList(first, first + 4));
		// stop and start again within a beat
		Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		assertEquals(3, frame(MetronomeCanvas.STOP_CELL));
	}

	@Test
	public void selectCommandActsAsFire() throws Exception {
		game = Phone.startMetronome();
		// Select is given as an ITEM command and must act as FIRE on the selected stop cell,
		// starting the clicks.
		Phone.command("Select", Command.ITEM);
		assertEquals(3, frame(MetronomeCanvas.STOP_CELL));
	}
}
