package widgets;

import app.game.Theme;

/**
 * A banner shown in the middle of the board: style 0 is the large "Dam" banner, style 1 the
 * time-out banner.
 */
public class MessageBanner extends Banner {

    public MessageBanner(String text, int style) {
        super(text, style == 0 ? Theme.colorStats : Theme.colorAlert, style == 0 ? Theme.fontButton : Theme.fontSmall);
    }
}
