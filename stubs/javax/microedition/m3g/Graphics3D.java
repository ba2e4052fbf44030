/*
 * Stand-in for JSR 184's Graphics3D, the renderer: it draws no 3D content.
 */
package javax.microedition.m3g;

public class Graphics3D {
	private static final Graphics3D INSTANCE = new Graphics3D();

	public static Graphics3D getInstance() {
		return INSTANCE;
	}

	public void bindTarget(Object target) {
	}

	public void render(World world) {
	}

	public void releaseTarget() {
	}
}
