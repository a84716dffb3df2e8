package alsavan.apollo.features;

/**
 * One jog wheel image in the upgrades list. selected: it may be chosen (free or owned).
 */
public final class Slipmat {
	public final int drawableRes;
	public final boolean selected;

	Slipmat(int drawableRes, boolean selected) {
		this.drawableRes = drawableRes;
		this.selected = selected;
	}
}
