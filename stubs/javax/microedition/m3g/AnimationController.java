/*
 * Stand-in for JSR 184's AnimationController: its presence tells the MIDlet that the device has
 * JSR 184.
 */
package javax.microedition.m3g;

public class AnimationController extends Object3D {
}
