/*
 * Builds and drives the dialog shown after a level pack is completed: it shows the stars earned,
 * the progress text and the coin count, and offers back, share, rate, settings, ads-off,
 * power-purchase and play buttons. The constructor wires every button through setupButtons before
 * the helpers that read the clips and colour it fills in. onEnterFinished then slides the grass,
 * back button, label and stars into view. Leaving by the back button or the play-to-list path goes
 * to LevelsScreen and may start an interstitial ad. That choice uses a timer owned by the game,
 * which act advances every frame.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.ads.InterstitialCaller;
import com.dalnetec.finddifferent.levelpack.storage.Level;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.AssetFiles;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.Round;
import com.evbenix.template.PurchaseConstants;

import java.util.List;

/**
 * A full-screen dialog built on the "end_pack_screen" movie clip; it keeps the GameScreen that
 * opened it and the pack id whose result it shows.
 */
public class EndPackScreen extends BaseDialog<FindDifferentGame> {

	private TextNode powerLabel;
	private final GameScreen parentScreen;
	private Round<Level, LevelSD> round;
	private String packId;
	/**
	 * The difficulty passed to LevelsScreen or GameScreen when this dialog hands off.
	 */
	GameConfig.Difficulty difficulty;
	/**
	 * Created once in the constructor; ticked in act and disposed in dispose and
	 * showInterstitialIfReady.
	 */
	private InterstitialCaller interstitialCaller;
	private ShapeRenderer renderer;
	MainMenuScreen.SlideInPanel grass;
	MainMenuScreen.SideSlider backButton;
	MainMenuScreen.BottomSlider completeLabel;
	MainMenuScreen.BottomSlider stars;

	public EndPackScreen(FindDifferentGame owner, GameScreen parentScreen, Round<Level, LevelSD> round, String packId,
			GameConfig.Difficulty difficulty) {
		super("id_end_pack_screen", owner, true, true, false);

		this.parentScreen = parentScreen;
		this.round = round;
		this.packId = packId;
		this.difficulty = difficulty;
		this.interstitialCaller = new InterstitialCaller(owner, 0f, 0f);

		panel = LibraryManager.createMovieClip("end_pack_screen", getExtraWidth(), getExtraHeight());
		showMessage("promo_banner");
		// setupButtons must run before updatePowerText, setupPowerButton and setupAdsButton,
		// because it assigns powerLabel, powerButton, adsButton and buttonColor, which those
		// methods dereference.
		setupButtons();
		owner.onFocus();
		updatePowerText();
		refreshStats();
		setupPowerButton();
		setupAdsButton();

		// Owned by this dialog and released in dispose; render uses it to paint the background
		// behind the stage.
		renderer = new ShapeRenderer();

		stage.addActor(panel.getActor());
		owner.getLocale().localizeMovie(panel);

		grass = new MainMenuScreen.SlideInPanel(panel.findClip("grass"));
		backButton = new MainMenuScreen.SideSlider(panel.findClip("back_bttn"), panel.findClip("power_container"), getExtraWidth());
		completeLabel = new MainMenuScreen.BottomSlider(panel.findClip("complete_label"), getExtraHeight());
		stars = new MainMenuScreen.BottomSlider(panel.findClip("stars"), getExtraHeight());

		// Everything starts off screen or hidden so that onEnterFinished can slide it into place.
		grass.hide();
		backButton.hide();
		completeLabel.moveAboveScreen();
		stars.moveAboveScreen();
	}

	@Override
	public void onEnter() {
		// Coins, stars and localized text are refreshed on every entry, not only at construction.
		super.onEnter();
		owner.onFocus();
		updatePowerText();
		refreshStats();
		showMessage("promo_banner");
		owner.reloadAssets();

		owner.getLocale().localizeMovie(panel);
	}

