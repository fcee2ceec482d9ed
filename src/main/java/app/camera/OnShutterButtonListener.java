package app.camera;

/**
 * The type of ShutterButton's host, which the button casts back to the activity on a click.
 */
public interface OnShutterButtonListener {
}
