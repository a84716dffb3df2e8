/*
 * Single-method callback that receives a position as a long value.
 */
package alsavan.apollo.controls;

public interface PositionListener {
	public void onPosition(long pos);
}
