/*
 * On-screen answer keyboard with three letter rows, a backspace key and a submit button around a
 * TextRow sized to the answer. Letter keys append to the TextRow and back removes its last letter.
 * Submit, when text is present, shows a glow ring, hides itself, plays a sound and raises event 1.
 * reset undoes that, and act advances the DelayedTasks animator each frame.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.match.GlowRing;
import screens.DelayedTasks;
import screens.LabelFactory;
import widgets.EditableWidget;

public class KeyboardDialog extends EditableWidget {

	private GlowRing highlight;
	private Button submitButton;

	private DelayedTasks animator = new DelayedTasks();
	private TextRow textRow;
	/**
	 * The key, back and submit handlers check this first; while it is false, each returns without
	 * effect.
	 */
	private boolean inputEnabled = true;

	public KeyboardDialog(String question, int answerSize) {
		setTransform(false);
		setSize(480, 500);

		Actor bg = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch(Atlases.skinAtlas.findRegion("dialog_bg"), 24, 24, 24, 24));
		bg.setSize(getWidth(), getHeight());
		addActor(bg);

		Actor q = LabelFactory.createLabel(question, Theme.fontBody, Theme.colorAccent);
		addActor(q);
		// Alignment 1 centres the actor on x and 2 puts its top edge at y, so the question's top
		// sits 30 below the dialog's top.
		q.setX(getWidth() / 2.0F, 1);
		q.setY(getHeight() - 30.0F, 2);

		textRow = new TextRow(answerSize);
		addActor(textRow);
		textRow.setX(getWidth() / 2.0F, 1);
		textRow.setY(getHeight() - 100.0F, 2);

		// Rows stack upward from the bottom one at 160, then 214, then 268, each centred on the
		// dialog.
		Group group1 = buildKeyRow("ZXCVBNM");
		addActor(group1);
		group1.setX(getWidth() / 2.0F, 1);
		group1.setY(160.0F);

		Group group2 = buildKeyRow("ASDFGHJKL");
		addActor(group2);
		group2.setX(getWidth() / 2.0F, 1);
		group2.setY(group1.getY() + 54.0F);

		Group group3 = buildKeyRow("QWERTYUIOP");
		addActor(group3);
		group3.setX(getWidth() / 2.0F, 1);
		group3.setY(group2.getY() + 54.0F);

		Button backBtn = Buttons.createImageButton("kb_back");
		addActor(backBtn);
		// Placed 10 to the right of the bottom row, which relies on buildKeyRow having set the
		// row's width.
		backBtn.setX(group1.getRight() + 10.0F);
		backBtn.setY(group1.getY());
		backBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!inputEnabled)
					return;

				textRow.removeLast();
			}
		});

		submitButton = Buttons.createLabelButton(LabelFactory.createLabel(GameResources.Strings.get(27), Theme.fontTitle, Color.WHITE), "round_rect4", 9, 164, 44);
		addActor(submitButton);
		submitButton.setX(getWidth() / 2.0F, 1);
		submitButton.setY(40.0f);
		submitButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!inputEnabled)
					return;

				// Submitting needs at least one letter; an empty row is ignored without sound.
				if (getText().isEmpty())
					return;

				showHighlight();
				// Hidden so the answer can't be sent twice; reset shows it again.
				submitButton.setVisible(false);
				SoundManager.getInstance().playEffect("keyboard");

				notifyEvent(1);
			}
		});

	}

	private void showHighlight() {
		// This guard keeps repeated calls from stacking rings.
		if (highlight != null)
			return;

		highlight = new GlowRing(15.0F, 300.0F, 0.8F, 8, 1.3F, new Color(0x409E13EA));
		highlight.setX(submitButton.getX() + submitButton.getWidth() / 2.0F, 1);
		highlight.setY(submitButton.getY() + submitButton.getHeight() / 2.0F, 1);
		addActor(highlight);
	}

	/**
	 * Builds the buttons first, each placed its width plus 6.2 after the previous one and named by
	 * its letter. It then centres one caption per key using the first key's size, so all keys are
	 * taken as equal. With a 40-wide key, keys start at 0, 46.2 and 92.4, and captions centre at
	 * 20, 66.2 and 112.4.
	 */
	private Group buildKeyRow(String keys) {
		Group group = new Group();
		group.setTransform(false);

		float ox = 0.0F;
		float w = 0.0F;
		float h = 0.0F;
		float tx = 0.0F;
		float ty = 0.0F;
		float right = 0.0F;

		for (int i = 0; i < keys.length(); ++i) {
			Button button = Buttons.createImageButton("kb");
			group.addActor(button);
			button.setX(ox);
			button.setName(String.valueOf(keys.charAt(i)));
			right = button.getRight();
			ox += button.getWidth() + 6.2f;
			if (w == 0.0F) {
				w = button.getWidth();
				h = button.getHeight();
			}

			button.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					onKeyPressed(button.getName());
				}
			});
		}

		// Letter captions centred over the key buttons
		ox = 0.0F;
		ty = h / 2.0F - 3.0f;
		tx = w / 2.0F;

		for (int i = 0; i < keys.length(); ++i) {
			Label label = LabelFactory.createLabel(String.valueOf(keys.charAt(i)), Theme.fontTitle, Color.WHITE);
			group.addActor(label);
			label.setX(tx + ox, 1);
			label.setY(ty, 1);

			ox += w + 6.2f;
		}

		// The width ends at the last key's right edge so callers can centre the row.
		group.setWidth(right);
		return group;
	}

	private void onKeyPressed(String key) {
		if (!inputEnabled)
			return;

		// A full TextRow drops the letter, but the sound below still plays.
		textRow.appendLetter(key);
		SoundManager.getInstance().playEffect("keyboard");
	}

	private void hideHighlight() {
		if (highlight != null) {
			highlight.remove();
			highlight = null;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		animator.update(delta);
	}

	public String getText() {
		return textRow.getText();
	}

	public void reset() {
		submitButton.setVisible(true);
		hideHighlight();
		textRow.clear();
	}

}
