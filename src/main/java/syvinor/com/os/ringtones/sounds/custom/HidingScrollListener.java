/*
 * Turns a RecyclerView's vertical scroll deltas into hide and show events. Only movement that
 * would change the current visibility is summed. Once that sum passes 20 pixels, the listener
 * flips its own state, resets the sum and calls the matching abstract method. Subclasses supply
 * onHide and onShow.
 */
package syvinor.com.os.ringtones.sounds.custom;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide once a list has scrolled down past a small distance, and onShow once it has scrolled
 * back up past it.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only movement away from the current state counts towards the threshold.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
        // Example: while visible, scrolls of 15 and then 10 reach 25, which is more than 20, so
        // onHide runs once. Further downward scrolls then add nothing until the list moves up.
        if (controlsVisible && scrolledDistance > HIDE_THRESHOLD) {
            controlsVisible = false;
            scrolledDistance = 0;
            onHide();
        } else if (!controlsVisible && scrolledDistance < -HIDE_THRESHOLD) {
            controlsVisible = true;
            scrolledDistance = 0;
            onShow();
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
