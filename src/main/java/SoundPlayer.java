import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/**
 * BEAT_ADVANCED loops a tone sequence on the tone device. BEAT_SIMPLE plays WAV samples from the
 * MEngine thread, timed by tempo.
 */
public final class SoundPlayer implements PlayerListener, Runnable {

	public static final byte BEAT_SIMPLE = -2;

	public static final byte BEAT_ADVANCED = -1;

	public long timeout = 5000;

	/**
	 * The MIDI note played by the tone sequence
	 */
	public int baseNote = 69; // freq = 440 * 2 ^ ((noteNum - 69) / 12)

	private Player tonePlayer;

	/**
	 * The associated drawn canvas
	 */
	public MetronomeCanvas owner;

	/**
	 * Since samples are loaded separately, they are stored apart in a sample
	 * player array
	 */
	private Player[] samples;

	/**
	 * The associated midlet
	 */
	private Metronome midlet;

	public int accents;

	public int tempo;

	private volatile boolean playing;

	public byte beatMode;

	private byte[] buffer;

	/**
	 * Index of the last queued byte, with -1 meaning empty. With a one-byte buffer, the queue
	 * holds at most one wake-up.
	 */
	private volatile int queueIndex;

	public SoundPlayer(Metronome midlet) {
		this.midlet = midlet;
		buffer = new byte[1];
		queueIndex = -1;
		level = 99;
		accents = 0;
		tempo = 50;
		// This thread runs for the life of the object and blocks in dequeue until startTone queues
		// a byte.
		Thread commander = new Thread(this, "MEngine");
		commander.start();
	}

	/**
	 * Starts the metronome
	 */
	public final void startPlaying() {
		// Starting only when not already playing keeps repeated starts from queueing extra
		// wake-ups or creating extra players.
		if (!playing) {
			// Set before the wake-up, so that MEngine sees it when it takes the queued byte.
			playing = true;
			startTone();
		}
	}

	/**
	 * Stops the metronome
	 */
	public final void stopPlaying() {
		stopTone();
		playing = false;
	}

	/**
	 * Starts the tone player, or wakes the sample thread in sample mode
	 */
	private void startTone() {
		if (beatMode == BEAT_SIMPLE) {
			enqueue((byte) 0);
			return;
		}
		try {
			if (tonePlayer != null)
				stopTone(); // remove listeners
			tonePlayer = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
			// Get ready to buffer
			tonePlayer.realize();
			waitForState(Player.REALIZED);
			// Metronome mode (forever)
			tonePlayer.setLoopCount(-1);
			// Set the tone sequence
			ToneControl tc = (ToneControl) tonePlayer.getControl("ToneControl");
			tc.setSequence(buildSequence());
			tonePlayer.prefetch();
			// Register for end-of-media events
			tonePlayer.addPlayerListener(this);
			tonePlayer.start();
		} catch (Exception e) {
			midlet.handleError(e);
		}
	}

	/**
	 * Stops the tone player and removes its listeners
	 */
	private void stopTone() {
		if (tonePlayer != null) {
			tonePlayer.removePlayerListener(this);
			tonePlayer.close();
			waitForState(Player.CLOSED);
			tonePlayer = null;
		}
	}

	/**
	 * Busy-waits until the player reaches the given state or the timeout
	 * elapses
	 */
	private void waitForState(int s) {
		long time = System.currentTimeMillis();
		// Spins without sleeping for up to timeout ms.
		while (tonePlayer.getState() != s) {
			long elapsed = System.currentTimeMillis() - time;
			if (elapsed >= timeout)
				break;
		}
	}

	/**
	 * Builds the tone sequence for the base note
	 */
	private byte[] buildSequence() {
		// Notes 0 to 127 fit the byte cast. By the formula above, 81 is one octave over 69, at 880
		// Hz.
		return createToneSequence((byte) baseNote);
	}

