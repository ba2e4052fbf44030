/*
 * MIDlet entry point. The first start checks for required platform classes, builds the canvas and
 * its PlayController, loads sound samples on a separate thread and shows the splash screen; later
 * starts resume through MODE_ALIVE. Lifecycle calls and commands become PlayController modes and
 * keys. Failures appear in an Alert whose command exits the application.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Metronome extends MIDlet implements CommandListener, Runnable {

	private MetronomeCanvas game;
	
	private SplashCanvas startScreen;
	
	public void startApp() {
		try {
			checkRequiredClasses();
			if (game == null) {
				game = new MetronomeCanvas(this);
				game.navigator = new PlayController(this, game);
				
				// run() loads the samples on this thread, so the splash screen appears without
				// waiting for them.
				Thread soundInit = new Thread(this);
				soundInit.start();
				
				startScreen = new SplashCanvas(this, game.navigator);
								
				Display.getDisplay(this).setCurrent(startScreen);
			}
			else {
				game.navigator.setMode(PlayController.MODE_ALIVE);
			}
		}
		catch (Exception e) {
			showError();
		}
	}

	/**
	 * Class.forName throws when the device lacks an API, and startApp turns that into the error
	 * alert.
	 */
	private static void checkRequiredClasses() throws Exception {
		Class.forName("javax.microedition.m3g.AnimationController");
		Class.forName("java.lang.ref.Reference");
	}

	private void showError() {
		Alert a = new Alert("Error");
		a.setType(AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		a.setString("Sorry,\nyour phone isn't supporting the required feature set.");
		a.setCommandListener(this);
		Display.getDisplay(this).setCurrent(a);
	}

	/**
	 * There is nothing to pause or save when startApp failed before building the canvas and
	 * controller.
	 */
	public void pauseApp() {
		if (game != null)
			game.navigator.setMode(PlayController.MODE_PAUSED);
	}

	/**
	 * MODE_KILL saves the modes and values to the record store before the application ends.
	 */
	public void destroyApp(boolean unconditional) {
		if (game != null)
			game.navigator.setMode(PlayController.MODE_KILL);
		notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd.getCommandType() == Command.BACK) {
			Display.getDisplay(this).setCurrent(null);
			destroyApp(true);
		}
		
		// -5 is the raw key code forwarded as the fire key
		if (displayable == game && cmd.getCommandType() == Command.ITEM && cmd.getLabel().equals("Select"))
			game.navigator.handleKey(-5);
		
		if (displayable == startScreen && cmd.getCommandType() == Command.ITEM && cmd.getLabel().equals("Start")) {
			game.navigator.setMode(PlayController.MODE_ACTION);
		}
		
		// Any command on an alert exits without going through destroyApp, so no state is saved.
		if (displayable instanceof Alert) {
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
		}
		
	}

	public void run() {
		game.navigator.soundEngine.loadSamples();
	}

	/**
	 * Used by the controller and the sound player; dismissing the alert exits the application
	 * through commandAction.
	 */
	public void handleError(Exception e) {
		Alert a = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		a.setCommandListener(this);
		Display.getDisplay(this).setCurrent(a);
	}

}
