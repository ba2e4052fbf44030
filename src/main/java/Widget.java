/*
 * Contract for grid items: layout, size, visibility, painting, an optional editor, selectability
 * and slot index.
 */
import javax.microedition.lcdui.Graphics;

public interface Widget {

	int getWidth();

	int getHeight();

	int getX();

	int getY();

	void setPosition(int x, int y);

	void setVisible(boolean isVisible);

	void paint(Graphics g);

	DigitEditor getEditor();

	boolean isSelectable();

	int getSlotIndex();

}
