/*
 * Stand-in for JSR 184's Loader: reads a resource in the JSR 184 file format and builds its
 * objects with their types and user IDs, a World's children, camera and background, and a Mesh's
 * buffers and appearances. Other data, compressed sections and external references are not read.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class Loader {
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34,
			(byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	/**
	 * Returns the root objects, those that no other object references, in file order.
	 */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("No such resource: " + name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			bytes.write(b);
		in.close();
		ByteBuffer file = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// Object index 0 is the null reference and the header object takes index 1.
		Vector objects = new Vector();
		objects.addElement(null);
		try {
			for (int i = 0; i < IDENTIFIER.length; i++)
				if (file.get() != IDENTIFIER[i])
					throw new IOException("Not a JSR 184 file: " + name);
			while (file.hasRemaining()) {
				int end = file.position() - 4;
				if (file.get() != 0)
					throw new IOException("Compressed section in " + name);
				end += file.getInt();
				file.getInt();
				while (file.position() < end) {
					int type = file.get() & 0xFF;
					int next = file.getInt();
					next += file.position();
					objects.addElement(type == 0 || type == 255 ? null : read(type, file, objects));
					file.position(next);
				}
				file.getInt();
			}
		} catch (RuntimeException e) {
			throw new IOException("Not a JSR 184 file: " + name + ": " + e);
		}
		Vector roots = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			boolean referenced = objects.elementAt(i) == null;
			for (int j = i + 1; j < objects.size() && !referenced; j++)
				referenced = objects.elementAt(j) != null
						&& ((Object3D) objects.elementAt(j)).references.contains(objects.elementAt(i));
			if (!referenced)
				roots.addElement(objects.elementAt(i));
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private static Object3D read(int type, ByteBuffer data, Vector objects) {
		Object3D object = type == 5 ? new Camera() : type == 14 ? new Mesh() : type == 22 ? new World()
				: new Object3D();
		object.userID = data.getInt();
		// animation tracks, then user parameters (ID, length, value)
		refer(object, data, data.getInt(), objects);
		for (int n = data.getInt(); n > 0; n--) {
			data.getInt();
			data.position(data.getInt() + data.position());
		}
		if (object instanceof Node) {
			// component and general transform, then rendering, picking, alpha and scope
			if (data.get() != 0)
				data.position(data.position() + 40);
			if (data.get() != 0)
				data.position(data.position() + 64);
			data.position(data.position() + 7);
			if (data.get() != 0) {
				data.getShort();
				refer(object, data, 2, objects);
			}
		}
		if (object instanceof World) {
			refer(object, data, data.getInt(), objects);
			((World) object).activeCamera = (Camera) refer(object, data, 1, objects);
			refer(object, data, 1, objects);
		} else if (object instanceof Mesh) {
			refer(object, data, 1, objects);
			refer(object, data, 2 * data.getInt(), objects);
		}
		return object;
	}

	/**
	 * Reads count object indices into the object's references and returns the last one read.
	 */
	private static Object3D refer(Object3D object, ByteBuffer data, int count, Vector objects) {
		Object3D last = null;
		for (; count > 0; count--) {
			last = (Object3D) objects.elementAt(data.getInt());
			if (last != null)
				object.references.addElement(last);
		}
		return last;
	}
}
