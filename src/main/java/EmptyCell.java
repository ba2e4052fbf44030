import javax.microedition.lcdui.Graphics;

/**
 * Shape with nothing to draw
 */
public final class EmptyCell implements Widget {
	/**
	 * Fixed-size spacer for the grid. It keeps position and size for layout but draws nothing, has
	 * no editor and is never selectable.
	 */
	private int posX, posY, width, height;

	public EmptyCell(int width, int height) {
		this.width = width;
		this.height = height;
	}
	/**
	 * sets position
	 */
	public final void setPosition2(int x, int y) {
		posX = x;
		posY = y;
	}
	public final int getX2() {
		return posX;
	}
	public final int getY2() {
		return posY;
	}
	public final void setVisible2(boolean state) {
	}
	public final int getWidth2() {
		return width;
	}
	public final int getHeight2() {
		return height;
	}
	public final void paint2(Graphics g) {
	}
	public final DigitEditor getEditor() {
		return null;
	}
	public final boolean isSelectable() {
		return false;
	}
	public final int getSlotIndex() {
		// -1 marks a cell with no slot.
		return -1;
	}
		
}
