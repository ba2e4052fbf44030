/*
 * Fixed-size placeholder widget that only takes up space in a layout: it stores a position and
 * size, draws nothing, ignores visibility, offers no editor, cannot be selected and reports slot
 * index -1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shape with nothing to draw
 */
public final class EmptyCell implements Widget {
	private int posX, posY, width, height;

	public EmptyCell(int width, int height) {
		this.width = width;
		this.height = height;
	}
	/**
	 * sets position
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	public final int getX() {
		return posX;
	}
	public final int getY() {
		return posY;
	}
	public final void setVisible(boolean state) {
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	public final void paint(Graphics g) {
	}
	public final DigitEditor getEditor() {
		return null;
	}
	public final boolean isSelectable() {
		return false;
	}
	public final int getSlotIndex() {
		return -1;
	}
		
}
