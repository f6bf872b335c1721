/*
 * Row of fixed letter slots, with one label every 30 units from x 15 and an underline image under
 * each slot from x 8. count is the number of filled slots and the next index to fill.
 * appendLetter, removeLast and clear move it, while getText reads the labels.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.badlogic.gdx.utils.Array;
import screens.ActorFactory;
import screens.LabelFactory;

public class TextRow extends Group {

	private int count;
	private Array<Label> labels;

	public TextRow(int size) {
		setTransform(false);
		setSize(350.0F, 45.0F);

		Image background = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch(Atlases.skinAtlas.findRegion("round_rect1"), 10, 10, 10, 10));
		background.setSize(getWidth(), getHeight());
		addActor(background);

		labels = new Array<>();

		float tx = 15.0F;
		float ty = 8.0F;

		for (int i = 0; i < size; ++i) {
			// Slots start as a single space, which getText treats as the end of the text.
			Label label = LabelFactory.createLabel(" ", Theme.fontTitle, Color.WHITE);
			addActor(label);
			label.setX(tx);
			label.setY(ty);

			tx += 30.0F;

			labels.add(label);
		}

		// Underline under each letter slot
		tx = 8.0F;
		ty = 6.0F;
		for (int i = 0; i < size; ++i) {
			Actor image = ActorFactory.createImage(Atlases.skinAtlas, "line1");
			addActor(image);
			image.setX(tx);
			image.setY(ty);

			tx += 30.0F;
		}
	}

	@Override
	public void clear() {
		for (Label label : labels) {
			label.setText("");
		}
		count = 0;
	}

	public void appendLetter(String letter) {
		if (count >= labels.size)
			return;

		Label label = labels.get(count);
		label.setText(letter);
		label.setAlignment(1);

		++count;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Label label : labels) {
			// Reading stops at the first empty or single-space slot, so letters after a gap are
			// left out.
			if (label.getText().isEmpty() || label.getText().equals(" "))
				break;

			sb.append(label.getText());
		}
		return sb.toString().trim();
	}

	public void removeLast() {
		if (count == 0)
			return;
		
		// count now indexes the last filled slot, which goes back to a space.
		--count;
		
		if (count > -1)
			labels.get(count).setText(" ");
		
		if (count < 0)
			count = 0;
	}
}
