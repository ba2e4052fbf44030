import javax.microedition.lcdui.Canvas;

/**
 * Editor for the step display, never lets the value become zero
 */
public final class StepControl extends DigitEditor {

	public StepControl(DigitDisplay sprite, MetronomeCanvas canvas) {
		super( sprite, canvas);
	}
	
	/**
	 * A requested 2 is passed on as 1.
	 */
	public final void decrementDigit(int backValue) {
		if (backValue == 2)
			backValue = 1;
		super.decrementDigit(backValue);
	}

	/**
	 * A requested 0 is passed on as 1, so incrementing never yields zero.
	 */
	public final void incrementDigit(int newValue) {
		if (newValue == 0)
			newValue = 1;
		super.incrementDigit(newValue);
	}

	/**
	 * reacts to key press
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM1:
				// Key 1 is handled here instead of by the base editor.
				enterDigit( savedValue, true); 
				break;
			default:
				super.handleKey(keyCode);
		}
	}
}
