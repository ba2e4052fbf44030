/*
 * Lays widgets out in a grid stored column first: each row runs left to right, rows run top to
 * bottom, and a 2-pixel gap separates cells. Visibility and painting go to every non-null cell,
 * after an optional background is drawn. The reported size is the larger of the laid-out content
 * and the background image. The grid is never selectable and has no editor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridPanel implements Widget {

	private Widget[][] cells;

	public int originX;

	public int originY;

	private int contentHeight;

	private int contentWidth;

	public Image background;

	public GridPanel(int columns, int rows) {
		cells = new Widget[columns][rows];
	}

	public final int getRowCount() {
		// Reads column 0, so the grid needs at least one column.
		return cells[0].length;
	}

	public final int getColumnCount() {
		return cells.length;
	}

	public final void setCell(int column, int row, Widget cell) {
		cells[column][row] = cell;
	}

	/**
	 * slot holds the column first, then the row.
	 */
	public final void setCellAt(byte[] slot, Widget cell) {
		cells[slot[0]][slot[1]] = cell;
	}

	public final Widget getCellAt(byte[] slot) {
		return getCell(slot[0], slot[1]);
	}

	public final Widget getCell(int column, int row) {
		return cells[column][row];
	}

	public final void setPosition(int x, int y) {
		originX = x;
		originY = y;
		int dy = y;
		int contentWidth = 0;
		for (int r = 0; r < cells[0].length; r++) {
			int cellHeight = 0;
			int dx = x;
			for (int c = 0; c < cells.length; c++) {
				if (cells[c][r] != null) {
					Widget cell = cells[c][r];
					cell.setPosition(dx, dy);
					// Null cells take no space, so later cells in the row shift left. Cells 20 and
					// 30 wide give a row width of 54, with the trailing gap included.
					dx += cell.getWidth() + 2;
					if (cellHeight < cell.getHeight())
						cellHeight = cell.getHeight();
				}
			}
			if (contentWidth < dx - x)
				contentWidth = dx - x;
			dy += cellHeight + 2;
		}
		contentHeight = dy - y;
		// The stored width only grows across calls, while the height is replaced each time.
		if (this.contentWidth < contentWidth)
			this.contentWidth = contentWidth;
	}

	public final int getX() {
		return originX;
	}

	public final int getY() {
		return originY;
	}

	public final void setVisible(boolean isVisible) {
		for (int r = 0; r < cells[0].length; r++) {
			for (int c = 0; c < cells.length; c++) {
				if (cells[c][r] != null)
					cells[c][r].setVisible(isVisible);
			}
		}
	}

	public final int getWidth() {
		if (background != null && background.getWidth() > contentWidth)
			return background.getWidth();
		return contentWidth;
	}

	public final int getHeight() {
		if (background != null && background.getHeight() > contentHeight)
			return background.getHeight();
		return contentHeight;
	}

	public final void paint(Graphics g) {
		if (background != null)
			g.drawImage(background, originX, originY, Graphics.TOP|Graphics.LEFT);
			
		for (int r = 0; r < cells[0].length; r++) {
			for (int c = 0; c < cells.length; c++) {
				if (cells[c][r] != null)
					cells[c][r].paint(g);
			}
		}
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
