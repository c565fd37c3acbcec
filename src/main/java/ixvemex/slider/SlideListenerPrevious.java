/*
 * Turns a vertical drag on a container view into a two-position switch by moving a LinearLayout
 * button through its bottom margin inside a RelativeLayout. The base class holds the views, the
 * two callbacks and the drag state that touch handling shares. SwitchLite registers itself as the
 * container's touch listener when constructed. It records the start point on press and moves the
 * button while dragging. On release or cancel it runs one callback and sets the margin to the top
 * or bottom end.
 */
package ixvemex.slider;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class SlideListenerPrevious {
    protected final View layout;
    protected final LinearLayout submit;
    protected boolean enable = true;
    /**
     * Y of the press in the container's coordinates; drag offsets are measured from it.
     */
    protected float downY;
    /**
     * Button height captured at press; the container height minus this value is the travel range.
     */
    protected int submit_height;
    protected Runnable topRunnable;
    protected Runnable bottomRunnable;
    protected AnimationDrawable animation;

    public SlideListenerPrevious(View layout, LinearLayout submit, Runnable topRunnable, Runnable bottomRunnable) {
        this.layout = layout;
        this.submit = submit;
        this.topRunnable = topRunnable;
        this.bottomRunnable = bottomRunnable;
    }

    protected void setOnTouchListener(View.OnTouchListener listener) {
        layout.setOnTouchListener(listener);
    }

    /**
     * Writes finish straight into the bottom margin, so the button jumps to its end position; the
     * button's layout params must be RelativeLayout.LayoutParams or the cast throws
     * ClassCastException.
     */
    protected void buttonMoveBack(int start, int finish, AnimationListener listener, Runnable runEnd) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)submit.getLayoutParams();
        params.bottomMargin = finish;
        submit.requestLayout();
    }

    public abstract void buttonMoveBack();

    private interface AnimationListener {
        public void update(int y);
    }

    /**
     * Для переключателей
     */
    public static final class SwitchLite extends SlideListenerPrevious implements View.OnTouchListener {
        public static boolean onTop = false;

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {

            }
        };

        /**
         * Registering here means the instance handles the container's touches as soon as it
         * exists.
         */
        public SwitchLite(View layout, LinearLayout submit, Runnable topRunnable, Runnable bottomRunnable) {
            super(layout, submit, topRunnable, bottomRunnable);
            setOnTouchListener(this);
        }

        @Override
        public void buttonMoveBack() {
            // Sends the button back to the bottom end, margin 0.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)submit.getLayoutParams();
            buttonMoveBack(params.bottomMargin, 0, new AnimationListener() {
                @Override public void update(int y) {
                    params.bottomMargin = y;
                    submit.requestLayout();
                }
            }, null);
        }

        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
            // While disabled, touches are consumed
            boolean consumed = !enable;
            if (enable) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)submit.getLayoutParams();

                AnimationListener listener = new AnimationListener() {
                    @Override public void update(int y) {
                        params.bottomMargin = y;
                        submit.requestLayout();
                    }
                };

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        consumed = true;
                        // A new start point is recorded only when the button rests at the bottom;
                        // a press from the top keeps the earlier downY and height.
                        if (params.bottomMargin == 0) {
                            downY = motionEvent.getY();
                            submit_height = submit.getHeight();
                        } // Вниз
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: { // Вверх
                        // A release, or a cancelled drag, above the midpoint of the travel range
                        // snaps to the top, otherwise back to the bottom. Example: view height 400
                        // and button height 100 give travel 300 and midpoint 150, so a margin of
                        // 150 goes to the bottom and 151 goes to the top.
                        if (params.bottomMargin <= (view.getHeight() - submit_height) / 2.0f) {
                            Log.i("flash-debug", "bottomMargin");
                            // The callback runs before the margin changes, so it sees the button
                            // where it was released.
                            bottomRunnable.run();
                            buttonMoveBack(params.bottomMargin, 0, listener, runnable);
                        } else {
                            Log.i("flash-debug", "topMargin");
                            topRunnable.run();
                            buttonMoveBack(params.bottomMargin, view.getHeight() - submit_height, listener, runnable);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (downY != -1) {
                            // A pointer above the container's top edge is consumed and leaves the
                            // margin unchanged.
                            if (motionEvent.getY() < 0) {
                                consumed = true;
                                break;
                            }

                            // Dragging up makes moveY negative, and its negation becomes the
                            // margin. Example: downY 350 and Y 250 give margin 100, which is
                            // accepted while it stays under a travel of 300; downward drags change
                            // nothing.
                            float moveY = motionEvent.getY() - downY;
                            if (-moveY > 0 && -moveY < (view.getHeight() - submit_height)) {
                                listener.update(-(int)moveY);
                            }
                        }
                        break;
                    }
                }
            }
            // True for presses, while disabled and above the top edge; releases and ordinary moves
            // return false.
            return consumed;
        }
    }

}