	@Override
	public void onEnterFinished() {
		super.onEnterFinished();
		// The Action returns true, so it finishes after one call and reloads assets once.
		grass.show(new Action() {
			@Override
			public boolean act(float delta) {
				owner.reloadAssets();
				return true;
			}
		}, com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);

		backButton.slideInWithInterpolation(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
		// The stars slide down only after the completion label has finished sliding down.
		completeLabel.slideDown(new Action() {
			@Override
			public boolean act(float delta) {
				stars.slideDownDefault();
				return true;
			}
		}, com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			owner.onFocus();
			updatePowerText();
			owner.reloadAssets();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The renderer and the interstitial caller were created by this dialog, so it releases
		// them here after the base cleanup.
		renderer.dispose();
		interstitialCaller.dispose();
	}

	private void updatePowerText() {
		// Concatenating with "" turns the int coin count into the label text.
		powerLabel.setText("" + getOwner().getHost().getCoins());
	}

	public String localize(String key) {
		return getOwner().getLocale().getString(key);
	}

	private void refreshStats() {
		// Stars and progress are read for the host's current difficulty, not for the difficulty
		// field.
		int packRating = getOwner().getHost().getStarsForPackId(packId, getOwner().getHost().getDifficulty());
		int[] progressCount = getOwner().getHost().loadLevelPackSD(packId, getOwner().getHost().getDifficulty())
				.getProgressCount(getOwner().getHost().getProgressCalculator());

		AssetFiles.updateStarImages(panel.findClip("stars"), packRating);
		panel.findText("complete_txt").setText(localize("level_pack_complete_label"));

		TextNode descText = panel.findText("complete_desc_txt");
		// Only a rating of exactly 3 shows the all-stars text; otherwise the first two progress
		// counts fill the format, e.g. {5, 8} gives the not-all-stars text with 5 and 8.
		if (packRating == 3) {
			descText.setText(localize("pack_complete_desc_all_stars"));
		} else {
			descText.setText(getOwner().getHost().format(
					"pack_complete_desc_not_all_stars", progressCount[0], progressCount[1]));
		}
	}

	MovieClip adsButton, powerButton;
	Color buttonColor;

	public void setupButtons() {

		MovieClip back = panel.findClip("back_bttn");
		back.enableInput();
		back.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				cancel();
			}
		});

		powerLabel = panel.findClip("power_container").findText("mm_power_txt");

