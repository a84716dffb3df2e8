/*
 * Callback through which a fader reports its position changes and its active state.
 */
package alsavan.apollo.controls;

public abstract interface FaderCallback {
	public abstract void onPositionChanged(final float value);
	public abstract void setActive(final boolean value);
}
