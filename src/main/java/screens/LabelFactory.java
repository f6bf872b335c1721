/*
 * Builds labels with a fresh LabelStyle per call, disabled for touch so they never take input;
 * createLabel passes width 0 and so never wraps.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelFactory {

    public static Label createLabel(String text, BitmapFont font, Color color) {
        return createLabelWithWidth(text, font, color, 0);
    }

    /**
     * A positive width makes the label wrap at that width.
     */
    public static Label createLabelWithWidth(String text, BitmapFont font, Color fontColor, float width) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        // A null color leaves the style's default font color.
        if (fontColor != null) {
            labelStyle.fontColor = fontColor;
        }
        Label label = new Label(text, labelStyle);
        label.setTouchable(Touchable.disabled);
        if (width > 0) {
            label.setWrap(true);
            label.setWidth(width);
            // Height is read after setWidth so the preferred height reflects wrapping at the new
            // width; zero or negative widths skip this block.
            label.setHeight(label.getPrefHeight());
        }
        return label;
    }
}
