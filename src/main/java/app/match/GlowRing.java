/*
 * Draws a spinning ring of fading dots. Each frame the angle advances by speed times delta
 * degrees. When it crosses into a new one of count equal sectors, a pooled dot appears at that
 * sector's point on the circle. The dot fades and shrinks to a fifth of its scale over fadeTime,
 * and a delayed task on the timeline returns it to the pool once that time has passed.
 */
package app.match;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game.Atlases;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.Pool;

import screens.DelayedTasks;
import screens.ActorFactory;

public class GlowRing extends Group {
    private final Vector2 position = new Vector2();
    private DelayedTasks timeline = new DelayedTasks();
    private Pool<Image> dotPool = new Pool<Image>() {
        @Override
        protected Image newObject() {
            return ActorFactory.createImage(Atlases.uiAtlas, "circ");
        }
    };
    private final float radius;
    private float stepAngle;
    private final float speed;
    private final int dotCount;
    private final float dotScale;
    private final float fadeTime;
    /**
     * Starts at -1 so the first act call always spawns the dot for sector 0.
     */
    private int index = -1;
    private float angle;
    private Color color;

    public GlowRing(float radius, float speed, float scale, int count, float fadetime, Color color) {
        this.radius = radius;
        this.color = color;
        this.speed = speed;
        this.dotScale = scale;
        this.dotCount = count;
        this.fadeTime = fadetime;
        setTransform(false);
        setTouchable(Touchable.disabled);

        // With 10 dots each sector spans 36 degrees; at 300 degrees per second a new dot appears
        // every 0.12 s, so a 1.5 s fade keeps about 12 dots alive at once.
        stepAngle = 360f / (float) count;
    }

    private void recycleDot(final Image image) {
        image.remove();
        dotPool.free(image);
    }

    private void spawnDot() {
        position.set(radius, 0.0F);
        position.rotate((float) this.index * this.stepAngle);

        final Image sprite = this.dotPool.obtain();
        // Pooled images keep the actions, scale and colour of their last use, so each is reset
        // before reuse.
        sprite.clearActions();
        sprite.setScale(1.0F);
        sprite.setColor(Color.WHITE);
        this.addActor(sprite);
        sprite.setOrigin(1);
        sprite.setX(this.position.x, 1);
        sprite.setY(this.position.y, 1);
        sprite.setScale(this.dotScale);
        sprite.setColor(color);
        sprite.addAction(Actions.fadeOut(this.fadeTime));
        sprite.addAction(Actions.scaleTo(this.dotScale * 0.2F, this.dotScale * 0.2F, this.fadeTime));
        this.timeline.after(this.fadeTime, new Runnable() {
            public void run() {
                recycleDot(sprite);
            }
        });
    }

    private int indexAt(float angle) {
        return (int) (angle / this.stepAngle);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        this.timeline.update(delta);
        this.angle += this.speed * delta;
        if (this.angle > 360.0F) {
            this.angle -= 360.0F;
        }

        // Only one dot spawns per frame, even if a long delta skips several sectors.
        int newIndex = this.indexAt(this.angle);
        if (newIndex != this.index) {
            this.index = newIndex;
            this.spawnDot();
        }
    }
}
