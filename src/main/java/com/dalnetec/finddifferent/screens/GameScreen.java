/*
 * Runs one round of a find-the-difference game: every grid cell shows the same background picture,
 * and only one cell also draws the overlay image that holds the difference. The constructor builds
 * the panel, popups and HUD sliders and then loads the current round, and onRoundSelected rebuilds
 * the grid and its textures for each round. Pinch, scroll and drag scale or move all cell roots
 * together, and each move is checked against the first cell's stage rectangle through
 * isOutOfBounds and edgeFlags. A tap inside the target circle on the correct cell pays coins and
 * finishes the round, while fast wrong taps cost coins. tutorialStep and tutorialTimer are reset
 * by every input and advanced in act, so tutorial steps appear only after the player stops
 * touching the screen.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameConfig.Difficulty;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.ScreenMetrics;
import com.dalnetec.finddifferent.ads.InterstitialCaller;
import com.dalnetec.finddifferent.levelpack.storage.Level;
import com.dalnetec.finddifferent.levelpack.storage.LevelItem;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.layout.PanelLayout;
import com.alvovia.crypto.TextNode;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.template.b.ids.LevelPackGameScreen;
import com.alvovia.texture.TextureDecoder;
import com.alvovia.screens.DialogManager;
import com.evbenix.template.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Screen for one level pack and difficulty, with Level rounds and LevelSD save data; its host also
 * serves as the game config through getStorageImpl.
 */
public class GameScreen extends LevelPackGameScreen<Level, LevelSD, FindDifferentGame> {

	/**
	 * Slides the HUD background in and out; startTutorial and the hide/reset methods drive it
	 * together with navigator.
	 */
	MainMenuScreen.SlideInPanel hud;
	/**
	 * Side slider holding the back button and power container, with help added on one side and
	 * sound on the other.
	 */
	MainMenuScreen.SideSlider navigator;
	private ShapeRenderer shapeRenderer;

	MovieClip backButton;
	MovieClip soundButton;
	MovieClip soundStatus;

	TextNode powerText;
	Difficulty difficulty;
	MovieClip field;
	TextNode hintCountText;
	TextNode showCountText;

	TextNode copyrightText;
	TextNode levelProgressText;
	/**
	 * The one tile built with an overlay image; buildGrid sets it, and hints, the knock animation
	 * and texture disposal all go through it.
	 */
	Tile correctTile;
	MovieClip helpButton;
	MovieClip powerContainer;
	MovieClip powerPopupText;
	MovieClip penaltyPopupText;

	MovieClip markBig;
	com.badlogic.gdx.scenes.scene2d.Action hideMarkAction;

	com.badlogic.gdx.graphics.g2d.Sprite markRegion;
	/**
	 * Indexed [first][second], where the first size is the first count that buildGrid receives;
	 * every cell's root is scaled and moved in step with the others.
	 */
	Tile[][] tiles;
	/**
	 * Cell size divided by picture size, taken from the first cell: a 400-wide cell over an
	 * 800-wide picture gives 0.5, so picture x 300 sits at cell x 150.
	 */
	float cellScaleX;
	float cellScaleY;
	float imageWidth;
	float imageHeight;
	/**
	 * The level item chosen by the difficulty's value as an index into the level's items;
	 * createImage and the tap test both read it.
	 */
	LevelItem target;
	private InterstitialCaller interstitialCaller;

	public GameScreen(FindDifferentGame host, Difficulty difficulty) {
		super("id_game_screen", host);
		this.difficulty = difficulty;

		interstitialCaller = new InterstitialCaller(host, 0.0F, 0.0F);

		markRegion = GameResources.getInstance().findRegion("mark");


		// The panel gets the extra width and height so it can cover the space that the extend
		// viewport adds.
		panel = LibraryManager.createMovieClip("game_screen", getExtraWidth(), getExtraHeight());

		// Both popups come from the same library clip, so each has its own mm_power_txt text that
		// the gain and penalty animations fill in.
		powerPopupText = LibraryManager.createMovieClip("power_w_number");
		penaltyPopupText = LibraryManager.createMovieClip("power_w_number");
		((com.badlogic.gdx.scenes.scene2d.Group) panel.getActor()).addActor(powerPopupText.getActor());
		powerPopupText.setVisible(false);
		((com.badlogic.gdx.scenes.scene2d.Group) panel.getActor()).addActor(penaltyPopupText.getActor());
		penaltyPopupText.setVisible(false);
		stage.addActor(panel.getActor());

		shapeRenderer = new ShapeRenderer();
		PanelLayout.apply(panel);
		bindButtons();


		field = panel.findClip("field");
		// The extend viewport's world width never falls below its minimum, so this ratio is at
		// most 1 (minimum 800 and world 960 give about 0.83); showFoundMark uses it as the mark's
		// x scale.
		fieldScale = ((com.badlogic.gdx.utils.viewport.ExtendViewport) stage.getViewport()).getMinWorldWidth() / stage.getViewport().getWorldWidth();
		hud = new MainMenuScreen.SlideInPanel(panel.findClip("game_hud_bg"));
		// The slider needs backButton and powerContainer, which bindButtons has just set.
		navigator = new MainMenuScreen.SideSlider(backButton, powerContainer, getExtraWidth());
		navigator.addActor(false, helpButton);
		navigator.addActor(true, soundButton);


		hideHud();
		loadCurrentRound();

		updateHud();
		// The big mark is created after the round is loaded, so it joins the panel after the field
		// and is drawn above the cells.
		createMark();
		host.onUnloadAssets();
	}

	@Override
	public void onEnterFinished() {
		super.onEnterFinished();
		startTutorial();
	}

	@Override
	public void onFocusChanged(boolean focused) {
		super.onFocusChanged(focused);
		// Only the return of the focus (an overlay above closed) refreshes the screen.
		if ( !focused ) return;
		// Assets are unloaded and then loaded again before the HUD texts and tutorial are
		// refreshed.
		owner.onUnloadAssets();
		owner.onLoadAssets();
		updateHud();
		startTutorial();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if ( visible ) {
			owner.onLoadAssets();
			updatePowerText();
		}

	}

	@Override
	public void dispose() {
		super.dispose();

		shapeRenderer.dispose();
	}

	/**
	 * -1 means no tutorial step is active; 0, 1 and 2 are the steps that scheduleTutorialStep and
	 * act handle.
	 */
	int tutorialStep = -1;
	/**
	 * Counted down in act only while it is above zero, and each step starts when it reaches zero.
	 */
	float tutorialTimer = -1 ;



	/**
	 * Runs only while the navigator reports state 4. It then chains three steps: the HUD slides
	 * in, the navigator slides in, and the level start sound plays; if the tutorial has never been
	 * shown, the step 0 overlay opens.
	 */
	public void startTutorial() {
		if ( navigator.getState() == 4 ) {
			hud.show(new com.badlogic.gdx.scenes.scene2d.Action() {
				@Override
				public boolean act(float delta) {
					navigator.slideInWithCallback(new com.badlogic.gdx.scenes.scene2d.Action() {


						@Override
						public boolean act(float delta) {
							GameResources.playSound(GameConfig.GameEvent.LEVEL_START);
							if ( !GameResources.commonStorage.getSto().isTutorialShown() ) {
								tutorialStep = 0;

								getManager().showScreen(new TutorialScreen(getOwner(),
												GameScreen.this,
												tutorialStep),
										DialogManager.ShowMode.OVERLAY, true);
							}

							// Returning true ends each one-shot action after its single run.
							return true;
						}
					});

					return true;
				}
			});
		}


	}