	private static byte[] createToneSequence(byte baseNote) {
		byte[] sequence = new byte[18];
		sequence[0] = ToneControl.VERSION;
		sequence[1] = 1;
		sequence[2] = ToneControl.TEMPO;
		sequence[3] = 5;
		sequence[4] = ToneControl.RESOLUTION;
		sequence[5] = 20;
		sequence[6] = ToneControl.SET_VOLUME;
		sequence[7] = 99;
		sequence[8] = ToneControl.BLOCK_START;
		sequence[9] = 0; // block index
		sequence[10] = ToneControl.REPEAT;
		sequence[11] = 127;
		sequence[12] = baseNote; // basic note according to
									// baseNote field
		sequence[13] = 127;
		sequence[14] = ToneControl.BLOCK_END;
		sequence[15] = 0; // blockIndex
		sequence[16] = ToneControl.PLAY_BLOCK;
		sequence[17] = 0; // block index
		return sequence;
	}

	/**
	 * Both the tone player and the samples report here, and each end of media becomes event 0 for
	 * the canvas.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA))
			notifyOwner((byte) 0);
	}

	/**
	 * Rebuilds playback so new values take effect, and only while playing.
	 */
	public final void restart() {
		if (playing) {
			stopTone();
			startTone();
		}
	}

	/**
	 * While samples are playing, the loop does not block. Otherwise it waits for a queued byte.
	 * With accents 4, each pass plays the accent sample (event 2) and then three regular beats
	 * (event 1). With accents 0, each pass plays one regular beat.
	 */
	public final void run() {
		while (true) {
			if (beatMode != BEAT_SIMPLE || !playing)
				dequeue();
			int compound = accents > 0 ? accents : 1;
			for (int i = 0; i < compound && playing; i++) {
					long time = System.currentTimeMillis();
					if (i == 0 && accents > 0) {
						try {
							getSamples()[0].start();
							notifyOwner((byte) 2);
						} catch (Exception e) {
							midlet.handleError(e);
						}
					}
					else {
						try {
							getSamples()[1].start();
							notifyOwner((byte) 1);
						} catch (Exception e) {
							midlet.handleError(e);
						}
					}
					long now = System.currentTimeMillis();
					// The beat interval minus the time spent starting the sample. At tempo 120
					// with 12 ms spent, it sleeps 488 ms, and not at all when starting took longer
					// than the interval. Tempo must not be 0.
					long delay = 60000 / tempo - (now - time);

					try {
						Thread.sleep(Math.max(delay, 0));
					} catch (InterruptedException ie) {

					}
			}
		}
	}

	/**
	 * samples[0] is the accent and samples[1] is the regular beat. getSamples also calls this when
	 * the samples are still null.
	 */
	public final void loadSamples() {
		try {
			samples = new Player[2];
			samples[0] = loadSample("res/extrabeat.wav");
			samples[1] = loadSample("res/beat.wav");
		} catch (Exception e) {
			midlet.handleError(e);
		}
	}

	private Player[] getSamples() {
		if (samples == null)
			loadSamples();
		return samples;
	}

	private Player loadSample(String resourceName) throws Exception {
		InputStream s = getClass().getResourceAsStream(resourceName);
		Player player = Manager.createPlayer(s, "audio/x-wav");
		player.setLoopCount(1);
		player.realize();
		player.prefetch();
		// Register for sample-player (file) end events
		player.addPlayerListener(this);
		s.close();
		return player;
	}

	private int level;

	private boolean isQueueEmpty() {
		if (queueIndex < 0) return true;
		return false;
	}

	private boolean isQueueFull() {
		if (queueIndex == buffer.length - 1) return true;
		return false;
	}

	/**
	 * Blocks while empty, removes the head byte and wakes an enqueue waiting for space.
	 */
	private synchronized byte dequeue() {
		while (isQueueEmpty())
			try { wait(); } catch (InterruptedException ie) {}
		byte b = buffer[0];
		queueIndex--;
		for (int i = 0; i < queueIndex; i++)
			buffer[i] = buffer[i+1];
		notify();
		return b;
	}

	/**
	 * Returns at once while the single slot is full: a wake-up is already queued, and MEngine does
	 * not take it while samples are playing.
	 */
	private synchronized void enqueue(byte value) {
		if (isQueueFull())
			return;
		buffer[++queueIndex] = value;
		notify();
	}

	private void notifyOwner(byte beatEvent) {
		if (owner != null)
			owner.flashDisplay(beatEvent);
	}
}
