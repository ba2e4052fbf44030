/*
 * Main metronome screen: it loads images, lays out display and button widgets on a grid panel
 * centred on the canvas, and keeps a keyboard cursor on the selectable cells. Key presses are
 * handed to an external controller, which calls back into moveCursor, showTempo, setCellActive and
 * flashDisplay to update the view. Partial updates draw straight into the off-screen buffer from
 * getGraphics and then request a repaint of only the touched rectangle, while paint redraws the
 * whole board and the cursor outline. The slot constants are {column, row} pairs that callers also
 * use to look up cells.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * main application canvas
 */
public final class MetronomeCanvas extends GameCanvas {
	private GridPanel board;
	//grid slot of the tempo digits
	public static final byte[] TEMPO_CELL = new byte[] { 1, 1 };

	//grid slot of the step digits
	public static final byte[] ACCENT_CELL = new byte[] { 3, 1 };

	//grid slot of the beat LED
	public static final byte[] BEAT_CELL = new byte[] { 3, 0 };

	//grid slot of the play button
	public static final byte[] PLAY_CELL = new byte[] { 3, 3 };

	//grid slot of the stop button
	public static final byte[] STOP_CELL = new byte[] { 5, 3 };
	/**
	 * Grid slot of the cursor sprite, whose frame follows the slot index of the selected cell.
	 */
	public static final byte[] CURSOR_CELL = new byte[] { 1, 3 };

	/**
	 * Current selection as {column, row}; it starts on the stop button and every move sets it only
	 * to a cell that passed an isSelectable check.
	 */
	public int[] cursor = new int[] { STOP_CELL[0], STOP_CELL[1] };
	private  SpriteCell cursorSprite;

	/**
	 * Receives every key press; it is not assigned here, so it must be set before the first key
	 * event arrives.
	 */
	public PlayController navigator;
	/**
	 * reference to main application
	 */
	private Metronome metronome;

	static {
		new Ticker("");
	}
	
	/**
	 * builds component
	 */
	public MetronomeCanvas(Metronome metronome) {
		// Passing false keeps key events flowing to keyPressed instead of suppressing them.
		super(false);

		this.metronome = metronome;
		addCommand(new Command("Exit", Command.BACK, 1));
		addCommand(new Command("Select", Command.ITEM, 2));
		setCommandListener(metronome);

		// An image that fails to load hands its IOException to the application before the board is
		// built.
		try {
			Image slotImage = Image.createImage(getClass().getResourceAsStream("/res/sprite_lcd_15_20.png"));
			Image led = Image.createImage(getClass().getResourceAsStream("/res/leds_15_20.png"));
			
			
			Image speedImage = Image.createImage(getClass().getResourceAsStream("/res/speed_640_15.png"));
			Image cursorImage = Image.createImage(getClass().getResourceAsStream("/res/cursor_40_20.png"));
			Image menuLed = Image.createImage(getClass().getResourceAsStream("/res/a_15_20.png"));
			Image bg = Image.createImage(getClass().getResourceAsStream("/res/bg_125_124.png"));
			
			// create the display related stuff
			board = new GridPanel(6, 4 );
			
			//tempo display slider
			DigitDisplay tempo;
			tempo = new DigitDisplay( slotImage, 3, 40, 140 );
			tempo.editor = new DigitEditor(tempo, this);
			tempo.setValue(40);
			// Slot indices choose the cursor sprite frame: play 0, stop 1, step 2, tempo 3.
			tempo.slotIndex = 3;
			
			DigitDisplay step;
			step = new DigitDisplay( slotImage, 1, 0, 9 );
			step.editor = new StepControl(step, this);
			step.slotIndex = 2;
			
			SpriteCell disp = new SpriteCell( led, 20, 24, false );

			SpriteCell speed = new SpriteCell( speedImage, 80, 20, false );
			cursorSprite = new SpriteCell( cursorImage, 40, 18, false );

			SpriteCell play = new SpriteCell( menuLed, 20, 20, true );
			// Stop shares the play image but with a frame offset of 2, so its frames 0 and 1 are
			// image frames 2 and 3.
			SpriteCell stop = new SpriteCell( menuLed, 20, 20, 2, true );
			play.slotIndex = 0;
			stop.slotIndex = 1;
			speed.setFrame( 1 );
			
			// Non-selectable spacers of fixed size fill the other slots of the layout.
			board.setCell(0, 0, new EmptyCell(4, 50));

			board.setCell(1, 0, speed);
			board.setCell(2, 0, new EmptyCell(10, 50));
			
			
			board.setCellAt(BEAT_CELL, disp );
			board.setCell( 0, 1, new EmptyCell( 17, 42));
			board.setCellAt(TEMPO_CELL, tempo);

			board.setCell( 2, 1, new EmptyCell( 24, 40));
			board.setCellAt(ACCENT_CELL, step);
			
			board.setCell( 0, 2, new EmptyCell( 2, 2));
			
			board.setCell(0, 3, new EmptyCell( 4, 20 ));
			board.setCellAt(CURSOR_CELL, cursorSprite);
			board.setCell(2, 3, new EmptyCell( 20, 20 ));
			board.setCellAt(PLAY_CELL, play);
			board.setCell(4, 3, new EmptyCell( 5, 20 ));
			board.setCellAt(STOP_CELL, stop);

			board.setPosition( 0, 0 );
			
			// Sets the gauge frame from the starting tempo; the cast in showTempo relies on slot
			// (1,0) holding the speed sprite placed above.
			showTempo( tempo.value);
			
			board.background = bg;
		
			// For example a 240 by 320 canvas and a 125 by 124 board give an origin of (57, 98).
			int posX = ( getWidth() - board.getWidth() ) / 2;
	        int posY = ( getHeight() - board.getHeight() ) / 2;

	        board.setPosition( posX, posY );
		      
			board.setVisible( true );
		} catch (IOException e) {
			metronome.handleError(e);
		}
		
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * main render method scaffold
	 */
	public final void paint(Graphics g) {
		// The whole canvas is then filled with one colour, the board painted over it and the
		// cursor outlined in red.
		super.paint(g);
		
		g.setColor(0x2F0FC6);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());
		board.paint( g );
		drawCursor( g, 0xFF0000);
	}
	
