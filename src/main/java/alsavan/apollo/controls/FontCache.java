/*
 * Loads the Roboto Light typeface from assets on the first call and returns that same instance on
 * every later call.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.graphics.Typeface;

public final class FontCache {
	
	private static Typeface typeface;
	private static boolean loaded = false;
	
	public static Typeface getTypeface(Context context) {
        if (!loaded) {
        	// Only the first caller's context supplies the assets; later contexts are ignored.
        	typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        	loaded = true;
        }

        return typeface;
    }
}
