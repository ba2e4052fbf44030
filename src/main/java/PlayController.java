/*
 * Coordinates the metronome. It tracks application modes set by the MIDlet and routes keys either
 * to cell navigation on the canvas or to an active DigitEditor. The play and stop cells toggle the
 * two playback styles of SoundPlayer. Modes plus the tempo and accent values are kept in a record
 * store: setMode saves after most changes, and loadState restores them. Values flow from the digit
 * cells to SoundPlayer through applyValues, both on load and when an edit ends in restoreMode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PlayController {

	
	public SoundPlayer soundEngine;
	
	private Metronome midlet;

	private MetronomeCanvas game;

	public int previousMode;

	public int currentMode;

	private String storeName = "metrostore";

	/**
	 * Raw key code carried from handleKey to the editor, since dispatchState passes only the
	 * state.
	 */
	private int pendingKey;

	/**
	 * Set by the first fire on an editable cell and cleared by restoreMode or MODE_PAUSED; while
	 * it is set, every key goes to the editor.
	 */
	private boolean editing;
	
	public PlayController(Metronome midlet, MetronomeCanvas game) {
		this.midlet = midlet;
		this.game = game;
		soundEngine = new SoundPlayer(midlet);
	}

	public static final int MODE_INIT = 1;

	public static final int MODE_PAUSED = 2;

	public static final int MODE_KILL = 3;

	public static final int MODE_ALIVE = 4;

	public static final int MODE_ACTION = 5;
	
	private static final byte STATE_EDIT = -4;

	private static final byte STATE_IDLE = -4;

	private static final byte STATE_PLAY = -2;

	private static final byte STATE_STOP = -1;

	/**
	 * Records which playback runs: STATE_STOP after tone playback starts, STATE_PLAY after sample
	 * playback starts, and STATE_IDLE otherwise.
	 */
	private byte state;

	private void dispatchState(byte state) {
		handleState(state);
	}

	private void handleState(byte state) {
		switch (state) {
			case STATE_EDIT:
				DigitEditor editor = game.getSelectedCell().getEditor();
				// The first call starts the blinking edit; later calls pass the pending key on.
				if (!editing && editor != null) {
					editor.setController(this);
					editor.startBlink();
					editing = true;
				} else if (editor.cursor < editor.digitDisplay.digits.length) {
					// Keys that come after fire or the last digit, before the blink thread ends the
					// edit, are ignored: the cursor is already past the digits.
					editor.handleKey(pendingKey);
				}
				break;
				
			case STATE_PLAY:
				// toggle tone playback
				soundEngine.stopPlaying();
				// stopPlaying runs first, so pressing play during sample playback stops the
				// samples before the tone starts. Pressing it while tone playback runs turns
				// playback off instead.
				if (this.state != STATE_STOP) {
					game.setCellActive(false, MetronomeCanvas.STOP_CELL);
					game.setCellActive(true, MetronomeCanvas.PLAY_CELL);
					soundEngine.beatMode = SoundPlayer.BEAT_ADVANCED;
					soundEngine.startPlaying();
					this.state = STATE_STOP;
				} else {
					game.setCellActive(false, MetronomeCanvas.PLAY_CELL);
					this.state = STATE_IDLE;
				}
				break;
				
			case STATE_STOP:
				// toggle sample playback
				soundEngine.stopPlaying();
				// The same toggle for sample playback in BEAT_SIMPLE mode, marked by STATE_PLAY in
				// the field.
				if (this.state != STATE_PLAY) {
					game.setCellActive(false, MetronomeCanvas.PLAY_CELL);
					game.setCellActive(true, MetronomeCanvas.STOP_CELL);
					soundEngine.beatMode = SoundPlayer.BEAT_SIMPLE;
					soundEngine.startPlaying();
					this.state = STATE_PLAY;
				} else {
					game.setCellActive(false, MetronomeCanvas.STOP_CELL);
					this.state = STATE_IDLE;
				}
				break;
		}
	}

	public final void setMode(int newMode) {
		switch (newMode) {
			case MODE_INIT:
				// load state
				loadState();
				return;
	
			case MODE_PAUSED:
				soundEngine.stopPlaying();
				game.setCellActive(false, MetronomeCanvas.STOP_CELL);
				game.setCellActive(false, MetronomeCanvas.PLAY_CELL);
				state = STATE_IDLE;
				// An edit in progress is dropped without applying its digits, since stopBlink
				// never reaches restoreMode.
				if (editing) {
					DigitEditor editor = game.getSelectedCell().getEditor();
					editor.stopBlink();
					editing = false;
				}
				break;
	
			case MODE_KILL:
				// save state
				saveState();
				return;
	
			case MODE_ALIVE:
				// restore state
				loadState();
				// Re-enters the mode in force before the pause, which MODE_PAUSED stored as
				// previousMode, for example MODE_ACTION to show the canvas again. Stored modes
				// come only from PAUSED or ACTION, so this call does not come back here.
				setMode(previousMode);
				return;
	
			case MODE_ACTION:
				// Switches only when the canvas is not already shown, and points the sound
				// engine's beat flashes at the canvas.
				if (Display.getDisplay(midlet).getCurrent() != game) {
					Display.getDisplay(midlet).setCurrent(game);
					soundEngine.owner = game;
					game.repaint();
				}
				break;
		}
		// Going from ACTION to PAUSED leaves previousMode as ACTION and currentMode as PAUSED, the
		// pair that MODE_ALIVE later reads back.
		previousMode = currentMode;
		currentMode = newMode;
		
		saveState();
	}
	
	/**
	 * Writes one record of four ints (16 bytes): previousMode, currentMode, the tempo cell value
	 * and the accent cell value. loadState reads them in this same order. The first save adds record
	 * 1; later saves overwrite it.
	 */
	private void saveState() {
		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(previousMode);
			dos.writeInt(currentMode);
			dos.writeInt(((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).value);
			dos.writeInt(((DigitDisplay) game.getCell(MetronomeCanvas.ACCENT_CELL)).value);
			// In a fresh store the first added record gets ID 1, which setRecord and loadState
			// then use.
			if (rs.getNumRecords() < 1)
				rs.addRecord(baos.toByteArray(), 0, baos.size());
			else
				rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
		} catch (RecordStoreException rse) {
			midlet.handleError(rse);
		} catch (IOException ioe) {
			midlet.handleError(ioe);
		}
		finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
				midlet.handleError(e);
			}
		}
		
	}

	private void loadState() {
		
		RecordStore rs = null;
		try {
			// Without create, a missing store throws, as on the first run, and the catch applies
			// accent 0 and tempo 40.
			rs = RecordStore.openRecordStore(storeName, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			previousMode = dis.readInt();
			currentMode = dis.readInt();
			int tempo = dis.readInt();
			int accents = dis.readInt();
			applyValues(accents, tempo);
		} catch (Exception e) {
			applyValues(0, 40);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public final void handleKey(int keyCode) {
		// Non-negative codes, such as number keys, pass through unchanged.
		int gameAction = keyCode < 0 ? game.getGameAction(keyCode) : keyCode;

		if (editing) {
			pendingKey = keyCode;
			dispatchState(STATE_EDIT);
			return;
		}

		// Outside an edit only negative codes act: arrows move the canvas cursor, and fire acts
		// only in MODE_ACTION.
		if (keyCode < 0) {
			if (gameAction == Canvas.DOWN)
				game.moveCursor(GameCanvas.DOWN_PRESSED);
			else if (gameAction == Canvas.UP)
				game.moveCursor(GameCanvas.UP_PRESSED);
			else if (gameAction == Canvas.RIGHT)
				game.moveCursor(GameCanvas.RIGHT_PRESSED);
			else if (gameAction == Canvas.LEFT)
				game.moveCursor(GameCanvas.LEFT_PRESSED);

			if (gameAction == Canvas.FIRE && currentMode == MODE_ACTION) {
				if (game.isCursorAt(MetronomeCanvas.PLAY_CELL))
					dispatchState(STATE_PLAY);
				else if (game.isCursorAt(MetronomeCanvas.STOP_CELL))
					dispatchState(STATE_STOP);
				else if (game.isCursorAt(MetronomeCanvas.TEMPO_CELL)
						|| game.isCursorAt(MetronomeCanvas.ACCENT_CELL)) {
					handleState(STATE_EDIT);
				}
			}
		}
	}

	/**
	 * Called from the blink thread when an edit ends. It pushes the committed cell values to the
	 * sound engine and the display, then restarts playback if it is running.
	 */
	public final void restoreMode() {
		int tempo = ((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).value;
		int accents = ((DigitDisplay) game.getCell(MetronomeCanvas.ACCENT_CELL)).value;
		applyValues(accents, tempo);
		editing = false;
		soundEngine.restart();
	}
	
	/**
	 * Keeps the sound engine and both digit cells in step; the argument order is accents first,
	 * then tempo.
	 */
	private void applyValues(int accents, int tempo) {
		soundEngine.tempo = tempo;
		soundEngine.accents = accents;
		((DigitDisplay) game.getCell(MetronomeCanvas.TEMPO_CELL)).setValue(tempo);
		((DigitDisplay) game.getCell(MetronomeCanvas.ACCENT_CELL)).setValue(accents);
		game.showTempo(tempo);
	}

}