	/**
	 * Every input handler calls this, so each touch restarts the countdown. Step 0 waits 3 s and
	 * step 1 waits 6 s. Step 2 drops back to 1 with 9 s, so act keeps repeating step 2 (the hint)
	 * every 9 idle seconds. Steps -1 and higher leave the timer as it is.
	 */
	public void scheduleTutorialStep() {
		switch (tutorialStep) {
			case 0:
				tutorialTimer = 3;
				break;
			case 1:
				tutorialTimer = 6;
				break;
			case 2:
				tutorialStep--;
				tutorialTimer = 11 - 2;
				break;
		}
	}

	/**
	 * Stops the tutorial: with the timer at -1, act no longer counts down.
	 */
	public void resetTutorial() {
		tutorialStep = -1;
		tutorialTimer = -1;
	}

	public void hideHud() {
		hud.hide();
		navigator.hide();
	}

	public void resetHud() {
		hud.showInstantly();
		navigator.showInstantly();
	}

	/**
	 * Binds every HUD clip by its layout name and stores the clips that later code needs. It must
	 * run before navigator is built, because that uses four of the fields set here.
	 */
	private void bindButtons() {
		backButton = panel.findClip("back_bttn");
		backButton.enableInput();
		backButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				// cancel handles the click sound and the return to the level list.
				cancel();
			}
		});

		soundButton = panel.findClip("sound_bttn");
		soundButton.enableInput();
		soundButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				toggleSound();
			}
		});
		// The sound button's status clip, whose frame updateSoundStatus picks.
		soundStatus = soundButton.findClip("status");


		helpButton = panel.findClip("help_bttn");
		helpButton.enableInput();
		helpButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				getManager().showScreen(new HelpScreen(getOwner()), DialogManager.ShowMode.OVERLAY, true);
			}
		});

		MovieClip zoomInButton = panel.findClip("zoom_in_bttn");
		zoomInButton.enableInput();
		zoomInButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				// Zooming goes through the base scrolled handler, with +1 to zoom in and -1 to
				// zoom out, just like a mouse wheel.
				scrolled(0, 1);
				scheduleTutorialStep();
			}
		});

		MovieClip zoomOutButton = panel.findClip("zoom_out_bttn");
		zoomOutButton.enableInput();
		zoomOutButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				scrolled(0, -1);
				scheduleTutorialStep();
			}
		});


		MovieClip showPicture = panel.findClip("show_picture_bttn");
		showPicture.enableInput();
		showPicture.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				showPicture();
			}
		});
		showCountText = showPicture.findText("count_txt");

		MovieClip hint = panel.findClip("hint_bttn");
		hint.enableInput();
		hint.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				showHint();
				scheduleTutorialStep();
			}
		});
		hintCountText = hint.findText("count_txt");

		MovieClip skip = panel.findClip("skip_bttn");
		skip.enableInput();
		skip.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				// The skip is charged and confirmed inside offerSkip; confirmSkipLevel only
				// supplies what runs afterwards.
				confirmSkipLevel();

			}
		});

		powerContainer = panel.findClip("power_container");
		// A centred origin makes the pulse and shake animations scale and rotate the coin counter
		// around its middle.
		powerContainer.getActor().setOrigin(Align.center);
		powerText = powerContainer.findText("mm_power_txt");

		MovieClip authorName = panel.findClip("author_name");
		authorName.enableInput();
		authorName.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
				openAuthorLink();
			}
		});
		copyrightText = panel.findText("copyright_txt");

		levelProgressText = panel.findText("level_progress_txt");
	}

	/**
	 * Does nothing when the level has no author link.
	 */
	private void openAuthorLink() {
		GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
		String authorLink = getCurrentRound().getLevel().getAuthorLink();
		if ( authorLink != null ) {
			getOwner().getIdentity().openUrl(authorLink);
		}
	}

	private void toggleSound() {
		owner.toggleSound();
		updateSoundStatus();
	}

	private void confirmSkipLevel() {
		// After a skip, the tutorial is stopped and marked as shown so it does not return on the
		// next level, the flag is saved, and any hint mark is hidden.
		offerSkip(getStorageImpl().getSkipPrice(), getStorageImpl().localize("postpone_level"), "Skip Level", new Runnable() {
			@Override
			public void run() {
				resetTutorial();
				if ( !GameResources.commonStorage.getSto().isTutorialShown() ) {
					GameResources.commonStorage.getSto().setTutorialShown(true);

					getOwner().getStorage().save(GameResources.commonStorage, true);
				}

				hideMark();
			}
		});
	}

	private void updatePowerText() {
		powerText.setText("" + getStorageImpl().getCoins());
	}

	private void updateCountTexts() {
		hintCountText.setText("" + getStorageImpl().getHintPrice());
		showCountText.setText("" + getStorageImpl().getShowPicturePrice());
	}


	private void updateSoundStatus() {
		// Frame 0 when sound is on and frame 1 when it is off.
		soundStatus.gotoAndStop(owner.isSoundOn() ?  0 : 1 );
	}

	private void updateCopyright() {
		if ( getCurrentRound() != null ) {
			copyrightText.setText(getStorageImpl().localize("copyright_sign") + " " + getCurrentRound().getLevel().getAuthor());
		}
	}

	/**
	 * Builds the level number text from the pack number and the round's index counted from 1, so
	 * round index 0 in pack 3 reads as the localized word followed by 3-1.
	 */
	private void updateLevelProgress() {
		if ( getCurrentRound() != null ) {
			levelProgressText.setText(getStorageImpl().localize("level_number") + " " +
					getStorageImpl().parseLevelNumber(getStorageImpl().getCurrentLevelPackId()) + "-" + (getCurrentRound().getIdx() + 1));
		}
	}

	private void updateHud() {
		updatePowerText();
		updateCountTexts();
		updateSoundStatus();
		updateCopyright();
		updateLevelProgress();
	}

	/**
	 * The caller passes colCount as rows, so rows sizes the first index. Each cell gets a Tile
	 * built on layout clip f_x_y, and exactly one cell is marked correct.
	 */
	private void buildGrid(Image image, Image overlay, int rows, int columns) {
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();

		// The seed is the current time, so the correct cell changes between plays.
		Random gen = new Random(System.currentTimeMillis());
		int col = gen.nextInt(rows);
		int row = gen.nextInt(columns);
		// When the first index lands on 0 and abs(nextInt % 9) is below 4, it is drawn again,
		// which can give 0 once more. This makes index 0 less likely.
		if ( col == 0 && Math.abs(gen.nextInt() % 9) < 4 ) {
			col = gen.nextInt(rows);
		}

		tiles = new Tile[rows][columns];

		for(int x = 0; x < rows; x++) {
			for(int y = 0; y < columns; y++) {
				boolean isCorrect = x == col && y == row;
				// Until the tutorial has been shown, the correct cell is always at first index 0
				// and the last second index, so the tutorial can point to a fixed place.
				if ( !GameResources.commonStorage.getSto().isTutorialShown() ) {
					isCorrect = x == 0 && y == (columns - 1);
				}
				tiles[x][y] = new Tile(x, y, field.findClip("f_" + x + "_" + y), isCorrect, image, overlay);
				if ( isCorrect ) correctTile = tiles[x][y];

			}
		}

		// Every cell uses the first cell's size for the picture-to-cell scale.
		cellScaleX = tiles[0][0].hitArea.getWidth() / imageWidth;
		cellScaleY = tiles[0][0].hitArea.getHeight() / imageHeight;

	}

	public void showPicture() {
		// Read before offerClue, because the callback sets the flag; only the first purchase asks
		// for confirmation.
		boolean needsConfirm = !GameResources.commonStorage.getSto().isWasShowPictureConfirm();
		offerClue(getStorageImpl().getShowPicturePrice(), getStorageImpl().localize("show_picture"), "Show Picture", new Runnable() {
			@Override
			public void run() {
				playKnockAnimation();

				if ( !GameResources.commonStorage.getSto().isWasShowPictureConfirm() ) {
					GameResources.commonStorage.getSto().setWasShowPictureConfirm(true);

					getOwner().getStorage().save(GameResources.commonStorage, true);
				}

			}

		}, needsConfirm);
	}

	/**
	 * Zoom is reset to 1 first, so the correct cell is back at its layout position while it moves.
	 * It grows to 1.3 times its scale and back over 0.2 s each, then wobbles -4, 4, -3, 2, -1 and
	 * 0 degrees with shrinking swings over a further 1.25 s.
	 */
	private void playKnockAnimation() {
		GameResources.playSound(GameConfig.GameEvent.KNOCK);
		setZoom(1.0f);

		com.badlogic.gdx.math.Interpolation.Pow interpolation = com.badlogic.gdx.math.Interpolation.pow2;

		float defScaleX = correctTile.root.getScaleX();
		float defScaleY = correctTile.root.getScaleY();
		float zoom = 1.3f;
		correctTile.root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(defScaleX * zoom, zoom * defScaleY, 0.2f, com.badlogic.gdx.math.Interpolation.linear),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(defScaleX, defScaleY, 0.2f, com.badlogic.gdx.math.Interpolation.linear),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-4.0f, 20.0f / 100.0f, interpolation),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(4.0f, 40.0f / 100.0f, interpolation),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-3.0f, 35.0f / 100.0f, interpolation),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(2.0f, 25.0f / 100.0f, interpolation),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-1.0f, 15.0f / 100.0f, interpolation),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(0.0f, 5.0f / 100.0f, interpolation))
		);

		updatePowerText();
	}

	public void showHint() {
		// Before createMark has run there is no mark to place, so nothing is offered.
		if ( markBig == null ) return;

		boolean needsConfirm = !GameResources.commonStorage.getSto().isWasHintConfirm();
		offerClue(getStorageImpl().getHintPrice(), getStorageImpl().localize("show_area"), "Show Area", new Runnable() {
			@Override
			public void run() {

				showHintAt(target);

				if ( !GameResources.commonStorage.getSto().isWasHintConfirm() ) {
					GameResources.commonStorage.getSto().setWasHintConfirm(true);


					getOwner().getStorage().save(GameResources.commonStorage, true);
				}
			}


		}, needsConfirm);


	}

	/**
	 * Zoom goes back to 1, so the correct cell's local coordinates match its layout again. The
	 * target's picture position is then scaled into that cell and converted into panel
	 * coordinates, so the mark can sit above the cells.
	 */
	private void showHintAt(LevelItem target) {
		GameResources.playSound(GameConfig.GameEvent.HINT);
		setZoom(1.0f);

		float x = target.getX() * cellScaleX;
		// Picture y is measured from the top and actor y from the bottom. With imageHeight 600,
		// target y 100 and scale 0.5: |100 - 600| * 0.5 = 250.
		float y = Math.abs(target.getY() - imageHeight) * cellScaleY;
		tmpVector.set(x, y);

		correctTile.root.localToAscendantCoordinates(panel.getActor(), tmpVector);

		markBig.actor.setPosition( tmpVector.x - markBig.getWidth()/2, tmpVector.y - markBig.getHeight()/2);
		markBig.setVisible(true);

		// Clearing first stops an earlier hint's hide action, so a repeated hint restarts cleanly.
		markBig.getActor().clearActions();
		// Starts transparent, fades in over 0.3 s while turning -360 degrees over 3 s, then fades
		// out over 0.3 s while turning -36 degrees (-360 / 10). This keeps the spin at 120 degrees
		// per second. The shared hideMarkAction then hides it.
		markBig.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.0f),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(  com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy( -360, 3.0f)  ),
				com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel( com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy( (int) (-360 / (3.0f / 0.3f)), 0.3f) ),
				hideMarkAction));

		updatePowerText();
	}

	/**
	 * The zoom at the last touch down or up; a pinch scales relative to it.
	 */
	float startZoom = 1.0f;
	float zoom = 1.0f;

	/**
	 * The requested zoom is clamped to 1 to 2.6 and applied to every cell root. At 1 the roots
	 * snap back to their hit area origin. Otherwise, if the first cell's picture leaves a gap
	 * inside its clip rectangle, every root is shifted to close it, and if a gap remains, both the
	 * zoom and the shift are undone. A value equal to the current zoom does nothing.
	 */
	private void setZoom(float zoom) {
		float changeY = 0;
		if ( zoom != this.zoom ) {
			float prevZoom = this.zoom;

			// Clamping can give back the old value, for example 2.6 requested again while already
			// at 2.6; the steps below still run.
			this.zoom = com.badlogic.gdx.math.MathUtils.clamp(zoom, 1.0f, 2.6f);
			for ( int x = 0; x < tiles.length; x++ ) {
				for ( int y=0; y < tiles[x].length; y++) {
					tiles[x][y].root.setScale(this.zoom);
				}
			}

			if ( this.zoom == 1.0f ) {
				for ( int x = 0; x < tiles.length; x++ ) {
					for ( int y=0; y < tiles[x].length; y++) {
						tiles[x][y].root.setX(tiles[x][y].hitArea.getX());
						tiles[x][y].root.setY(tiles[x][y].hitArea.getY());
					}
				}
			} else if ( isOutOfBounds() ) {
				// edgeFlags were set by the isOutOfBounds call above. A gap on the left gives the
				// picture's left edge minus the clip's left edge: picture at 130 and clip at 100
				// give 30, so every root moves by -30.
				float changeX = 0;
				if ( edgeFlags[0] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(), tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeX = tmpVector.x - tiles[0][0].bounds.getX();
				} else if ( edgeFlags[2] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX() + tiles[0][0].baseImage.getWidth(),
							tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeX = tmpVector.x - (tiles[0][0].bounds.getX() + tiles[0][0].bounds.getWidth());
				}

				if ( edgeFlags[1] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(), tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeY = tmpVector.y - tiles[0][0].bounds.getY();
				} else if ( edgeFlags[3] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(),
							tiles[0][0].baseImage.getY() + tiles[0][0].baseImage.getHeight());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeY = tmpVector.y - (tiles[0][0].bounds.getY() + tiles[0][0].bounds.getHeight());
				}

				for ( int x = 0; x < tiles.length; x++ ) {
					for ( int y=0; y < tiles[x].length; y++) {
						tiles[x][y].root.moveBy(-changeX, -changeY);
					}
				}

				// If shifting could not close the gap, for example because the picture was too
				// small on both sides, the previous zoom and position are restored.
				if ( isOutOfBounds() ) {
					this.zoom = prevZoom;

					for ( int x = 0; x < tiles.length; x++ ) {
						for ( int y=0; y < tiles[x].length; y++) {
							tiles[x][y].root.moveBy(changeX, changeY);
							tiles[x][y].root.setScale(this.zoom);
						}
					}

				}
			}

			onLayoutChanged();
		}




	}

	/**
	 * Scratch objects shared by the methods here; tap reads tmpVector after its search loop, so
	 * nothing may overwrite it in between.
	 */
	com.badlogic.gdx.math.Vector2 tmpVector = new com.badlogic.gdx.math.Vector2();
	com.badlogic.gdx.math.Vector2 tmpVector2 = new com.badlogic.gdx.math.Vector2();
	com.badlogic.gdx.math.Rectangle tmpRect = new com.badlogic.gdx.math.Rectangle();

	public void createMark() {
		// One action object is reused at the end of every hint sequence; it hides the mark and
		// finishes at once.
		hideMarkAction = new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				markBig.setVisible(false);
				return true;
			}
		};

		// The mark is added to the panel and not to a cell, so the cell's clipping does not cut it
		// off.
		markBig = LibraryManager.createMovieClip("mark_big", 0);
		markBig.actor.setPosition(0.0f, 0.0f);
		markBig.actor.setOrigin(Align.center);

		((com.badlogic.gdx.scenes.scene2d.Group) panel.getActor()).addActor(markBig.getActor());
		markBig.setVisible(false);
	}

	@Override
	public float getCoinRatio() {
		return 3.0f;
	}

	/**
	 * The host object acts as this game's config and store, holding coins, prices and localized
	 * text.
	 */
	@Override
	public FindDifferentGameConfig getStorageImpl() {
		return getOwner().getHost();
	}

	/**
	 * Any exception during the test, such as no target loaded yet, counts as a miss.
	 */
	private boolean isNearTarget(GridCoord coord) {
		try {
			return isWithinRadius(coord, target.getX(), target.getY(), target.getR());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The check is inclusive: a point (103,104) against target (100,100) with radius 5 is exactly
	 * 5 away and counts as found.
	 */
	private static boolean isWithinRadius(GridCoord coord, float targetX, float targetY, float targetR) {
		return distanceTo(coord, targetX, targetY) <= targetR;
	}

	/**
	 * Plain Euclidean distance in picture pixel units; the point's coordinates are whole pixels,
	 * since tap truncates them.
	 */
	private static float distanceTo(GridCoord coord, float targetX, float targetY) {
		return (float) Math.sqrt((coord.gridX -  targetX) * (coord.gridX -  targetX) +
				(coord.gridY - targetY) * (coord.gridY - targetY));
	}

	/**
	 * Clearing the actions means a pending hide from showHintAt cannot run later.
	 */
	public void hideMark() {
		if ( markBig != null ) {
			markBig.getActor().clearActions();
			markBig.setVisible(false);
		}
	}

	/**
	 * Group that limits its children's drawing to clipRect, given in stage coordinates. Each
	 * tile's root uses it, so a zoomed or moved picture stays inside its cell.
	 */
	public static class ClipGroup extends com.badlogic.gdx.scenes.scene2d.Group {
		com.badlogic.gdx.math.Rectangle clipRect;

		void setClipRect(com.badlogic.gdx.math.Rectangle clip) {
			this.clipRect = clip;
		}

		@Override
		public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
			// Ending the batch flushes what was drawn before, so the scissor set by clipBegin does
			// not cut earlier actors.
			batch.end();

			com.badlogic.gdx.math.Vector2 p1 = new com.badlogic.gdx.math.Vector2(clipRect.getX(), clipRect.getY());
			com.badlogic.gdx.math.Vector2 p2 = new com.badlogic.gdx.math.Vector2(clipRect.getX() + clipRect.getWidth(),
					clipRect.getY() + clipRect.getHeight());
			// Both corners are converted from stage space into the parent's local space before
			// clipping starts.
			getParent().stageToLocalCoordinates(p1);
			getParent().stageToLocalCoordinates(p2);



			clipBegin(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
			batch.begin();


			super.draw(batch, parentAlpha);
			// The clipped children must be flushed while the scissor is still active, and only
			// then is it removed; the batch is reopened for later actors.
			batch.end();
			clipEnd();
			batch.begin();
		}

		public com.badlogic.gdx.math.Rectangle getClipRect() {
			return clipRect;
		}

	}

	/**
	 * A point in picture pixels, whole numbers, that tap passes to the radius test, together with
	 * the cell scale it was measured with.
	 */
	public static class GridCoord {
		public int gridX;
		public int gridY;
		public float cellHeight;
		public float cellWidth;

		public GridCoord (int gridX, int gridY, float width, float height) {
			this.gridX = gridX;
			this.gridY = gridY;
			this.cellHeight = height;
			this.cellWidth = width;
		}

	}



	/**
	 * Marker type: when a round changes, every child of a cell root that is not a CellImage, such
	 * as the found marks, is removed.
	 */
	public static class CellImage extends Image {
	}

	/**
	 * One grid cell. Its ClipGroup root sits inside the layout clip and draws the whole picture
	 * scaled to the cell, plus the overlay if this is the correct cell. hitArea is the cell in
	 * root-local units, and bounds is the cell's rectangle in stage units, used for clipping and
	 * as the pan and zoom limit.
	 */
	public static class Tile {
		MovieClip uiElement;
		com.badlogic.gdx.scenes.scene2d.Actor parentGroup;

		int col;
		int row;

		CellImage baseImage;
		CellImage overlayImage;

		boolean correct;
		boolean selected;

		com.badlogic.gdx.math.Rectangle hitArea;
		com.badlogic.gdx.math.Rectangle bounds;
		ClipGroup root;

		/**
		 * The picture and overlay share the drawables of the Image objects passed in, so all cells
		 * draw the same textures.
		 */
		public Tile(int x, int y, MovieClip cell, boolean correct, Image base, Image overlay) {
			this.col = x;
			this.row = y;
			this.uiElement = cell;
			this.parentGroup = cell.getActor();
			this.correct = correct;

			this.selected = false;

			bounds = new com.badlogic.gdx.math.Rectangle();
			float cellWidth = cell.getWidth();
			float cellHeight = cell.getHeight();
			baseImage = new CellImage();
			baseImage.setBounds(0, 0, cellWidth, cellHeight);
			baseImage.setOrigin(cellWidth/2, cellHeight/2);
			baseImage.setDrawable(base.getDrawable());

			root = new ClipGroup();
			root.setBounds(0, 0, cellWidth, cellHeight);
			root.setOrigin(cellWidth/2, cellHeight/2);
			root.addActor(baseImage);


			// Only the correct tile has an overlayImage; on the others it stays null.
			if ( correct ) {
				overlayImage = new CellImage();
				overlayImage.setBounds(0, 0, cellWidth, cellHeight);
				overlayImage.setOrigin(cellWidth/2, cellHeight/2);
				overlayImage.setDrawable(overlay.getDrawable());
				root.addActor(overlayImage);
			}


			((com.badlogic.gdx.scenes.scene2d.Group) parentGroup).addActor(root);
			hitArea = new com.badlogic.gdx.math.Rectangle(0, 0, cellWidth, cellHeight);

			// The corners of the unscaled picture are taken in stage coordinates once, at
			// construction, to fix the clip rectangle.
			com.badlogic.gdx.math.Vector2 p0 = new com.badlogic.gdx.math.Vector2();
			p0.set(baseImage.getX(),
					baseImage.getY());
			baseImage.localToStageCoordinates(p0);


			bounds.setX(p0.x);
			bounds.setY(p0.y);
			p0.set(baseImage.getX() + baseImage.getWidth(),
					baseImage.getY() + baseImage.getHeight());
			baseImage.localToStageCoordinates(p0);

			bounds.setWidth(p0.x - bounds.getX());
			bounds.setHeight(p0.y - bounds.getY());

			root.setClipRect(bounds);

		}

	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		Tile poked = null;
		Boolean pointSelected = null;

		if ( getManager().isOnTop(this) && getCurrentRound() != null
				&& !getCurrentRound().isFinishedOrSkipped() ) {
			findTile:
			for ( int lvl = 0; lvl < tiles.length; lvl ++ ) {
				for ( int row = 0; row < tiles[lvl].length; row++ ) {
					tmpVector.set(x, y);
					Tile tile = tiles[lvl][row];
					// The screen point is turned into stage coordinates through the parent, so it
					// can be compared with the stage-space clip rectangle.
					tile.root.getParent().screenToLocalCoordinates(tmpVector);
					tile.root.getParent().localToStageCoordinates(tmpVector);

					if ( tile.root.getClipRect().contains(tmpVector) ) {
						tmpVector.set(x, y);
						// Root-local coordinates already undo the root's scale and offset, so
						// hitArea covers the whole zoomed picture.
						tile.root.screenToLocalCoordinates(tmpVector);

						if ( tile.hitArea.contains(tmpVector) ) {
							poked = tile;
							pointSelected = true;
							break findTile;
						}

					}
				}
			}
			if ( pointSelected != null ) {
				boolean correct = poked.correct;
				// Local units are turned back into picture pixels, with y flipped: cell height
				// 300, local y 250 and scale 0.5 give |250 - 300| / 0.5 = 100 pixels from the top.
				boolean insideTarget = isNearTarget(new GridCoord((int)(tmpVector.x / cellScaleX),
						(int)(Math.abs(tmpVector.y - poked.hitArea.getHeight()) / cellScaleY), cellScaleX, cellScaleY));
				if ( correct && insideTarget ) { // Well done
					GameResources.playSound(GameConfig.GameEvent.ITEM_FOUND);
					// A hit clears the record of wrong taps, so misses from earlier do not count
					// toward the next penalty.
					clickTimes.clear();

					target.setFound(true);
					hideMark();
					showFoundMark(target);
					getCurrentRound().getLevelSD().setDifferenceFound(target.getIdx());
					// The round is finished and flagged, so later taps are ignored while the
					// reward animation runs; completeRound comes only at the end of that
					// animation.
					getCurrentRound().forceFinish();
					getCurrentRound().setFinishedOrSkipped( true );
					showPowerGain(x, y);

					resetTutorial();
					if ( !GameResources.commonStorage.getSto().isTutorialShown() ) {
						GameResources.commonStorage.getSto().setTutorialShown(true);
						getOwner().getStorage().save(GameResources.commonStorage, true);
					}

					// A hit returns here, so it skips the tutorial rescheduling below.
					return false;
				} else {
					GameResources.playSound(GameConfig.GameEvent.CLICK_WRONG);
					Long timeADD = System.currentTimeMillis();
					clickTimes.add(timeADD);

					// Only the last three wrong tap times are kept.
					while ( clickTimes.size() > 3 ) {
						clickTimes.poll();
					}

					// Three misses within 2100 ms (35 * 60) cost a penalty, and the two oldest
					// times are dropped. Taps at 0, 500 and 1200 ms give 1200 < 2100, which leaves
					// [1200], so the next penalty needs two more quick misses.
					if ( clickTimes.size() == 3 && (timeADD - clickTimes.peek()) < 35 * 60 ) {
						if ( clickTimes.poll() != null ) {
							clickTimes.poll();
						}

						showPenalty(x, y);
					}

				}
				scheduleTutorialStep();
			}
		}

		return false;
	}

	/**
	 * Times in milliseconds of recent wrong taps, oldest first.
	 */
	Queue<Long> clickTimes = new ConcurrentLinkedQueue<Long>();

	/**
	 * The reward comes from the config, or 0 if reading it throws, and is added at once. The popup
	 * then flies from the tap point to the coin counter over 1.5 s, the counter pulses by 0.2 in
	 * scale out and back over 0.4 s, and only then does completeRound run.
	 */
	private void showPowerGain(float x, float y) {
		int power = 0;
		try {
			power = owner.getConfig().getFoundReward();
		} catch (Exception e) {

		}
		getStorageImpl().addCoins(power);

		tmpVector.set(x, y);
		panel.getActor().screenToLocalCoordinates(tmpVector);

		powerPopupText.setVisible(true);
		powerPopupText.getActor().clearActions();
		powerPopupText.getActor().setPosition(tmpVector.x, tmpVector.y);
		powerPopupText.findText("mm_power_txt").setText(" " + power);
		powerPopupText.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
				com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(powerContainer.getActor().getX(), powerContainer.getActor().getY(),
						1.5f, com.badlogic.gdx.math.Interpolation.exp10In),
				new com.badlogic.gdx.scenes.scene2d.Action() {
					@Override
					public boolean act(float delta) {
						powerPopupText.setVisible(false);
						updatePowerText();
						// The counter's earlier actions are cleared and its scale and rotation
						// restored first, so a pulse that was cut short cannot leave it skewed.
						powerContainer.getActor().clearActions();
						powerContainer.getActor().setScale(1.0f);
						powerContainer.getActor().setRotation(0.0f);

						powerContainer.getActor().addAction( com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
								com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy( 0.2f, 0.2f, 0.2f, com.badlogic.gdx.math.Interpolation.exp5Out),
								com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy( -0.2f, -0.2f, 0.2f, com.badlogic.gdx.math.Interpolation.exp5In),
								new com.badlogic.gdx.scenes.scene2d.Action() {

									@Override
									public boolean act(float delta) {
										completeRound();
										return true;
									}
								}
								)
						);
						return true;
					}
				}
		));
	}

	private void showPenalty(float x, float y) {
		// Nothing happens when the coins cannot be spent.
		boolean success = getStorageImpl().spendCoins(owner.getConfig().getPenalty());

		if ( success ) {
			Runnable animation = new Runnable() {
				@Override
				public void run() {
					GameResources.playSound(GameConfig.GameEvent.CLICK_PENALTY);
					powerContainer.getActor().clearActions();
					powerContainer.getActor().setRotation(0.0f);
					powerContainer.getActor().setScale(1.0f);

					// Turns +25, -50 and +25 degrees over 0.4 s in all, ending back at 0.
					powerContainer.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
							com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(25.0f, 0.1f, com.badlogic.gdx.math.Interpolation.linear),
							com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-25f * 2, 2 * 0.1f, com.badlogic.gdx.math.Interpolation.linear),
							com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(25.0f, 0.1f, com.badlogic.gdx.math.Interpolation.linear))
					);


					updatePowerText();

					tmpVector.set(x, y);
					panel.getActor().screenToLocalCoordinates(tmpVector);

					penaltyPopupText.setVisible(true);
					penaltyPopupText.getActor().clearActions();
					// The penalty popup moves the opposite way to the gain popup: from the coin
					// counter out to the tap point.
					penaltyPopupText.getActor().setPosition(powerContainer.getActor().getX(), powerContainer.getActor().getY());
					penaltyPopupText.findText("mm_power_txt").setText(" " + owner.getConfig().getPenalty());
					penaltyPopupText.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
							com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(tmpVector.x, tmpVector.y,
									1.5f, com.badlogic.gdx.math.Interpolation.exp10Out),
							new com.badlogic.gdx.scenes.scene2d.Action() {
								@Override
								public boolean act(float delta) {
									penaltyPopupText.setVisible(false);
									penaltyPopupText.getActor().clearActions();
									return true;
								}
							}
					));
				}
			};

			// The first penalty ever shows a dialog, which runs the animation from its callback;
			// later penalties animate straight away.
			if ( !GameResources.commonStorage.getSto().isBadClicksNotified() ) {
				GameResources.commonStorage.getSto().setBadClicksNotified(true);

				getOwner().getStorage().save(GameResources.commonStorage, true);

				getStorageImpl().getDialogHandler().showSimpleDialog(getStorageImpl().localize("bad_clicks"),
						getStorageImpl().localize("bad_clicks_penalty"),
						animation,
						getStorageImpl().localize("ok"));
			} else {
				animation.run();
			}


		}

	}

	/**
	 * Puts a copy of the mark on every cell at the target's position, so each copy of the picture
	 * shows what was found. These marks are removed at the next round because they are not
	 * CellImages.
	 */
	public void showFoundMark(LevelItem target) {
		for ( int row=0; row < tiles.length; row++ ) {
			for ( int col = 0; col < tiles[row].length; col++) {
				MovieClip mark = LibraryManager.createMovieClip("mark_middle", 0);

				float x = target.getX() * cellScaleX - mark.getWidth()/2;
				float y = Math.abs(target.getY() - imageHeight) * cellScaleY - mark.getHeight()/2;

				mark.actor.setPosition(x, y);
				mark.actor.setOrigin(Align.center);
				mark.actor.setScaleX(fieldScale);
				tiles[row][col].root.addActor(mark.getActor());
			}
		}
	}

	float fieldScale;

	@Override
	protected void onRoundSelected(int idx, Round<Level, LevelSD> round, boolean onceShown) {
		// Removes the previous round's marks from each cell root and keeps the picture images.
		if ( tiles != null ) {
			for ( int x = 0; x < tiles.length; x++ ) {
				for ( int y=0; y < tiles[x].length; y++) {
					for ( com.badlogic.gdx.scenes.scene2d.Actor elem : tiles[x][y].root.getChildren()) {
						if ( !(elem instanceof CellImage) ) {
							tiles[x][y].root.removeActor(elem);
						}
					}

				}
			}
		}

		// Defaults for both counts; the difficulty switch below overrides them.
		int rowsCount = 3;
		int colCount = 3;
		String gamePath = getStorageImpl().getCurrentLevelPackId();

		// The item whose index equals the difficulty's value is the one to find in this round.
		target = round.getLevel().getItems().get( difficulty.getValue() );
		com.badlogic.gdx.files.FileHandle backgroundFile ;
		com.badlogic.gdx.files.FileHandle overlayFile;
		// Built-in packs are read from the game's internal files under the resource path and pack
		// id; external packs are read by absolute path from the pack's folder.
		if ( !round.isExternal() ) { // Internal resource
			backgroundFile = Gdx.files.internal(getResourcePath() + (gamePath == null ? "" : (gamePath + "/"))
					+ round.getLevel().getBg());

			overlayFile = Gdx.files.internal(getResourcePath() + (gamePath == null ? "" : (gamePath + "/"))
					+ target.getF());
		} else { // External resource
			backgroundFile = Gdx.files.absolute(round.getLevelPackDir().getPath() + File.separator +
							round.getLevel().getBg());
			overlayFile= Gdx.files.absolute(round.getLevelPackDir().getPath() + File.separator +
					target.getF());

		}
		Image image = new Image(new com.badlogic.gdx.graphics.Texture(backgroundFile));

		Image overlay ;

		// For encrypted packs the overlay is decoded with the pack id. If that throws IOException,
		// the raw file bytes are tried next, and if those fail too the method returns and the old
		// grid stays.
		if ( owner.getConfig().isEncrypted() ) {
			try {
				byte[] data = TextureDecoder.loadBytes(overlayFile, gamePath, 1);
				overlay = createImage((int) image.getWidth(), (int) image.getHeight(), com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, data);
			} catch (IOException e) {
				try {
					overlay = createImage((int)image.getWidth(), (int)image.getHeight(), com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888,  overlayFile.readBytes());
				} catch ( Exception q) {
					return;
				}
			}

		} else {
			overlay = createImage((int)image.getWidth(), (int)image.getHeight(), com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888,  overlayFile.readBytes());
		}

		Difficulty difficulty = (this.difficulty);
		// A stored easy flag for this difficulty plays the round as EASY, but the field difficulty
		// stays unchanged.
		if ( GameResources.commonStorage.getSto().isEasyFlagSet(this.difficulty)) {
			difficulty = Difficulty.EASY;
		}

		switch (difficulty) {
			case EASY:
				rowsCount = colCount = 2;
				break;
			case NORMAL:
				rowsCount = 2;
				break;
			case HARD:
				rowsCount = 3;
				break;
			default:
				throw new RuntimeException("bad difficulty:" + difficulty);
		}

		field.findClip("field_view").gotoAndStop(difficulty.getValue().intValue());
		// The first size becomes the first array index. NORMAL gives tiles[3][2] using clips f_0_0
		// through f_2_1, EASY gives 2x2 and HARD gives 3x3. The previous round's cells and
		// textures go first.
		if ( tiles != null ) {
			// Only the correct tile's textures are disposed, because every other tile shares the
			// same picture drawable.
			for ( Tile[] column : tiles ) for ( Tile tile : column ) tile.root.remove();
			((TextureRegionDrawable) correctTile.baseImage.getDrawable()).getRegion().getTexture().dispose();
			((TextureRegionDrawable) correctTile.overlayImage.getDrawable()).getRegion().getTexture().dispose();
		}
		buildGrid(image, overlay, colCount, rowsCount);


		LevelSD sd = getCurrentRound().getLevelSD();
		int ix = 0;

		// Each item gets its index and its found flag from the saved state, in list order.
		for ( LevelItem item : getCurrentRound().getLevel().getItems()) {
			item.init(ix, sd.isDifferenceFound(ix));
			ix++;
		}

		// Every cell starts transparent and fades in over 0.25 s after a 0.5 s delay.
		for ( int x = 0; x < tiles.length; x++ ) {
			for ( int y=0; y < tiles[x].length; y++) {
				Color color;
				color = tiles[x][y].root.getColor();
				tiles[x][y].root.setColor(color.r, color.g, color.b, 0.0f);
				tiles[x][y].root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(

						com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(
								0.5f

						),
						com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.25f, com.badlogic.gdx.math.Interpolation.linear))

				);
			}
		}

	}

	/**
	 * Creates a blank texture the size of the picture and draws the decoded piece into it at the
	 * target's left and top offsets, so the overlay lines up with the picture when both are
	 * stretched to the cell. It reads the target field, so target must be set first. If decoding
	 * fails, the image comes back without the piece.
	 */
	private Image createImage(int width, int height, com.badlogic.gdx.graphics.Pixmap.Format format,
							  byte[] data) {
		Image image = new Image(new com.badlogic.gdx.graphics.Texture(width, height, format));
		TextureRegionDrawable drawable =(TextureRegionDrawable) image.getDrawable() ;

		try {
			com.badlogic.gdx.graphics.Pixmap src = new com.badlogic.gdx.graphics.Pixmap(new Gdx2DPixmap(data, 0, data.length, 0));
			drawable.getRegion().getTexture().draw(src, target.getxLeft(), target.getyTop());
			src.dispose();
		} catch (Exception e) {

		}
		return image;
	}

	private String getResourcePath() {
		// clickTimes is set in its field initializer and never cleared to null, so the data/ path
		// with the text from BaseApplication.reverseString is the one used.
		return clickTimes == null ? "desc"
				: ("data/" + (clickTimes != null ? BaseApplication.reverseString("/skcap") : "/res"));
	}

	/**
	 * -1 after touch up means no drag is in progress.
	 */
	int lastTouchX,lastTouchY;


	// Which sides of the cell the clip rectangle has left: left, bottom, right, top.
	int edgeFlags[] = new int[4];

	@Override
	public boolean onTouchDown(int x, int y, int pointer, int button) {
		// The drag starts from here, and the zoom at this moment becomes the pinch baseline.
		lastTouchX = x;
		lastTouchY = y;
		startZoom = zoom;
		scheduleTutorialStep();
		return false;
	}

	@Override
	public boolean onTouchUp(int x, int y, int pointer, int button) {
		lastTouchX = -1;
		lastTouchY = -1;
		startZoom = zoom;
		scheduleTutorialStep();
		return false;
	}

	@Override
	public boolean zoom( float oldDistance, float distance) {
		// Scales the zoom at touch down by the finger distance ratio: baseline 1.5 with fingers
		// going from 100 to 150 apart gives 2.25.
		setZoom(distance / oldDistance * startZoom);
		scheduleTutorialStep();
		return false;
	}

	void onLayoutChanged() {

	}

	@Override
	public boolean onScrolled(int amount) {
		float value = zoom;
		if ( amount > 0 && zoom < 2.6f ) {
			// Three steps of 0.5333333 span the range, 1.0, 1.533, 2.067 and 2.6, and setZoom's
			// clamp absorbs any float drift.
			value += 0.5333333f;
		}

		if ( amount < 0 && zoom > 1.0f ) {
			value -= 0.5333333f;
		}

		setZoom(value);
		scheduleTutorialStep();
		return true;
	}

	@Override
	public boolean onTouchDragged(int x, int y, int pointer) {
		// Before a grid exists the drag is only consumed.
		if (tiles == null) return true;
		if ( lastTouchX != -1 ) {
			// Screen pixels are converted to stage units, with y negated because screen y grows
			// downward.
			float moveX = (x - lastTouchX) * ScreenMetrics.getInstance().getWidthRatio();
			float moveY =  -(y - lastTouchY) * ScreenMetrics.getInstance().getHeightRatio();
			lastTouchX = x;
			lastTouchY = y;

			for ( int lvl = 0; lvl < tiles.length; lvl++) {
				for ( int c = 0; c < tiles[lvl].length; c++) {
					// The horizontal move is tried first. If it opens a gap that the correction
					// cannot close, both are undone, so a blocked sideways move does not block the
					// vertical one below.
					tiles[lvl][c].root.moveBy(moveX, 0);
				}
			}

			if ( isOutOfBounds() ) {
				float changeX = 0;
				if ( edgeFlags[0] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(), tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeX = tmpVector.x - tiles[0][0].bounds.getX();
				} else if ( edgeFlags[2] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX() + tiles[0][0].baseImage.getWidth(),
							tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeX = tmpVector.x - (tiles[0][0].bounds.getX() + tiles[0][0].bounds.getWidth());
				}

				for ( int lvl = 0; lvl < tiles.length; lvl++) {
					for ( int c = 0; c < tiles[lvl].length; c++) {
						tiles[lvl][c].root.moveBy(-changeX, 0);
					}
				}

				if ( isOutOfBounds()) {
					for ( int lvl = 0; lvl < tiles.length; lvl++) {
						for ( int c = 0; c < tiles[lvl].length; c++) {
							tiles[lvl][c].root.moveBy(changeX, 0);
							tiles[lvl][c].root.moveBy(-moveX, 0);
						}
					}
				}
			}

			// The vertical move is checked the same way, on its own.
			for ( int lvl = 0; lvl < tiles.length; lvl++) {
				for ( int c = 0; c < tiles[lvl].length; c++) {
					tiles[lvl][c].root.moveBy(0, moveY);
				}
			}

			if ( isOutOfBounds() ) {
				float changeY = 0;
				if ( edgeFlags[1] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(), tiles[0][0].baseImage.getY());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeY = tmpVector.y - tiles[0][0].bounds.getY();
				} else if ( edgeFlags[3] == 1 ) {
					tmpVector.set(tiles[0][0].baseImage.getX(),
							tiles[0][0].baseImage.getY() + tiles[0][0].baseImage.getHeight());
					tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
					changeY = tmpVector.y - (tiles[0][0].bounds.getY() + tiles[0][0].bounds.getHeight());
				}

				for ( int lvl = 0; lvl < tiles.length; lvl++) {
					for ( int c = 0; c < tiles[lvl].length; c++) {
						tiles[lvl][c].root.moveBy(0, -changeY);
					}
				}

				if ( isOutOfBounds()) {
					for ( int lvl = 0; lvl < tiles.length; lvl++) {
						for ( int c = 0; c < tiles[lvl].length; c++) {
							tiles[lvl][c].root.moveBy(0, changeY);
							tiles[lvl][c].root.moveBy( 0, -moveY);
						}
					}
				}
			}

			// Does nothing here; it is called after every zoom or drag change.
			onLayoutChanged();

		}

		scheduleTutorialStep();
		return true;
	}

	/**
	 * True when both x edges and both y edges of bounds fall within fakeClip, edges included.
	 * isOutOfBounds passes the picture as fakeClip and the cell as bounds, so true means the
	 * picture fully covers the cell.
	 */
	public static boolean isRectInside(com.badlogic.gdx.math.Rectangle fakeClip, com.badlogic.gdx.math.Rectangle bounds) {
		boolean xOffset = bounds.x >= fakeClip.x && bounds.x <= fakeClip.x + fakeClip.width;
		boolean xTopOffset = bounds.width + bounds.x >= fakeClip.x && (bounds.width + bounds.x) <= (fakeClip.x + fakeClip.width);
		boolean yOffset = bounds.y >= fakeClip.y && bounds.y <= fakeClip.y + fakeClip.height;
		boolean yTopOffset = (bounds.y + bounds.height >= fakeClip.y && (bounds.y + bounds.height) <= (fakeClip.y + fakeClip.height));

		return xOffset && xTopOffset &&
				yOffset && yTopOffset;
	}

	/**
	 * Checks only the first cell, since every root is moved and scaled together. edgeFlags are
	 * rewritten only when a gap is found, so callers read them only after a true result.
	 */
	boolean isOutOfBounds() {

		// The picture's on-screen rectangle is rebuilt from its corners each time, because zoom
		// and drag change it.
		tmpVector.set(tiles[0][0].baseImage.getX(), tiles[0][0].baseImage.getY());
		tiles[0][0].baseImage.localToStageCoordinates(tmpVector);
		tmpRect.setX(tmpVector.x);
		tmpRect.setY(tmpVector.y);

		tmpVector.set(tiles[0][0].baseImage.getX() + tiles[0][0].baseImage.getWidth(),
				tiles[0][0].baseImage.getY() + tiles[0][0].baseImage.getHeight());
		tiles[0][0].baseImage.localToStageCoordinates(tmpVector);

		tmpRect.setWidth(tmpVector.x - tmpRect.getX());
		tmpRect.setHeight(tmpVector.y - tmpRect.getY());

		boolean insideRect = isRectInside(tmpRect, tiles[0][0].bounds);
		if ( !insideRect ) {
			edgeFlags[0] = tmpRect.getX() > tiles[0][0].bounds.getX() ? 1 : 0;
			edgeFlags[1] = tmpRect.getY() > tiles[0][0].bounds.getY() ? 1 : 0;
			edgeFlags[2] = tmpRect.getX() + tmpRect.getWidth() < tiles[0][0].bounds.getX() + tiles[0][0].bounds.getWidth() ?
					1 : 0;
			edgeFlags[3] = tmpRect.getY() + tmpRect.getHeight() < tiles[0][0].bounds.getY() + tiles[0][0].bounds.getHeight() ?
					1 : 0;
		}
		return !insideRect;

	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Dragging is handled in onTouchDragged, so pan does nothing.
		return false;
	}

	@Override
	public void cancel() {
		super.cancel();
		GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
		// Returns to the level list for the same difficulty, sliding right.
		owner.getStage()
				.showScreen(new LevelsScreen(owner,
								difficulty),
						DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_RIGHT);
		updateInterstitial();
	}

	private void updateInterstitial() {
		// The caller starts only when it is not already active and the shared timer says it is
		// time; starting it resets the timer.
		if ( !interstitialCaller.isActive() ) {
			if ( getOwner().getInterstitialTimer().isTimeToShow() )  {
				getOwner().getInterstitialTimer().reset();
				interstitialCaller.start();
			}
		}
		// A started caller shows at once, as EndPackScreen does.
		interstitialCaller.dispose();
	}

	/**
	 * Stops the popups and the counter animations and restores the counter's scale and rotation,
	 * so the next round or the end screen starts from rest.
	 */
	private void resetAnimations() {
		powerPopupText.setVisible(false);
		powerPopupText.getActor().clearActions();
		penaltyPopupText.setVisible(false);
		penaltyPopupText.getActor().clearActions();
		powerContainer.getActor().clearActions();
		powerContainer.getActor().setScale(1.0f);
		powerContainer.getActor().setRotation(0.0f);

	}

	@Override
	public void showRound() {
		// The HUD is shown instantly, the completion is counted and saved, and all cells fade out.
		// Only the correct tile's fade continues into the next level, and since buildGrid marks
		// exactly one cell, continueLevel runs once, after 0.25 s.
		resetHud();

		resetAnimations();
		saveCompletion();
		GameResources.playSound(GameConfig.GameEvent.LEVEL_COMPLETE);
		for ( int x = 0; x < tiles.length; x++ ) {
			for ( int y=0; y < tiles[x].length; y++) {
				if ( tiles[x][y].correct ) {
					tiles[x][y].root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
							com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.25f, com.badlogic.gdx.math.Interpolation.linear),
							new com.badlogic.gdx.scenes.scene2d.Action() {
								@Override
								public boolean act(float delta) {
									continueLevel();
									updateCopyright();
									updateLevelProgress();
									if ( getOwner().getInterstitialTimer().isTimeToShow() )  {
										getOwner().getInterstitialTimer().reset();
										interstitialCaller.start();
									}
									return true;
								}

							}
					));
				} else {
					tiles[x][y].root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
							com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.25f, com.badlogic.gdx.math.Interpolation.linear)
					));

				}
			}
		}
	}

	@Override
	public void showFinished() {
		// Showing the HUD instantly and then hiding it makes the slide-out start from the shown
		// position.
		resetHud();
		hideHud();


		resetAnimations();
		saveCompletion();
		GameResources.playSound(GameConfig.GameEvent.PACK_COMPLETE);
		continueLevel();

		owner.getStage()
				.showScreen(new EndPackScreen(owner,
								this,
								getCurrentRound(),
								getStorageImpl().getCurrentLevelPackId(), difficulty),
						DialogManager.ShowMode.REGULAR,
						DialogManager.Transition.TRANSITION_LEFT);
	}

	private void saveCompletion() {
		// Errors while counting or saving are ignored, so a storage failure does not stop the
		// round from ending.
		try {
			GameResources.commonStorage.getSto().incGamesCompleted();
			getOwner().getStorage().save(GameResources.commonStorage, true);
		} catch (Exception e) {

		}

	}

	/**
	 * Fills the screen from the stage x of -rowWidth/2, converted to screen pixels, to cover the
	 * extra width the viewport adds to the left.
	 */
	public static void drawBackground(ShapeRenderer renderer, com.badlogic.gdx.scenes.scene2d.Stage stage, float rowWidth) {

		com.badlogic.gdx.math.Vector2 vector = new com.badlogic.gdx.math.Vector2(0.0f - rowWidth/2.0f, 0.0f);
		stage.stageToScreenCoordinates(vector);

		renderer.begin( ShapeRenderer.ShapeType.Filled);
		renderer.setColor(new Color(0.9254902f, 0.78431374f, 0.6509804f, 1.0f));
		renderer.rect(vector.x, 0.0f, ScreenMetrics.getInstance().getWidth(), ScreenMetrics.getInstance().getHeight());
		renderer.end();
	}

	@Override
	public void render() {
		// The background is drawn before super.render(), so what that call paints lands on top of
		// it.
		drawBackground(shapeRenderer, stage, getExtraWidth());
		super.render();
	}


	@Override
	public void act(float delta) {
		super.act(delta);
		// The interstitial timer runs on game time in act, along with the caller's own update.
		getOwner().getInterstitialTimer().update(delta);
		interstitialCaller.update();
		if ( tutorialTimer > 0 ) {
			tutorialTimer -= delta;
			// When the countdown ends the step moves on: step 1 opens its tutorial overlay, and
			// step 2 reschedules itself, which drops it back to 1 with 9 s, and shows the hint at
			// the target.
			if ( tutorialTimer <= 0 ) {
				tutorialStep ++;

				switch(tutorialStep) {
					case 1:
						getManager().showScreen(new TutorialScreen(getOwner(),
										this,
										tutorialStep),
								DialogManager.ShowMode.OVERLAY, true);
						break;
					case 2:
						scheduleTutorialStep();
						showHintAt(target);
						break;
				}
			}
		}
	}

	@Override
	public Round<Level, LevelSD> findUnfinishedRound(int roundIndex) {
		// Returns the first round in list order whose index is at least roundIndex and whose
		// difference for this difficulty is not yet found. Returns null when roundIndex is past
		// the end or no such round remains.
		if ( roundIndex < rounds.getItems().size() ) {
			for (Round<Level, LevelSD> round : rounds.getItems()) {
				if ( roundIndex <= round.getIdx()
						&& !round.getLevelSD().isDifferenceFound(difficulty.getValue())) {
					return round;
				}
			}
		}

		return null;
	}

}
