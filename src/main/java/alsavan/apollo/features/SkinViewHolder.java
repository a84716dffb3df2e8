/*
 * Holds the check mark, overlay and image views of one skin choice cell.
 */
package alsavan.apollo.features;

import android.widget.ImageView;

public final class SkinViewHolder {
	
	public ImageView checkMark, overlay, image;
	final UpgradeListActivity activity;

	public SkinViewHolder(UpgradeListActivity activity) {
		this.activity = activity;
	}
}
