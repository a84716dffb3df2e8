package alsavan.apollo.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import alsavan.apollo.R;

/**
 * Shows the tutorial screen, which closes when its Ok button calls onClickButtonOkay.
 */
public class TutorialActivity extends Activity 
{
	// METHODS
	/** Called when the user clicks the Ok button */
	public void onClickButtonOkay(View view) 
	{
		finish(); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.tutorial_screen);
		
		super.onCreate(savedInstanceState);
	}
	
}
