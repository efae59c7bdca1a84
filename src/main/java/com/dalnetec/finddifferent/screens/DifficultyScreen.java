/*
 * Difficulty picker. Each of the three buttons stores its difficulty value on the host, then opens
 * a LevelsScreen for that difficulty with a left transition. Back opens a new MainMenuScreen with
 * a right transition. Each button shows the percentage of solved levels, computed from the saved
 * pack data for indices 0, 1 and 2. A grass panel and a side power slider are hidden at
 * construction and animated in once the enter transition finishes, while entering or reappearing
 * reloads the owner's assets.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameConfig.GameEvent;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.crypto.DisplayObject;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.layout.PanelLayout;
import com.alvovia.template.levelpack.storage.LevelPackSD;

public class DifficultyScreen extends BaseDialog<FindDifferentGame> {

    /**
     * The three button fields are final and assigned in the constructor; refreshPercentages reads
     * them, so it can only run after they are set.
     */
    final MovieClip easyButton;

    final MovieClip normalButton;

    final MovieClip hardButton;

    /**
     * Helpers for the two animated parts: grass slides in and powerHelper slides the power clip in
     * from the side.
     */
    MainMenuScreen.SlideInPanel grass;
    MainMenuScreen.SideSlider powerHelper;

    private ShapeRenderer renderer;

    public DifficultyScreen(final FindDifferentGame game) {
        super("id_difficulty_screen", game, true, true, false);
        panel = LibraryManager.createMovieClip("difficulty_screen", getExtraWidth(), getExtraHeight());

        showMessage("promo_banner");

        DisplayObject backButton = panel.findObject("back_bttn");
        backButton.enableInput();
        backButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });

        setTitles();

        // Reads the label from the panel, so it must run after the panel is created; the buttons
        // are not needed.
        refreshPowerCount();

        easyButton = panel.findClip("bttn_play_easy");
        normalButton = panel.findClip("bttn_play_normal");
        hardButton = panel.findClip("bttn_play_hard");

        easyButton.enableInput();
        normalButton.enableInput();
        hardButton.enableInput();


        easyButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameResources.getInstance().playSoundWithVolume(GameEvent.CLICK_BUTTON, true);
                // The difficulty value is stored on the host before the LevelsScreen is built, and
                // the screen also gets the enum itself.
                game.getHost().setDifficulty(GameConfig.Difficulty.EASY.getValue());
                game.getStage().showScreen(new LevelsScreen(game, GameConfig.Difficulty.EASY), DialogManager.ShowMode.REGULAR,
                        DialogManager.Transition.TRANSITION_LEFT);
            }
        });
        normalButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameResources.getInstance().playSoundWithVolume(GameEvent.CLICK_BUTTON, true);
                game.getHost().setDifficulty(GameConfig.Difficulty.NORMAL.getValue());
                game.getStage().showScreen(
                        new LevelsScreen(game, GameConfig.Difficulty.NORMAL),
                        DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
            }
        });
        hardButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameResources.getInstance().playSoundWithVolume(GameEvent.CLICK_BUTTON, true);
                game.getHost().setDifficulty(GameConfig.Difficulty.HARD.getValue());
                game.getStage().showScreen(new LevelsScreen(game, GameConfig.Difficulty.HARD), DialogManager.ShowMode.REGULAR,
                        DialogManager.Transition.TRANSITION_LEFT);
            }
        });

        // Must follow the button lookups above, because it writes into each button's "info_txt"
        // label.
        refreshPercentages();

        // Hide Grass at start.
        grass = new MainMenuScreen.SlideInPanel(panel.findClip("grass"));

        // Built from the back button and the power clip, with the extra width passed on.
        powerHelper = new MainMenuScreen.SideSlider(panel.findClip("back_bttn"), panel.findClip("power"), getExtraWidth());

        // Both parts start hidden, so the first frame shows neither of them until onEnterFinished
        // animates them in.
        grass.hide();

        powerHelper.hide();

        renderer = new ShapeRenderer();
        stage.addActor(panel.getActor());
        PanelLayout.apply(panel);
        game.getLocale().localizeMovie(panel);

        game.onUnloadAssets();
    }

    private void setTitles() {
        panel.findText("diff_header_txt").setText(text("gs_choose_difficulty_lbl"));
        panel.findText("diff_desc_txt").setText(text("gs_choose_difficulty_desc"));
        panel.findText("desc_play_easy_txt").setText(text("gs_difficulty_easy_bttn_lbl"));
        panel.findText("desc_play_normal_txt").setText(text("gs_difficulty_normal_bttn_lbl"));
        panel.findText("desc_play_hard_txt").setText(text("gs_difficulty_hard_bttn_lbl"));
    }

    /**
     * The label is optional: when the panel has no "mm_power_txt", the method does nothing.
     */
    public void refreshPowerCount() {
        // ===================== Power Bttn ==============================================
        final TextNode powerLabel;

        powerLabel = panel.findText("mm_power_txt");
        if (powerLabel != null) {
            powerLabel.setText("" + getOwner().getHost().getCoins());
        }
    }

    private String text(String key){
        // Looks the key up in the owner's locale strings.
        return getOwner().getLocale().getString(key);
    }

    public void isInputBlocked() {
    }

    @Override
    public void cancel() {
        GameResources.playSound(GameEvent.CLICK_BUTTON);
        // Back does not close this screen; it shows a newly built main menu with a right
        // transition.
        owner.getStage().showScreen(new MainMenuScreen(owner), DialogManager.ShowMode.REGULAR,
                DialogManager.Transition.TRANSITION_RIGHT);
    }

    @Override
    public void render() {
        GameScreen.drawBackground(renderer, stage, getExtraWidth());
        super.render();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // On becoming visible again it refocuses and reloads assets, the same steps onEnter runs.
        if (visible) {
            owner.onFocus();

            isInputBlocked();
            owner.reloadAssets();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        owner.onFocus();

        isInputBlocked();
        owner.reloadAssets();
    }

    @Override
    public void onEnterFinished() {
        // Runs after the enter transition. Grass and the power slider both animate in over 1.5 s
        // with swingOut.
        super.onEnterFinished();

        grass.show(new Action() {
            @Override
            public boolean act(float delta) {
                // Assets are reloaded again when this action runs. Returning true tells scene2d
                // the action is finished, so it runs only once.
                owner.reloadAssets();

                return true;
            }
        }, com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);

        powerHelper.slideInWithInterpolation(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
    }

    @Override
    public void dispose() {
        super.dispose();

        renderer.dispose();
    }

    /**
     * Uses fixed difficulty indices 0, 1 and 2 for easy, normal and hard; the value is an integer
     * percentage followed by "%".
     */
    public void refreshPercentages() {
        easyButton.findText("info_txt").setText(percentSolved(0) + "%");
        normalButton.findText("info_txt")
                .setText(percentSolved(1) + "%");
        hardButton.findText("info_txt").setText(percentSolved(2) + "%");
    }

    /**
     * Sums over every pack part, whose ids are numbered from 1. An empty pack counts as 10
     * unsolved levels. Integer division floors the result. Example: one pack with 8 levels and 6
     * solved, plus one empty pack, gives 6 * 100 / 18 = 33.
     */
    public int percentSolved(int diff) {
        // Go through all level packs.
        // Go through levels in these packs.
        int allLevels = 0;
        int solvedLevels = 0;
        FindDifferentGameConfig host = getOwner().getHost();
        
        for (int part = 0; part < host.getUpdateCount(); part++) {
            LevelPackSD<LevelSD> levelPackDataSD = host.loadLevelPackSD(
                    host.createLevelPackId(host.getPackPrefix(), part + 1), diff);

            // A pack with no saved levels still adds 10 to the total, so unplayed packs lower the
            // percentage instead of being ignored.
            if (levelPackDataSD.getLevelsSavedData().size() == 0) {
                allLevels += 10;
                continue;
            }

            for (LevelSD levelSD : levelPackDataSD.getLevelsSavedData()) {
                solvedLevels += levelSD.isDifferenceFound(diff) ? 1 : 0;
                allLevels += 1;
            }
        }
        // When there are no pack parts, the total is 0 and the method returns 0 instead of
        // dividing by zero.
        return allLevels != 0 ? solvedLevels * 100 / allLevels : 0;
    }
}
