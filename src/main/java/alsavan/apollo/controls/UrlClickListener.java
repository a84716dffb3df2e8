/*
 * Click listener that opens a fixed URL with an ACTION_VIEW intent, so whichever app handles the
 * link shows it.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class UrlClickListener implements View.OnClickListener {
	
	String url;
	Context context;
	
	public UrlClickListener(Context context, String url) {
		this.url = url;
		this.context = context;
	}
	
	@Override
	public final void onClick(View v) {
		// The string is parsed on each click, not at construction.
		Uri uri = Uri.parse(this.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		// No new-task flag is added, so the context is expected to be an Activity.
		context.startActivity(intent);
	}
}