		MovieClip share = panel.findClip("share_bttn");
		share.enableInput();
		share.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				getOwner().onEvent(localize("tell"), localize("gs_share_play_game") + "\n"
						+ getOwner().getIdentity().getShareUrl());
			}
		});

		MovieClip rate = panel.findClip("rate_bttn");
		rate.enableInput();
		rate.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				getOwner().showRateDialogWithExit(false, false);
			}
		});

		MovieClip settings = panel.findClip("settings_bttn");
		settings.enableInput();
		settings.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				owner.getStage().showScreen(new SettingsScreen(owner),
						DialogManager.ShowMode.OVERLAY, true);
			}
		});

		adsButton = panel.findClip("ads_bttn");
		powerButton = panel.findClip("power_bttn");
		// getColor returns the actor's own Color object; the setup methods read only its r, g and
		// b, so the alpha they write does not leak into later tints.
		buttonColor = adsButton.getActor().getColor();

		MovieClip play = panel.findClip("play_bttn");

		// Decide whether the play button opens the next pack or returns to the pack list
		boolean disabled = false;
		LevelPack gotoList = null;
		int next = -1;
		try {
			// The next pack's index is the parsed index plus one, and its id is built from that
			// index plus one: a pack parsing to 0 gives next 1, nextId built from 2, and the label
			// "#2-1".
			List<LevelPack> groups = owner.getHost().getLevelPacks2();
			next = owner.getHost().parseLevelPackIndex(packId) + 1;
			String nextId = owner.getHost().createLevelPackId(owner.getHost().getPackPrefix(), next + 1);
			// Any branch that sets play to frame 3 also sets disabled. gotoList is kept only for
			// an embedded pack, or a purchased, downloaded and not-loaded pack, that is not locked
			// for the current difficulty.
			if (next < groups.size()) {
				if (owner.getHost().isPackFinished(nextId, owner.getHost().getDifficulty())) {
					play.gotoAndStop(3);
					disabled = true;
				} else {
					if (next < owner.getHost().getEmbeddedPackCount()) {
						gotoList = owner.getHost().getLevelPack(next);
						if (owner.getHost().isLockedFor(gotoList, owner.getHost()
								.getDifficulty())) {
							play.gotoAndStop(3);
							disabled = true;
						}
					} else {
						if (owner.getHost().isPurchased(nextId)
								&& owner.getHost().isLevelPackDownloaded2(nextId)
								&& !owner.getHost().isLevelPackLoaded(nextId)) {
							gotoList = owner.getHost().getLevelPack(next);
							if (owner.getHost().isLockedFor(gotoList, owner.getHost()
									.getDifficulty())) {
								play.gotoAndStop(3);
								disabled = true;
							}
						} else {
							play.gotoAndStop(3);
							disabled = true;
						}
					}
				}
			} else {
				play.gotoAndStop(3);
				disabled = true;
			}
		} catch (Exception e) {
			// On any exception the button is treated as disabled and falls back to the pack list,
			// but its frame is left unchanged.
			disabled = true;
			LogDispatcher.getInstance().logError("cannot define gotoList e:" + e, e);
		}

		// The info label is written only when the play button will open the next pack.
		if (!disabled && gotoList != null) {
			TextNode infoText = play.findText("info_txt");
			infoText.setText("#" + (next + 1) + "-1");
		}
		play.enableInput();

		// The anonymous listener can capture only final values, so the outcome is copied here.
		final boolean disabledCopy = disabled;
		final LevelPack packCopy = gotoList;
		play.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
				// A disabled button, or no target pack, sends the player to the pack list with a
				// possible interstitial. Otherwise the next pack becomes current and a new
				// GameScreen opens, without an ad.
				if (disabledCopy || packCopy == null) {
					owner.getStage().showScreen(new LevelsScreen(owner, difficulty),
							DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
					showInterstitialIfReady();
				} else {
					owner.getHost().setCurrentLevelPackId(packCopy.getId());
					owner.getStage().showScreen(new GameScreen(owner, difficulty),
							DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
				}
			}
		});
	}

	protected void setupAdsButton() {
		// Input is disabled, old listeners are cleared and the button is dimmed to 0.6 alpha
		// first, so the button starts inert and repeated calls never stack listeners.
		adsButton.disableInput();
		adsButton.getActor().getListeners().clear();
		adsButton.getActor().setColor(buttonColor.r, buttonColor.g, buttonColor.b, 0.6f);

		// The button is restored to full alpha and made clickable only when at least one ads-off
		// option exists; on click the apps variant is checked first.
		if (owner.getHost().isAdsOffAppsAvailable() || owner.getHost().isAdsOffAvailable()) {
			adsButton.getActor().setColor(buttonColor.r, buttonColor.g, buttonColor.b, 1f);
			adsButton.enableInput();
			adsButton.addChangeListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
					if (owner.getHost().isAdsOffAppsAvailable()) {
						owner.getStage().showScreen(new AdsOffAppsScreen(owner),
								DialogManager.ShowMode.OVERLAY, true);
					} else if (owner.getHost().isAdsOffAvailable()) {
						owner.getStage().showScreen(new AdsOffScreen(owner),
								DialogManager.ShowMode.OVERLAY, true);
					}
				}
			});
		}
	}

	protected void setupPowerButton() {
		// This uses the same reset-then-enable pattern as setupAdsButton; the button is live only
		// when the host's purchase type is not NONE.
		powerButton.disableInput();
		powerButton.getActor().getListeners().clear();
		powerButton.getActor().setColor(buttonColor.r, buttonColor.g, buttonColor.b, 0.6f);

		if (owner.getHost().getPurchaseType() != PurchaseConstants.PurchaseType.NONE) {
			powerButton.getActor().setColor(buttonColor.r, buttonColor.g, buttonColor.b, 1f);
			powerButton.enableInput();
			powerButton.addChangeListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
					getOwner().getHost().dispatchPurchase();
				}
			});
		}
	}

	@Override
	public void cancel() {
		GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
		// Backing out always goes to the pack list, sliding right, unlike the play button's left
		// slide.
		owner.getStage().showScreen(new LevelsScreen(owner, difficulty), DialogManager.ShowMode.REGULAR,
				DialogManager.Transition.TRANSITION_RIGHT);
		showInterstitialIfReady();
	}

	private void showInterstitialIfReady() {
		LogDispatcher.getInstance().logWarning("EP: !interstitialCaller.isStarted()? :" + (!interstitialCaller.isActive()));
		// An ad starts only when the caller is not already active and the game's timer says it is
		// time. The timer is reset before start, and the caller is disposed afterwards in either
		// case.
		if (!interstitialCaller.isActive()) {
			if (getOwner().getInterstitialTimer().isTimeToShow()) {
				LogDispatcher.getInstance().logWarning("EP: getInterstitialWaiter().isTimeToShow()");
				getOwner().getInterstitialTimer().reset();
				interstitialCaller.start();
			} else {
				LogDispatcher.getInstance().logWarning("EP: !getInterstitialWaiter().isTimeToShow(): " + getOwner().getInterstitialTimer());
			}
		}
		interstitialCaller.dispose();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The timer belongs to the game, not this dialog, so the time counted here carries over to
		// other screens that share it.
		getOwner().getInterstitialTimer().update(delta);
		interstitialCaller.update();
	}

	@Override
	public void render() {
		// The background is drawn before super.render so the stage's clips appear on top of it.
		GameScreen.drawBackground(renderer, stage, getExtraWidth());
		super.render();
	}
}
