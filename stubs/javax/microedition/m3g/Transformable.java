/*
 * Stand-in for JSR 184's Transformable: nothing is rendered, so no transformation is kept.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	public void postRotate(float angle, float ax, float ay, float az) {
	}
}
