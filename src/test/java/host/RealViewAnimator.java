package host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own ViewAnimator run in place of Robolectric's ShadowViewAnimator, which counts the
 * shown child apart from ViewAnimator's mWhichChild; ViewSwitcher.getNextView reads that field, so
 * TextSwitcher.setText wrote every text to the same child while every second one was hidden.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
