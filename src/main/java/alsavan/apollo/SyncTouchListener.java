/*
 * On ACTION_DOWN of the sync button, opens the same dialog helper dialog over the activity. Other
 * actions do nothing, and false is always returned.
 */
package alsavan.apollo;

import android.view.MotionEvent;
import android.view.View;

final class SyncTouchListener implements View.OnTouchListener
{
    final DeckController owner;

    SyncTouchListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            owner.application.getDialogHelper().showDialog(owner.activity);
        return false;
    }
}
