/*
 * Stand-in for MMAPI's Manager on MicroEmulator, whose own has no tone device and needs a Java
 * Sound line for WAV data. Its players stand in for the tone device and the speaker: they keep
 * MMAPI's states and the length of their media, and make no sound.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!TONE_DEVICE_LOCATOR.equals(locator))
			throw new MediaException("Unsupported locator: " + locator);
		return new SilentPlayer(null);
	}

	/**
	 * Reads the length of the WAV data; Java Sound parses it without an audio line.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/x-wav".equals(type))
			throw new MediaException("Unsupported content type: " + type);
		try {
			AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
			SilentPlayer player = new SilentPlayer(type);
			player.length = (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
			return player;
		} catch (UnsupportedAudioFileException e) {
			throw new MediaException(e.getMessage());
		}
	}
}
