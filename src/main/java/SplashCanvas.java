/*
 * Splash screen that spins a 3D model behind a title and logo. Each time the canvas is shown it
 * loads the M3G scene and images and starts a thread that turns the model and requests repaints
 * until the canvas is hidden. paint renders the world through Graphics3D, then draws the two
 * images and a version line on top. The running flag shared by the two threads ends the loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * Renders animated logo in 3D.
 */
public final class SplashCanvas extends Canvas implements Runnable {
	private PlayController navigator;
	private World world;
	private Graphics3D graphics3D;
	private Image titleImage, logoImage;
	private boolean running;
	public Thread animThread;

	/**
	 * builds component
	 */
  public SplashCanvas( Metronome midlet, PlayController navigator ) {
  	this.navigator = navigator;
  	metronome = midlet;
  	addCommand(new Command("Exit", Command.BACK, 1));
		addCommand(new Command("Start", Command.ITEM, 2));
		setCommandListener(metronome);
  }
  public final void showNotify() {
  	// Scene loading and thread start happen on every show, paired with hideNotify, which stops
  	// that thread.
  	initScene();
  	navigator.setMode( PlayController.MODE_INIT);
  }
  
  public final void hideNotify() {
  	running=false;
  	// No thread runs when initScene failed.
  	if (animThread != null)
  		animThread.interrupt();
  	animThread = null;
  }

  /**
   * load 3D model
   */
  private void initScene() {
  	graphics3D = Graphics3D.getInstance();
  	//load the object, then set the camera
  	running = true;
		try {
			// The first loaded root object must be the World; the perspective uses the canvas
			// aspect ratio, for example 240 by 320 gives 0.75.
			world = (World)Loader.load("/res/mt.m3g")[0];
			
			Camera camera = world.getActiveCamera();
			camera.setPerspective(60.0f,
			    (float) this.getWidth() / this.getHeight(),
			    1.0f,
			    1000.0f);
			// The mesh is found by user ID 1, and run repeats the same lookup.
			Mesh cube = (Mesh)world.find(1);
			// The alignment is set relative to the camera and applied once.
			cube.setAlignment(camera, Node.Y_AXIS,
					null, Node.NONE);
			cube.align(null);

			titleImage = Image.createImage("/res/mt170_30.png");
			logoImage = Image.createImage("/res/logo_170_30.png");
			
			//start updating the scene
			this.animThread = new Thread(this);
                animThread.start();
		} catch (Exception e) {
			// On failure no thread is started, which hideNotify allows for.
			metronome.handleError(e);
		}
	}
	/**
	 * main rendering method
	 */
	public final void paint(Graphics g) {
       graphics3D.bindTarget( g );
       graphics3D.render( world );
       graphics3D.releaseTarget();
       g.drawImage(
       	  titleImage,
       	  ( getWidth() - titleImage.getWidth()) / 2,
       	  5,
       	  Graphics.TOP | Graphics.LEFT);
       g.drawImage( logoImage,
       	( getWidth() - logoImage.getWidth()) / 2,
       	 getHeight() - logoImage.getHeight(),
       	  Graphics.TOP | Graphics.LEFT);
       String VERSION = "Version 1.1";
       
       // Places the version line directly above the logo.
       int y = getHeight() - logoImage.getHeight() - Font.getDefaultFont().getHeight();
       g.setColor(0x000000);
       g.drawString(VERSION, ( getWidth() - Font.getDefaultFont().stringWidth(VERSION)) / 2, y,
       	                        Graphics.TOP | Graphics.LEFT);
  }

	private Metronome metronome;

	/**
   * updates logo
   */
  public final void run() {
  	// 2 degrees about the Z axis per frame with a 50 ms sleep means a full turn takes at least 180
  	// frames, about 9 seconds.
  	final float angle = 2.0f;
  	Mesh cube = (Mesh) world.find(1);
  	while( running) {
  		cube.postRotate(angle, 0.0f, 0.0f, 1.0f);
			repaint();
		  try {
			// hideNotify interrupts this sleep, so the loop sees running cleared without waiting
			// out the delay.
			Thread.sleep(50);
		  } catch (InterruptedException ie) {
		
		  }
  	}
  }
}
