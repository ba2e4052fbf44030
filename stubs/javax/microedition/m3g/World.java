/*
 * Stand-in for JSR 184's World: its children, camera and background are its references.
 */
package javax.microedition.m3g;

public class World extends Node {
	Camera activeCamera;

	public Camera getActiveCamera() {
		return activeCamera;
	}
}
