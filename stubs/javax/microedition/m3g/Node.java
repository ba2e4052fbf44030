/*
 * Stand-in for JSR 184's Node: nothing is rendered, so alignment is not computed.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	public static final int NONE = 144;

	public static final int Y_AXIS = 147;

	public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
	}

	public final void align(Node reference) {
	}
}