	/**
	 * Repaints the whole board area
	 */
	private void repaintCursor() {
		// Margins of 4 pixels on each side take in the cursor outline, which is drawn 2 pixels
		// outside the selected cell.
		this.repaint( board.originX - 4,
				board.originY - 4, board.getWidth() + 8,
				board.getHeight() + 8);
	}

	/**
	 * Draws cursor with given color
	 */
	private void drawCursor(Graphics g, int color) {
		SpriteCell cursor;
		cursor = ((SpriteCell) board.getCellAt( CURSOR_CELL));
		// Shows the cursor frame for the selected cell's slot index; board.paint then redraws the
		// board before the outline goes on top.
		cursor.setFrame( getSelectedCell().getSlotIndex());
		cursor.paint(g);
		
		 //restore border
        board.paint( g );
        
		g.setColor( color );
		// The outline starts 2 pixels left of and above the cell and is 3 pixels wider and taller
		// than it.
		g.drawRoundRect( getSelectedCell().getX() - 2, getSelectedCell().getY() - 2, getSelectedCell().getWidth() + 3, getSelectedCell().getHeight() + 3, 2, 2);
	}
	/**
	 * redraw cursor
	 */
	private void redrawCursor() {
		// Draws with 0x62854F, the colour showTempo erases with, over the outline of the current
		// selection, so callers run it before changing the cursor.
		Graphics g = this.getGraphics();
	
		//restore border
		drawCursor(g, 0x62854F);
		this.repaint( getSelectedCell().getX() - 4,
					getSelectedCell().getY() - 4, getSelectedCell().getWidth() + 8,
					 getSelectedCell().getHeight() + 8);
	}
	
