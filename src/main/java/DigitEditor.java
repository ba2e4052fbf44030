/*
 * Edits a DigitDisplay in place. startBlink starts a thread that toggles the digit under the
 * cursor every 400 ms, while keys overwrite, step or move between digits. commitValue turns the
 * frames back into a number and keeps it only within minValue and maxValue. The edit ends when the
 * cursor passes the last digit: the blink thread then shows all digits and calls the controller's
 * restoreMode. The cursor is shared by the key thread and the blink thread.
 */
import javax.microedition.lcdui.Canvas;

public class DigitEditor implements Runnable {

	public DigitDisplay digitDisplay;
	
	public MetronomeCanvas canvas;

	public volatile int cursor;

	public Thread blinkThread;
	
	public int savedValue;

	private volatile boolean blinking;

	private PlayController controller;

	public DigitEditor(DigitDisplay digitDisplay, MetronomeCanvas canvas) {
		this.canvas = canvas;
		this.digitDisplay = digitDisplay;
		savedValue = digitDisplay.value;
	}

	public final void startBlink() {
		cursor = 0;
		blinking = true;
		blinkThread = new Thread(this, "Editor");
		blinkThread.start();
	}

	public final void stopBlink() {
		// The thread sees this only after its current sleep and pass, and then exits without
		// calling restoreMode.
		blinking = false;
	}

	public void run() {
		while (blinking) {
			try {
				Thread.sleep(400);
				// Read once, as a key may move the cursor past the last digit meanwhile.
				int cur = cursor;
				if (cur < digitDisplay.digits.length)
				{
					digitDisplay.digits[cur].setVisible(!digitDisplay.digits[cur].isVisible());
				}
				else
				{
					// Reached after the last digit is entered, after RIGHT at the end, or after
					// FIRE, so restoreMode runs on this thread and not in the key handlers.
					blinking = false;
					for (int i = 0; i < digitDisplay.digits.length; i++)
						digitDisplay.digits[i].setVisible(true);
					if (controller != null)
						controller.restoreMode();
				}
				if (cur < digitDisplay.digits.length)
					canvas.repaint(digitDisplay.digits[cur].getX(),
								   digitDisplay.digits[cur].getY(),
								   digitDisplay.digits[cur].getWidth(),
								   digitDisplay.digits[cur].getHeight());
			} catch (InterruptedException ie) {
			}
		}
	}
	
	public void handleKey(int keyCode) {
		// Negative codes are treated as game-action keys; number keys write a digit and advance
		// the cursor.
		if (keyCode<0)
		{
			handleGameAction(canvas.getGameAction(keyCode));
			return;
		}
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			enterDigit(0, true);
			break;
		case Canvas.KEY_NUM1:
			enterDigit(1, true);
			break;
		case Canvas.KEY_NUM2:
			enterDigit(2, true);
			break;
		case Canvas.KEY_NUM3:
			enterDigit(3, true);
			break;
		case Canvas.KEY_NUM4:
			enterDigit(4, true);
			break;
		case Canvas.KEY_NUM5:
			enterDigit(5, true);
			break;
		case Canvas.KEY_NUM6:
			enterDigit(6, true);
			break;
		case Canvas.KEY_NUM7:
			enterDigit(7, true);
			break;
		case Canvas.KEY_NUM8:
			enterDigit(8, true);
			break;
		case Canvas.KEY_NUM9:
			enterDigit(9, true);
			break;
		default:
		}
	}

	public final void enterDigit(int digit, boolean autoCursor) {
		digitDisplay.setDigit(digit, cursor);
		if (autoCursor)
			moveCursor(false);
		// With three digits and the cursor at 2, entering 5 moves the cursor to 3 and commits.
		if (cursor >= digitDisplay.digits.length)
			commitValue();
	}

	public final void commitValue() {
		String value = "";
		for (int i = 0; i < digitDisplay.digits.length; i++)
		{
			digitDisplay.digits[i].setVisible(true);
			value += (digitDisplay.digits[i].getFrame());
		}
		// Frames 0, 4, 5 give "045", which parses to 45.
		int newVal = Integer.parseInt(value);
		// When the number is out of range, the frames are rewritten from the stored value and the
		// typed digits are dropped.
		if (newVal < digitDisplay.minValue || newVal >digitDisplay.maxValue)
			digitDisplay.setValue(digitDisplay.value);
		else
			digitDisplay.setValue(newVal);
		canvas.repaint(digitDisplay.x,digitDisplay.y,digitDisplay.width,digitDisplay.getHeight());
	}

	public final void moveCursor(boolean left) {
		int cur = cursor;
		if (!left && cursor < digitDisplay.digits.length)
			digitDisplay.digits[cur = cursor++].setVisible(true);
		if (left && cursor > 0)
			digitDisplay.digits[cur = cursor--].setVisible(true);
		canvas.repaint(digitDisplay.digits[cur].getX(),
					   digitDisplay.digits[cur].getY(),
					   digitDisplay.digits[cur].getWidth(),
					   digitDisplay.digits[cur].getHeight());
	}

	public final void setController(PlayController controller) {
		this.controller = controller;
	}

	public void handleGameAction(int gameAction) {
		int currentDigit = digitDisplay.getDigit(cursor);
		switch (gameAction) {
		case Canvas.LEFT:
			moveCursor(true);
			break;
		case Canvas.RIGHT:
			moveCursor(false);
			break;
		case Canvas.UP:
			incrementDigit(currentDigit);
			break;
		case Canvas.DOWN:
			decrementDigit(currentDigit);
			break;
		case Canvas.FIRE:
			commitValue();
			// Putting the cursor past the digits makes the blink thread end the edit on its next
			// pass.
			cursor = digitDisplay.digits.length;
			break;
		default:
		}
	}

	public void incrementDigit(int digit) {
		// Steps stop at 9 and at 0 without wrapping.
		if (digit < 9) digitDisplay.setDigit(digit + 1, cursor);
	}

	public void decrementDigit(int digit) {
		if (digit > 0) digitDisplay.setDigit(digit - 1, cursor);
	}

}
