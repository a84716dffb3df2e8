package alsavan.apollo;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	final MainScreenActivity mainScreen;

	ExitConfirmListener(MainScreenActivity mainScreen, Activity activity) {
		this.mainScreen = mainScreen;
		this.activity = activity;
	}
	
	/**
	 * State 8 tells StartupActivity, when it gets the result, to exit instead of relaunching.
	 * The cancelled result carries no data.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
			ApolloApplication application = (ApolloApplication) activity.getApplication();
			application.setState(8);
			application.shutdown();
			activity.setResult(Activity.RESULT_CANCELED, null);
			activity.finish();
	}
}
