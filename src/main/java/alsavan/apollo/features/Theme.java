package alsavan.apollo.features;

/**
 * One skin in the upgrades list. selected: it may be chosen (free or owned).
 */
public final class Theme {
	public final int thumbnailRes;
	public final int styleId;
	public final boolean selected;

	Theme(int thumbnailRes, int styleId, boolean selected) {
		this.thumbnailRes = thumbnailRes;
		this.styleId = styleId;
		this.selected = selected;
	}
}
