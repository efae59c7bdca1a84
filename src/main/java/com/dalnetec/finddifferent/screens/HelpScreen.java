/*
 * Shows a help overlay built from the "help_overlay" clip. Its six text fields are filled from
 * localized help strings, and a tinted full-screen quad is drawn beneath the clip. The close
 * button or any touch on the dialog closes it.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.screens.BaseDialog;
import com.alvovia.util.DrawUtils;
import com.alvovia.util.ScreenSize;

public class HelpScreen extends BaseDialog<FindDifferentGame> {
	/**
	 * A small texture loaded here and disposed in dispose; only one pixel of it is drawn, through
	 * whiteRegion.
	 */
	private Texture whiteTexture;
	private com.badlogic.gdx.graphics.g2d.TextureRegion whiteRegion;

	public HelpScreen(FindDifferentGame owner) {
		super("id_help_screen", owner, true, true, false);
		panel = LibraryManager.createMovieClip("help_overlay", getExtraWidth(), getExtraHeight());

		MovieClip close = panel.findClip("close_bttn");
		close.enableInput();
		close.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				cancel();
			}
		});
		// Each help text is set from the host's localization first; localizeMovie then runs over
		// the whole panel.
		panel.findText("about_progress_txt").setText(
				getOwner().getHost().localize("gs_help_about_progress"));
		panel.findText("about_power_txt").setText(
				getOwner().getHost().localize("gs_help_about_power"));
		panel.findText("about_todo_txt").setText(
				getOwner().getHost().localize("gs_help_about_todo"));
		panel.findText("about_zoom_txt").setText(
				getOwner().getHost().localize("gs_help_about_zoom"));
		panel.findText("about_hint_txt").setText(
				getOwner().getHost().localize("gs_help_about_hint"));
		panel.findText("about_skip_txt").setText(
				getOwner().getHost().localize("gs_help_about_skip"));
		owner.getLocale().localizeMovie(panel);
		stage.addActor(panel.getActor());

		whiteTexture = new Texture("data/white_square_10x10.png");
		// This takes a single 1x1 pixel at (1,1) inside the 10x10 texture, which render stretches
		// across the whole screen.
		whiteRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(whiteTexture, 1, 1, 1, 1);
	}

	@Override
	public boolean onTouchAt(float x, float y, int pointer, int button) {
		// Any touch on the dialog closes it, and returning true marks the touch as handled.
		cancel();
		return true;
	}

	@Override
	public void render() {
		batch.begin();
		// The quad starts half the extra margin outside the screen and spans the screen plus twice
		// the margin. With an extra width of 40, it starts at x = -20 and is ScreenSize.width + 80
		// wide, so it covers the screen edges.
		DrawUtils.drawRegion(batch, whiteRegion, -getExtraWidth() / 2f, -getExtraHeight() / 2f,
				ScreenSize.width + getExtraWidth() * 2f, ScreenSize.height
				+ getExtraHeight() * 2f, GameConfig.overlayColor,
				GameConfig.overlayColor, true);
		batch.end();
		// The overlay is drawn in its own batch pass before super.render, so the help clip is
		// drawn over the tint.
		super.render();
	}

	@Override
	public void cancel() {
		GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
		// Closing removes only this dialog, leaving the screen beneath it in place.
		owner.getStage().closeScreen(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		whiteTexture.dispose();
	}
}
