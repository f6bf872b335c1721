package widgets;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group that reports its events (a submit, a touch, a timer running out) to one listener.
 */
public class EditableWidget extends Group {

    public interface EditListener {
        void onEdit(int what, int value);
    }

    private EditListener listener;

    /**
     * A null listener drops later events.
     */
    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    protected void notifyEvent(int what) {
        if (listener != null) {
            listener.onEdit(what, 0);
        }
    }
}
