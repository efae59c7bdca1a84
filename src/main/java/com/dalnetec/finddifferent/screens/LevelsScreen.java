/*
 * Shows the level-pack grid for one difficulty inside a vertical scroll pane, with a stars
 * counter, an easy-mode checkbox for non-easy difficulties and sliding decorations. The
 * constructor loads the panel clip, wires the buttons and builds the grid through getStarsPerRound
 * before attaching everything to the stage; onEnterFinished then slides the decorations in. Each
 * grid cell is filled by the inherited row builder, and levelItems maps a level pack id to its
 * cell so that download callbacks can refill just that cell. Grid rebuilds and download callbacks
 * share levelTable and levelItems and are serialized on lock. Back returns to the difficulty
 * screen, while startLevelPack and openLevelPackScreen open the game screen.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.ScreenMetrics;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.screens.DialogManager;
import com.alvovia.template.PromoApplication;
import com.alvovia.template.b.ids.LevelPackScreenController;
import com.alvovia.template.b.ids.LevelPackStorage;
import com.alvovia.template.levelpack.DownloadInfo;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelsScreen<L extends ILevel, LSD extends ILevelSD> extends LevelPackScreenController<L, LSD, FindDifferentGame> {

  /**
   * Number of cells per grid row; getStarsPerRound starts a new table row after every third cell.
   * Being static, it is shared by all instances.
   */
  private static int levelsPerRow = 3;

  private ShapeRenderer backgroundRenderer;
  private Table levelTable;
  /**
   * The label and checkbox are shown and clickable only for difficulties that
   * FindDifferentGame.isEasy rejects; for an easy difficulty both are made invisible.
   */
  TextNode easyModeDescLabel;
  MovieClip easyModeCheckbox;

  // decorates
  MainMenuScreen.SlideInPanel grassDecor;
  MainMenuScreen.SideSlider backButtonDecor;
  MainMenuScreen.BottomSlider earnedStarsDecor;
  GameConfig.Difficulty difficulty;

  /**
   * Maps a level pack id to its cell and index. Cells for which fillRow returned null are left
   * out, so download callbacks for those ids only log a warning. getStarsPerRound clears and
   * refills it.
   */
  Map<String, GridItem> levelItems = new HashMap<>();
  /**
   * Guards levelTable and levelItems so a grid rebuild and a download callback never touch them at
   * the same time.
   */
  private Object lock = new Object();

  /**
   * Both the storage role and the game role are served by the same host configuration object from
   * getProfile.
   */
  @Override
  public LevelPackStorage getLevelPackStorage() {
    return getProfile();
  }

  @Override
  public PromoApplication getGame() {
    return getProfile();
  }

  public LevelsScreen(FindDifferentGame owner, final GameConfig.Difficulty difficulty) {
    super("id_levels_screen", owner);
    LogDispatcher.getInstance().logInfo("LevelsScreen");
    this.difficulty = difficulty;
    backgroundRenderer = new ShapeRenderer();

    panel = LibraryManager.createMovieClip("levels_screen", getExtraWidth(), getExtraHeight());
    showMessage("promo_banner");
    panel.findText("stars_desc_txt").setText(owner.getHost().localize("gs_stars_desc"));
    MovieClip star = panel.findClip("star");
    // The star clip's frame follows the difficulty: a difficulty value of 0 shows frame 1, and a
    // value of 2 shows frame 3.
    star.gotoAndStop(difficulty.getValue()+1);

    progressLabel = panel.findText("stars_count_txt");

    // The positions of two marker images bound the scroll area: left gives the x origin, and the
    // difference between the two gives the size.
    Vector3 left = GameResources.getInstance().getResolverContext().getPosition("img_scroll_levels_lu.png");
    Vector3 right = GameResources.getInstance().getResolverContext().getPosition("img_scroll_levels_rb.png");

    // add back button
    MovieClip backButton = panel.findClip("back_bttn");
    backButton.enableInput();
    backButton.addChangeListener(new ChangeListener() {
      @Override
      public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        LevelsScreen.this.cancel();
      }
    });

    levelTable = new Table();
    levelTable.top().left();

    easyModeDescLabel = panel.findText("easy_mode_desc_txt");
    easyModeDescLabel.setText(getOwner().getText("gs_easy_mode_lbl"));
    easyModeCheckbox = panel.findClip("easy_mode_cbox");

    // Both controls start hidden. For non-easy difficulties, animateEasyModeIn later fades them in
    // from the grass decoration's show action.
    FindDifferentGame.hideActor(easyModeDescLabel.getActor());
    FindDifferentGame.hideActor(easyModeCheckbox.getActor());

    if (FindDifferentGame.isEasy(difficulty)){
      easyModeDescLabel.setVisible(false);
      easyModeCheckbox.setVisible(false);
    }else{
      easyModeCheckbox.enableInput();
      easyModeCheckbox.addChangeListener(new ChangeListener() {
        @Override
        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
          GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
          // Flips the stored easy flag for this difficulty. The common storage is saved before the
          // checkbox frame is redrawn.
          GameResources.commonStorage.getSto().setEasyFlag(
              difficulty, !GameResources.commonStorage.getSto().isEasyFlagSet(difficulty));
          // The notice flag is read before it is set, so the explanatory dialog appears only on
          // the very first toggle. The flag is not keyed by difficulty, so toggling on a second
          // difficulty shows no dialog.
          boolean wasNotifyAboutEasyMode = GameResources.commonStorage.getSto().isWasNotifyAboutEasyMode();
          if (!wasNotifyAboutEasyMode){
            GameResources.commonStorage.getSto().setWasNotifyAboutEasyMode(true);
          }
          getOwner().getStorage().save(GameResources.commonStorage, true);
          updateEasyModeStatus();
          if (!wasNotifyAboutEasyMode) {
            getProfile().getDialogHandler().showSimpleDialog(
                getProfile().localize("gs_easy_mode_title"),
                getProfile().localize("gs_easy_mode_desc"),
                null, getProfile().localize("ok"));
          }
        }
      });
    }

    // Sets the checkbox frame from the stored flag even when the checkbox is invisible for an easy
    // difficulty.
    updateEasyModeStatus();

    owner.onFocus();
    // Builds the grid into levelTable and fills levelItems before the scroll pane is created
    // around the table.
    getStarsPerRound();
    updateProgress();

    ScrollPane scrollPane = new ScrollPane(levelTable, GameResources.getInstance().getSkin());
    scrollPane.setFadeScrollBars(true);
    // Horizontal scrolling is disabled and vertical scrolling is left on, so the grid scrolls only
    // up and down.
    scrollPane.setScrollingDisabled(true, false);
    // Mirrors the lower-right marker's y against the panel height. For example, left (40, 100) and
    // right (440, 700) on an 800-high panel give x 40, y 100, width 400 and height 600.
    scrollPane.setBounds(left.x, Math.abs(right.y - panel.getHeight()), right.x - left.x, right.y - left.y);
    ((Group) panel.getActor()).addActor(scrollPane);

    stage.addActor(panel.getActor());
    // toBack reorders the pane within the panel group, so the panel's own clips draw over the
    // scrolling grid.
    scrollPane.toBack();

    grassDecor = new MainMenuScreen.SlideInPanel(panel.findClip("grass"));
    backButtonDecor = new MainMenuScreen.SideSlider(panel.findClip("back_bttn"), panel.findClip("cloud_top"), getExtraWidth());
    earnedStarsDecor = new MainMenuScreen.BottomSlider(panel.findClip("earned_stars"), getExtraHeight());

    // The decorations start hidden or offscreen, and onEnterFinished slides them in.
    grassDecor.hide();
    backButtonDecor.hide();
    earnedStarsDecor.moveAboveScreen();

    owner.getLocale().localizeMovie(panel);
    owner.onUnloadAssets();
  }

  /**
   * Shows frame 1 when the easy flag for this difficulty is set and frame 0 when it is not.
   */
  private void updateEasyModeStatus() {
    MovieClip status = easyModeCheckbox.findClip("status");
    status.gotoAndStop(GameResources.commonStorage.getSto().isEasyFlagSet(difficulty) ? 1 : 0);
  }

  private void animateEasyModeIn() {
    easyModeCheckbox.getActor().addAction(Actions.fadeIn(0.2f));
    easyModeDescLabel.getActor().addAction(Actions.fadeIn(0.2f));
  }

  /**
   * Back always builds a new DifficultyScreen and shows it with a right transition.
   */
  @Override
  public void cancel() {
    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
    owner.getStage()
        .showScreen(new DifficultyScreen(owner), DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_RIGHT);
  }

  /**
   * On becoming visible, reloads level packs for the profile's difficulty, starts pending unzips
   * and rebuilds the progress and the grid. onUnloadAssets runs whether the screen is shown or
   * hidden.
   */
  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      getOwner().onFocus();
      refreshLevelPacks(getProfile().getDifficulty());
      getProfile().unzipPendingLevelPacks();

      updateProgress();
      getStarsPerRound();

      if (FindDifferentGame.isEasy(difficulty)){
        owner.reloadAssets();
      }
    }

    getOwner().onUnloadAssets();
  }

  @Override
  public void onEnterFinished() {
    super.onEnterFinished();
    // An easy difficulty reloads assets here, and any other difficulty fades in the easy-mode
    // controls. Returning true makes this action finish after its first act call.
    grassDecor.show(new Action() {
      @Override
      public boolean act(float delta) {
        if (FindDifferentGame.isEasy(difficulty)){
          owner.reloadAssets();
        }else{
          animateEasyModeIn();
        }
        return true;
      }
    }, com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);

    backButtonDecor.slideInWithInterpolation(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
    earnedStarsDecor.slideDownWithInterpolation(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);

    getOwner().onUnloadAssets();
  }

  public FindDifferentGameConfig getProfile() {
    return getOwner().getHost();
  }

  @Override
  public void startLevelPack() {
    // open level
    owner.getStage()
        .showScreen(new GameScreen(owner, difficulty), DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
  }

  @Override
  public void openLevelPackScreen() {
    startLevelPack();
  }

  @Override
  public void render() {
    // The background is drawn before super.render so the stage draws on top of it.
    GameScreen.drawBackground(backgroundRenderer, stage, getExtraWidth());
    super.render();
  }

  /**
   * Refills only the cell for this pack id, reusing its stored index and clip; an id not in
   * levelItems is only logged.
   */
  @Override
  public void addDownload(DownloadInfo downloadInfo) {
    synchronized (lock) {
      LogDispatcher.getInstance().logInfo("levelDownloaded downloadInfo:"+downloadInfo+" -> undate list");
      GridItem listData = levelItems.get(downloadInfo.levelPackId);
      if (listData != null){
        getRowBuilder().fillRow(listData.index, listData.levelButton, getOwner().getLocale());
      }else{
        LogDispatcher.getInstance().logWarning("levelDownloaded: cannot find listData for levelPackId:"+downloadInfo.levelPackId+" in levelPackIdToMovie:"+levelItems);
      }
    }
  }

  /**
   * Uses the same single-cell refill as addDownload.
   */
  @Override
  public void removeDownload(DownloadInfo downloadInfo) {
    synchronized (lock) {
      LogDispatcher.getInstance().logInfo("levelNotDownloaded downloadInfo:" + downloadInfo + " -> undate list");
      GridItem listData = levelItems.get(downloadInfo.levelPackId);
      if (listData != null) {
        getRowBuilder().fillRow(listData.index, listData.levelButton, getOwner().getLocale());
      } else {
        LogDispatcher.getInstance().logWarning("levelNotDownloaded: cannot find listData for levelPackId:" + downloadInfo.levelPackId + " in levelPackIdToMovie:" + levelItems);
      }
    }
  }

  /**
   * Uses the same single-cell refill as addDownload.
   */
  @Override
  public void updateDownload(DownloadInfo downloadInfo) {
    synchronized (lock) {
      LogDispatcher.getInstance().logInfo("levelStopDownload downloadInfo:" + downloadInfo + " -> undate list");
      GridItem listData = levelItems.get(downloadInfo.levelPackId);
      if (listData != null) {
        getRowBuilder().fillRow(listData.index, listData.levelButton, getOwner().getLocale());
      } else {
        LogDispatcher.getInstance().logWarning("levelStopDownload: cannot find listData for levelPackId:" + downloadInfo.levelPackId + " in levelPackIdToMovie:" + levelItems);
      }
    }
  }

  /**
   * Refills the cell of each listed pack while holding the lock once for the whole list.
   */
  @Override
  public void addDownloads(List<DownloadInfo> downloads) {
    synchronized (lock) {
      for (DownloadInfo downloadInfo : downloads) {
        LogDispatcher.getInstance().logInfo("levelStartDownload downloadInfo:" + downloadInfo + " -> undate list");
        GridItem listData = levelItems.get(downloadInfo.levelPackId);
        if (listData != null) {
          getRowBuilder().fillRow(listData.index, listData.levelButton, getOwner().getLocale());
        } else {
          LogDispatcher.getInstance().logWarning("levelStartDownload: cannot find listData for levelPackId:" + downloadInfo.levelPackId + " in levelPackIdToMovie:" + levelItems);
        }
      }
    }
  }

  /**
   * Rebuilds the whole grid: it clears the table and the map, then creates, fills, pads and wires
   * one level_item clip for each item the row builder counts. Cells go left to right with a new
   * row after every levelsPerRow cells, so 7 items form rows of 3, 3 and 1.
   */
  @Override
  public void getStarsPerRound() {
    synchronized (lock) {
      levelTable.clearChildren();
      levelItems.clear();

      int itemsCount = getRowBuilder().countAllItems();
      // rebuild
      for (int i = 0; i < itemsCount; i++) {
        final MovieClip levelItem = LibraryManager.createMovieClip("level_item", 0);

        String levelPackId = getRowBuilder().fillRow(i, levelItem, getOwner().getLocale());
        if (levelPackId != null) {
          levelItems.put(levelPackId, new GridItem(i, levelItem));
        }

        // Padding is full above and below but half at each side, so two neighbouring cells end up
        // one full padding apart.
        int padding = ScreenMetrics.getInstance().getPadding(false);
        levelTable.add(levelItem.getActor()).pad(padding, padding / 2, padding, padding / 2).center();

        levelItem.enableInput();
        // Copied into a final local so each listener keeps its own cell index for onRowClick.
        final int index = i;
        levelItem.addChangeListener(new ChangeListener() {
          @Override
          public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            // play sound
            GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
            LevelsScreen.this.onRowClick(index);
          }
        });
        if ((i + 1) % levelsPerRow == 0) {
          levelTable.row();
        }
      }
    }
  }

  /**
   * Only plays the DENIE sound.
   */
  @Override
  public void getLevelCount() {
    GameResources.playSound(GameConfig.GameEvent.DENIE);
  }

  /**
   * Pairs a cell's grid index with its clip so fillRow can refill that cell in place.
   */
  private class GridItem {
    int index;
    MovieClip levelButton;

    GridItem(int index, MovieClip levelButton) {
      this.index = index;
      this.levelButton = levelButton;
    }
  }
}
