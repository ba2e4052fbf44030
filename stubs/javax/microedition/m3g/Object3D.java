/*
 * Stand-in for JSR 184's Object3D (MicroEmulator has no javax.microedition.m3g): an object read
 * by Loader, with its user ID and the objects that it references in the file.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Object3D {
	int userID;

	final Vector references = new Vector();

	Object3D() {
	}

	/**
	 * Searches this object and, depth first, the objects that it references.
	 */
	public Object3D find(int userID) {
		if (this.userID == userID)
			return this;
		for (int i = 0; i < references.size(); i++) {
			Object3D found = ((Object3D) references.elementAt(i)).find(userID);
			if (found != null)
				return found;
		}
		return null;
	}
}
