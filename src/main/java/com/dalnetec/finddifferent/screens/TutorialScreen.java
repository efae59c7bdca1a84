package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.screens.BaseDialog;
import com.alvovia.util.DrawUtils;
import com.alvovia.util.ScreenSize;

/**
 * Tutorial screen to show in-game hints
 */
public class TutorialScreen extends BaseDialog<FindDifferentGame> {

    /**
     * Game callback class
     */
    private GameScreen callback;
    /**
     * White texture for the dimmed background
     */
    private Texture       whiteTexture;
    private TextureRegion whiteRegion;

    /**
     * Class constructor
     *
     * @param game
     *         Game instance
     * @param callback
     *         Game screen notified when the tutorial closes
     * @param index
     *         Tutorial index
     */
    public TutorialScreen(final FindDifferentGame game, GameScreen callback, int index) {
        super("id_tutorial_screen", game, true, true, false);
        this.callback = callback;

        // Target size is full screen to darken whole background
        panel = LibraryManager.createMovieClip("turorial_overlay", getExtraWidth(), getExtraHeight());
        // The panel frame is chosen by index; setupTexts fills in texts only for 0 and 1, so other
        // indices keep the panel's own texts.
        panel.gotoAndStop(index);

        setupTexts(index);

        game.getLocale().localizeMovie(panel); // Localize actor
        stage.addActor(panel.getActor());

        whiteTexture = new Texture("data/white_square_10x10.png");
        // One texel at (1, 1) of the 10x10 image is stretched to cover the whole screen.
        whiteRegion = new TextureRegion(whiteTexture, 1, 1, 1, 1);
    }

    private void setupTexts(int index) {
        switch (index) {
            case 0:
                panel.findText("goal_txt").setText(getOwner().getHost()
                                                    .localize("gs_tutorial_goal"));
                panel.findText("continue_txt").setText(getOwner().getHost()
                                                    .localize("gs_tutorial_continue"));
                break;

            case 1:
                panel.findText("diff_picture_txt").setText(getOwner().getHost()
                                                            .localize("gs_tutorial_diff_picture"));
                panel.findText("continue_txt").setText(getOwner().getHost()
                                                    .localize("gs_tutorial_continue"));

                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean tap(final float x, final float y, final int pointer, final int button) {
        // Touch anywhere on the screen to continue
        cancel();
        // Returning true consumes the touch, so it does not reach the game screen under the
        // overlay.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render() {

        // Render dark background over the first screen
        batch.begin();
        // Whole screen background
        DrawUtils.drawRegion(batch, whiteRegion, -getExtraWidth() / 2f, -getExtraHeight() / 2f,
                                   ScreenSize.width + getExtraWidth() * 2f, ScreenSize.height + getExtraHeight() * 2f, GameConfig.overlayColor,
                                   GameConfig.overlayColor, true);
        batch.end();

        super.render();
    }

    /**
     * Cancels current screen work, returning back to parent
     */
    @Override
    public void cancel() {
        // Update callback state
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        // The tutorial is removed from the stage before the game screen is notified; callback must
        // not be null.
        owner.getStage().closeScreen(this);
        callback.scheduleTutorialStep();
    }

    @Override
    public void dispose() {
        super.dispose();
        whiteTexture.dispose();
    }

}