	/**
	 * moves cursor across the grid
	 * 
	 * @param keyCode pressed key state
	 */
	public final void moveCursor(int keyCode) {
		// Scratch copy, so the cursor itself changes only once a target is found.
		int newCoords[] = new int[] { cursor[0], cursor[1] };
		int foundX;
		switch (keyCode) {
			case GameCanvas.UP_PRESSED:
				// Up and down search one row at a time, asking findNearestCell for the selectable
				// cell in that row closest horizontally to the current cell; the first row with a
				// hit wins, and the upward loop pre-decrements and stops before row 0.
				if( cursor[0] < board.getColumnCount() ) {
					//search for closest y upwards on the x coordinate
					for (foundX = -1;
						foundX < 0
								&& --newCoords[1] > 0;) {
						// Example: from stop at (5,3), row 2 holds only a non-selectable spacer
						// here, so the search goes on to row 1, where the tempo and step digits
						// compete.
						foundX = findNearestCell(board.getCell(
								newCoords[0], cursor[1]),
								newCoords[1]);
					}
					if( foundX > -1 ) {
						redrawCursor();
						cursor[1] = newCoords[1];
						cursor[0] = foundX;
					repaintCursor();
					}
				}
				break;
			case GameCanvas.LEFT_PRESSED:
				// Walks left along the row and trySelectCell moves the cursor at the first
				// selectable cell; from stop at (5,3) it skips the spacer in column 4 and lands on
				// play in column 3, and if none is found nothing changes.
				for (newCoords[0]--; newCoords[0] >= 0
						&& !trySelectCell(
								newCoords[0], newCoords[1]); newCoords[0]--) {
				}
				break;
			case GameCanvas.DOWN_PRESSED:
				// Same search as up, but moving down until the last row.
				if( cursor[0] < board.getColumnCount() ) {
					//search for closest y downwards on the x coordinate
					for (foundX = -1;
						foundX < 0
								&& ++newCoords[1] < board.getRowCount();) {
						foundX = findNearestCell(board.getCell(
								newCoords[0], cursor[1]),
								newCoords[1]);
					}
					if( foundX > -1 ) {
						redrawCursor();
						cursor[1] = newCoords[1];
						cursor[0] = foundX;
						repaintCursor();
					}
				}
				break;
			case GameCanvas.RIGHT_PRESSED:
				// Walks right past empty and non-selectable slots; from play at (3,3) it passes
				// the spacer at column 4 and stops on stop at column 5, while running off the end
				// leaves the cursor unchanged.
				for (newCoords[0]++; newCoords[0] < board.getColumnCount()
						&& (board.getCell(newCoords[0],
								newCoords[1]) == null || !board
								.getCell(newCoords[0],
										newCoords[1]).isSelectable()); newCoords[0]++) {
				}
				if (newCoords[0] < board.getColumnCount()) {
					redrawCursor();
					cursor[0] = newCoords[0];
					repaintCursor();
				}
				break;
		}
	}
	/**
	 * moves the cursor to the given cell if it is selectable
	 */
	private boolean trySelectCell(int coordX, int coordY) {
		// Only the column changes; the caller keeps the row fixed.
		if (board.getCell(coordX, coordY) != null
				&& board.getCell(coordX, coordY).isSelectable() ) {
			redrawCursor();
			cursor[0] = coordX;
			repaintCursor();
			return true;
		}
		return false;
	}

	/**
	 * Shows speed as frame of speed activity gauge
	 */
	public final void showTempo(int speed) {
		final int frame;
		// Tempos up to 60 and over 208 give frame 0. Example: 100 gives frame 3.
		if (speed < 60) {
			frame = 0;
		} else if (speed > 60 && speed <= 66) {
			frame = 1;
		} else if (speed > 66 && speed <= 76) {
			frame = 2;
		} else if (speed > 76 && speed <= 108) {
			frame = 3;
		} else if (speed > 108 && speed <= 120) {
			frame = 4;
		} else if (speed > 120 && speed <= 168) {
			frame = 5;
		} else if (speed > 168 && speed <= 200) {
			frame = 6;
		} else if (speed > 200 && speed <= 208) {
			frame = 7;
		} else {
			frame = 0;
		}

		SpriteCell speedSprite = ((SpriteCell) this.board.getCell(1, 0));
		Graphics g = this.getGraphics();
		// Clip and repaint reach one pixel beyond the sprite, and its area is filled first so the
		// old frame is cleared before the new one is painted.
		g.setClip( speedSprite.getX() - 1, speedSprite.getY() - 1, speedSprite.getWidth() + 2, speedSprite.getHeight() + 2);
		//erase before draw 
		g.setColor( 0x62854F );
		g.fillRect(speedSprite.getX(), speedSprite.getY(), speedSprite.getWidth(), speedSprite.getHeight());

		speedSprite.setFrame( frame);
		speedSprite.paint(g);

		this.repaint( speedSprite.getX() - 1, speedSprite.getY() - 1, speedSprite.getWidth() + 2, speedSprite.getHeight() + 2);
	}

