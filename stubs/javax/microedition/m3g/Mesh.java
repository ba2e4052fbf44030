/*
 * Stand-in for JSR 184's Mesh: a node whose buffers Loader keeps as its references.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
}
