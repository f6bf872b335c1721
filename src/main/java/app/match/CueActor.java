/*
 * Draws one piece for side 0 or 1, centred on the actor's origin. It uses a skin image when one is
 * available and holds a ring in the side's colour that setGlow attaches or detaches.
 */
package app.match;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.game.Atlases;
import screens.ActorFactory;

public class CueActor extends Group {
    private int side;
    private final GlowRing glow;

    public CueActor(int side, int skin) {
        this.setTransform(false);
        this.side=side;
        String name = "cue" + (side==1 ? 1 : 0);
        // Skin 3 on side 1 looks up "skin3b"; if the atlas returns no image for that name, the
        // plain side image is used instead.
        if (skin != 0) {
            name = "skin" + skin;
            if(side==1)
                name +="b";

            if(ActorFactory.createImage(Atlases.uiAtlas, name)==null)
                name = "cue" + (side==1 ? 1 : 0);
        }

        Actor icon = ActorFactory.createImage(Atlases.uiAtlas, name);
        addActor(icon);
        icon.setPosition(-icon.getWidth() / 2, -icon.getHeight() / 2);

        Color color;
        if (side == 0) {
            color = new Color(-918673409);    //Red
        } else {
            color = new Color(664259071);         //Blue
        }

        // A ring of radius 35 turning 300 degrees per second with 10 dots; it is only built here
        // and is not shown until setGlow(true) adds it.
        glow = new GlowRing(35, 300, 0.7f, 10, 1.5f, color);
    }

    public int getSide(){
        return side;
    }

    public void setGlow(boolean visible) {
        if(visible)
            addActor(glow);
        else
            glow.remove();
    }
}
