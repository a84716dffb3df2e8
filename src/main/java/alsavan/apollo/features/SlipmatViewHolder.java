/*
 * Holds the check mark, overlay and image views of one slipmat choice cell.
 */
package alsavan.apollo.features;

import android.widget.ImageView;

public final class SlipmatViewHolder {
	
	public ImageView checkMark, overlay, image;
	final UpgradeListActivity activity;
	
	public SlipmatViewHolder(UpgradeListActivity activity) {
		this.activity = activity;
	}
}
