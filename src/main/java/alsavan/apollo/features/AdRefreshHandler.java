/*
 * Handler that reloads an MMAdView every 15 seconds by posting itself a delayed message after each
 * load. startRefresh begins the loop at once, and stopRefresh cancels any pending reload. The view
 * is held weakly, so once it is collected no further message is posted and the loop ends.
 */
package alsavan.apollo.features;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

public final class AdRefreshHandler extends Handler {
	
    private final WeakReference adView;
    private static final int REFRESH_AD = 0x4;
    private static final long REFRESH_AD_DELAY = 15000;

    public AdRefreshHandler(MMAdView adView) {
        this.adView = new WeakReference(adView);
    }

    public final void stopRefresh() {
        removeMessages(REFRESH_AD);
    }

    public final void startRefresh() {
        sendEmptyMessage(REFRESH_AD);
    }

    @Override
	public final void handleMessage(Message msg) {
        switch(msg.what) {
            case REFRESH_AD:
                if (null != adView) {
                	try {
                		MMAdView mmAdView = (MMAdView) adView.get();
                    	if (null != mmAdView) {
                    		// The next reload is queued only after getAd returns; a missing view
                    		// queues nothing, which ends the cycle.
                    		mmAdView.getAd();
                    		sendEmptyMessageDelayed(REFRESH_AD, REFRESH_AD_DELAY);
                    	} 
                	} catch (Exception e) {
                		// A failing load still schedules the next attempt, so one error does not
                		// stop the refreshes.
                		sendEmptyMessageDelayed(REFRESH_AD, REFRESH_AD_DELAY);
                	}
                }
            break;
        }
    }

}