	/**
	 * finds the selectable cell in row searchY that is horizontally
	 * closest to the given area, or -1
	 */
	private int findNearestCell(Widget area, int searchY) {
		// Within row searchY, returns at once the first selectable cell whose horizontal span
		// overlaps or touches the area's; otherwise the one with the smallest absolute gapBetween,
		// ties keeping the leftmost, or -1 if the row has none.
		int foundX = -1;
		for (int i = 0; i < board.getColumnCount(); i++) {
			Widget cell;
			if( ( cell = board.getCell(i, searchY )) != null && cell.isSelectable()) {
				if( (cell.getX() 
						+ cell.getWidth() >= area.getX()
						&& cell.getX() <= area
								.getX())
						|| (cell.getX() >= area.getX()
								&& cell.getX() <= area
										.getX()
										+ area.getWidth())) {
					//intersects
					return i;
				}

				if (foundX == -1) {
					foundX = i;
					continue;
				}

				
				// Example with widths of 20 and an area at 50..70: a cell at 10..30 gives min(60,
				// -20), so 20, and one at 100..120 gives min(-30, 70), so 30, which makes the
				// first nearer.
				int measure1 = gapBetween(board.getCell(foundX, searchY), area);
				if( measure1 < 0 ) {
					//make positive
					measure1 *= -1;
				}
				int measure2 = gapBetween(board.getCell(i, searchY), area);
				if( measure2 < 0 ) {
					//make positive
					measure2 *= -1;
				}
				
				if (measure2 < measure1) {
					//other cell is nearer
					foundX = i;
				}
			}
				
		}
		return foundX;
	}

	public final Widget getSelectedCell() {
		return board.getCell(cursor[0], cursor[1]);
	}
	/**
	 * slot is {column, row}.
	 */
	public final Widget getCell( byte[] slot ) {
		return this.board.getCell(slot[0],
				slot[1]);
	}
	
	/**
	 * returns a signed horizontal distance measure between two areas
	 */
	private static int gapBetween(Widget obj1, Widget obj2) {
		// When both widths are equal and the areas do not overlap, the smaller term is minus the
		// gap between them; the caller takes its absolute value.
		return Math.min(obj2.getX() - obj1.getX() + obj1.getWidth(),
				obj1.getX() - obj2.getX() + obj2.getWidth());
	}

	/**
	 * is Selected slot
	 */
	public final boolean isCursorAt(byte[] slot) {
		if( cursor[0] == slot[0] && cursor[1] == slot[1] ) {
			return true;
		}
		return false;
	}

	/**
	 * The cast requires a sprite cell at the slot; frame 1 is used when activated and 0 otherwise,
	 * and the whole board is then repainted.
	 */
	public final void setCellActive(boolean activated, byte[] cell) {
		SpriteCell button;
		button = (SpriteCell) board.getCellAt( cell);
		button.setFrame( activated ? 1 : 0);
		repaintCursor();
	}

	/**
	 * Every key, including the cursor keys, is handed to navigator.
	 */
	public final void keyPressed(int keyCode) {
		navigator.handleKey(keyCode);
	}
	
	/**
	 * Sets the beat LED frame and flashes the backlight
	 * @param frame frame of the LED
	 */
	public final void flashDisplay( byte frame ) {
		final SpriteCell beat;
		beat = ((SpriteCell) this.board.getCellAt(BEAT_CELL));
		beat.setFrame( frame );
		
		// The backlight flash lasts 100 milliseconds; the repaint covers the LED plus a one-pixel
		// margin.
		Display.getDisplay( this.metronome).flashBacklight( 100 );
		this.repaint( beat.getX() - 1, beat.getY() - 1, beat.getWidth() + 2, beat.getHeight() + 2);
	}

}
