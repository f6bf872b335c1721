/*
 * A 60 by 60 touch target bound to one board cell that reports touch-down, click and drag as edit
 * events. A drag fires at most once per press: the first time the pointer leaves the bounds, and
 * only if it has moved more than 20 units from the touch-down point. getOffset then returns the
 * offset it recorded.
 */
package app.match;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.math.Vector2;

import widgets.EditableWidget;

public class DragPiece extends EditableWidget {
    private final Vector2 offset = new Vector2();
    private final Vector2 delta = new Vector2();
    private float touchOffsetX;
    private float touchOffsetY;
    private Cell slot;

    public DragPiece(Cell slot) {
        this.setTransform(false);
        this.slot=slot;

        setSize(60, 60);

        // events: 1 = drag, 2 = down, 3 = click
        addListener(new ClickListener() {
            // Set on each touch-down and cleared at the first exit from the bounds or on release,
            // so later movement in the same press is ignored.
            private boolean drag;

            public void clicked(InputEvent event, float x, float y) {
                notifyEvent(3);
                super.clicked(event, x, y);
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                drag = true;
                touchOffsetX = x;
                touchOffsetY = y;
                notifyEvent(2);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (drag && (x < 0 || x > getWidth() || y < 0 || y > getHeight())) {
                    drag = false;
                    onDragged(x, y);
                }
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (drag) {
                    drag = false;
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * A touch at (55, 30) that exits at (61, 30) gives a delta of 6, so no event fires and the
     * press can no longer drag. A touch at (30, 30) that exits at (65, 30) gives (35, 0), length
     * 35, so the offset becomes (35, 0) and event 1 fires.
     */
    private void onDragged(float x, float y) {
        delta.x = x - touchOffsetX;
        delta.y = y - touchOffsetY;

        if (delta.len() > 20) {
            offset.set(delta);
            notifyEvent(1);
        }
    }

    public Vector2 getOffset() {
        return offset;
    }

    public Cell getSlot() {
        return slot;
    }
}
