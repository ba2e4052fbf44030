/*
 * Shows a number as a row of sprites cut from one strip image of ten equal frames, each sprite's
 * frame being the digit it shows. setValue writes the frames and the value together, and
 * setPosition lays the sprites out left to right. A DigitEditor changes frames directly through
 * setDigit and then commits them, keeping only values within minValue and maxValue.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DigitDisplay implements Widget {

	public final Sprite[] digits;
	
	private final int digitCount;
	
	public int x;
	
	public int y;
	
	public int width;

	/**
	 * Last value passed to setValue; while an edit runs, the frames can differ from it.
	 */
	public int value;
	
	public int minValue;
	
	public int maxValue;

	public int slotIndex;
	
	public DigitEditor editor;
	
	/**
	 * Nothing is painted until setVisible(true) is called.
	 */
	private boolean visible = false;
	
	public DigitDisplay(Image sprite, int digits, int minValue, int maxValue) {
		this(sprite, digits);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	private DigitDisplay(Image sprite, int digits) {
		digitCount = digits;
		this.digits = new Sprite[digits];
		for (int i = 0; i < this.digits.length; i++) {
			// Each frame is a tenth of the strip, so a 100-pixel strip gives 10-pixel digits with
			// frames 0 to 9.
			this.digits[i] = new Sprite(sprite, sprite.getWidth() / 10, sprite.getHeight());
			// The total width is the sum of the digit widths, so three 10-pixel digits give 30.
			width += this.digits[i].getWidth();
			this.digits[i].setFrame(0);
		}
	}

	public final void setDigit(int digit, int position) {
		digits[position].setFrame(digit);
	}

	public final int getDigit(int position) {
		return digits[position].getFrame();
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return digits[0].getHeight();
	}

	public final void setVisible(boolean isVisible) {
		for (int i = 0; i < digits.length; i++)
			digits[i].setVisible(isVisible);
		this.visible = isVisible;
	}

	private void layoutDigits() {
		int dx = 0;
		for (int i = 0; i < digits.length; i++) {
			digits[i].setPosition(x + dx, y);
			dx += digits[i].getWidth();
		}
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setPosition(int x, int y) {
		this.y = y;
		this.x = x;
		layoutDigits();
	}

	public final void paint(Graphics g) {
		if (visible)
			for (int i = 0; i < digits.length; i++) {
				digits[i].paint(g);
			}
	}

	public final DigitEditor getEditor() {
		return editor;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final int getSlotIndex() {
		return slotIndex;
	}

	public final void setValue(int value) {
		// Left-pads the decimal text with zeros to the digit count, so 7 on three digits becomes
		// "007" and frames 0, 0, 7.
		String digits = String.valueOf(value);
		while (digits.length() < this.digits.length)
			digits = "0" + digits;
		for (int i = 0; i < digitCount; i++) {
			setDigit(Integer.parseInt(String.valueOf(digits.charAt(i))), i);
		}
		this.value = value;
	}

}
