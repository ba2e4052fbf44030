/*
 * Grid widget backed by an MIDP Sprite cut into frames of the given size, with position, size,
 * visibility and painting all passed to that sprite. A frame offset shifts every frame number so
 * several cells can share one image strip. The selectable flag and slot index are what the canvas
 * reads for cursor movement and for the cursor frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * grid cell drawn from a sprite frame
 */
public final class SpriteCell implements Widget {
	public Sprite sprite;
	public int slotIndex;
	private int frameOffset;
	private boolean selectable;
		
	public SpriteCell(Image image, int frameWidth, int frameHeight, boolean selectable) {
		this( image, frameWidth, frameHeight, 0, selectable);
	}
	public SpriteCell(Image image, int frameWidth, int frameHeight, int frameOffset, boolean selectable) {
		this.selectable = selectable;
		this.frameOffset = frameOffset;
		sprite = new Sprite( image, frameWidth, frameHeight);
		setFrame( 0 );
	}
	/**
	 * sets position
	 */
	public final void setPosition( int x, int y) {
		sprite.setPosition( x, y );
	}
	public final int getX() {
		return sprite.getX();
	}
	public final int getY() {
		return sprite.getY();
	}
	public final void setVisible( boolean visible ) {
		sprite.setVisible( visible );
	}
	public final int getWidth() {
		return sprite.getWidth();
	}
	public final int getHeight() {
		return sprite.getHeight();
	}
	public final void paint( Graphics g ) {
		sprite.paint( g );
	}
	public final void setFrame(int i) {
		// With offset 2, setFrame(1) shows image frame 3; the sum must be a valid frame of the
		// image or Sprite throws.
		sprite.setFrame(i + frameOffset);
	}
	public final DigitEditor getEditor() {
		return null;
	}
	public final boolean isSelectable() {
		return selectable;
	}
	public final int getSlotIndex() {
		return slotIndex;
	}
	
}
