/*
 * Stand-in for a player of the tone device or of WAV data on the speaker (see Manager): it goes
 * through MMAPI's states, plays for the length of its media on a thread of its own, loops as set
 * and posts END_OF_MEDIA at each end, without making a sound.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.ToneControl;

final class SilentPlayer implements Player, ToneControl, Runnable {
	/** The content type, or null for the tone device. */
	private final String type;

	/** Milliseconds of one pass through the media. */
	long length;

	private byte[] sequence;

	private int tempo, resolution;

	private final int[] blocks = new int[128];

	private final Vector listeners = new Vector();

	private int state = UNREALIZED;

	private int loopCount = 1;

	private Thread playing;

	SilentPlayer(String type) {
		this.type = type;
	}

	public synchronized void realize() {
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() {
		prefetch();
		if (state == PREFETCHED) {
			state = STARTED;
			playing = new Thread(this, "SilentPlayer");
			playing.start();
		}
	}

	public synchronized void stop() {
		if (state == STARTED)
			state = PREFETCHED;
		playing = null;
		notifyAll();
	}

	public void deallocate() {
	}

	public synchronized void close() {
		state = CLOSED;
		playing = null;
		notifyAll();
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return length * 1000;
	}

	public String getContentType() {
		return type == null ? "audio/x-tone-seq" : type;
	}

	/**
	 * -1 loops for ever.
	 */
	public void setLoopCount(int count) {
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return type == null ? new Control[] { this } : new Control[0];
	}

	public Control getControl(String name) {
		return type == null && name.endsWith("ToneControl") ? this : null;
	}

	/**
	 * Keeps the sequence, and its length from its tempo, resolution and note durations.
	 */
	public void setSequence(byte[] sequence) {
		this.sequence = sequence;
		tempo = 30;
		resolution = 64;
		int units = units(0);
		length = units * 60000L / (tempo * resolution);
	}

	/**
	 * Duration units of the events from index i to the end of their block. Every event of a tone
	 * sequence is two bytes; a REPEAT multiplies the note after it.
	 */
	private int units(int i) {
		int units = 0, times = 1;
		for (; i < sequence.length && sequence[i] != BLOCK_END; i += 2) {
			byte event = sequence[i], value = sequence[i + 1];
			if (event == BLOCK_START) {
				blocks[value] = i + 2;
				while (sequence[i] != BLOCK_END)
					i += 2;
			} else if (event == PLAY_BLOCK)
				units += units(blocks[value]);
			else if (event == TEMPO)
				tempo = value;
			else if (event == RESOLUTION)
				resolution = value;
			else if (event >= SILENCE)
				units += times * value;
			times = event == REPEAT ? value : 1;
		}
		return units;
	}

	public void run() {
		for (int pass = 1;; pass++) {
			synchronized (this) {
				long end = System.currentTimeMillis() + length;
				for (long left = length; playing == Thread.currentThread() && left > 0; left = end
						- System.currentTimeMillis())
					try {
						wait(left);
					} catch (InterruptedException e) {
					}
				if (playing != Thread.currentThread())
					return;
				if (pass == loopCount) {
					state = PREFETCHED;
					playing = null;
				}
			}
			for (int i = 0; i < listeners.size(); i++)
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA,
						new Long(getDuration()));
			if (pass == loopCount)
				return;
		}
	}
}
