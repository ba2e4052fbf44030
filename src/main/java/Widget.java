import javax.microedition.lcdui.Graphics;

/**
 * Contract for cells placed in a GridPanel. getEditor may return null.
 */
public interface Widget {

	int getWidth2();

	int getHeight2();

	int getX2();

	int getY2();

	void setPosition2(int x, int y);

	void setVisible2(boolean isVisible);

	void paint2(Graphics g);

	DigitEditor getEditor();

	boolean isSelectable();

	int getSlotIndex();

}
