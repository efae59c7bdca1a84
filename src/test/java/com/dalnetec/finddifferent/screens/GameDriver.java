package com.dalnetec.finddifferent.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyvanix.fd1gdx.AppHost;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Plays the game for the screen tests as a user does, through AppHost: waits for screens, taps
 * controls, and finds the difference of a round from the level data of its pack
 * (src/main/assets/data/packs/ID/info.json) as a user finds it by looking at the pictures.
 */
class GameDriver {
    final AppHost host = new AppHost();

    /** Starts the app and lets the splash run until the main menu is on top. */
    void startToMainMenu() throws Exception {
        host.start();
        waitFor("MainMenuScreen");
    }

    void stop() throws Exception {
        host.stop();
    }

    FindDifferentGame game() throws Exception {
        return host.game();
    }

    FindDifferentGameConfig profile() throws Exception {
        return host.game().getHost();
    }

    /** Frames until the named screen is on top, then half a second for its entry animations. */
    void waitFor(String screen) throws Exception {
        assertTrue("expected " + screen + ", " + host.describe(), host.framesUntil(() -> host.topName().equals(screen), 600));
        host.frames(30);
    }

    /** Frames until the control of that name shows on the top screen (menus slide theirs in). */
    void waitForControl(String control) throws Exception {
        assertTrue("no visible " + control + ", " + host.describe(), host.framesUntil(() ->
                host.describe().matches("(?s).*\\n  controls: ([^\\n]*, )?" + control + "(, [^\\n]*)?\\n.*"), 600));
        host.frames(30);
    }

    /** Taps the control of that name once it shows and waits for the screen it opens. */
    void tapTo(String control, String screen) throws Exception {
        waitForControl(control);
        assertTrue("no visible " + control + ", " + host.describe(), host.tap(control));
        waitFor(screen);
    }

    /**
     * From the main menu: play, a difficulty, the first pack; the round opens, and the first-play
     * tutorial, when it shows, is tapped away.
     */
    GameScreen openRound(String difficultyButton) throws Exception {
        tapTo("play_bttn", "DifficultyScreen");
        tapTo(difficultyButton, "LevelsScreen");
        tapTo("level_item", "GameScreen");
        if (!GameResources.commonStorage.getSto().isTutorialShown()) {
            waitFor("TutorialScreen");
            host.tapAt(AppHost.WIDTH / 2, AppHost.HEIGHT / 2);
            waitFor("GameScreen");
        }
        return (GameScreen) host.top();
    }

    /** From the main menu, the second round of the first easy pack: past the first the tutorial is over. */
    GameScreen openSecondRound() throws Exception {
        GameScreen screen = openRound("bttn_play_easy");
        tapDifference(screen);
        waitForRound(screen, 1);
        return screen;
    }

    /** The spot of the open round's difference for the screen's difficulty, in picture pixels (y down). */
    int[] difference(GameScreen screen) throws Exception {
        JsonObject item = level(screen).getAsJsonArray("items").get(screen.difficulty.getValue()).getAsJsonObject();
        return new int[]{item.get("x").getAsInt(), item.get("y").getAsInt()};
    }

    /** Taps the picture in the named cell at a point in picture pixels (y down). */
    void tapPicture(GameScreen screen, String cell, float x, float y) throws Exception {
        BufferedImage picture = picture(screen);
        Actor actor = AppHost.panel(screen).findClip("field").findClip(cell).getActor();
        assertTrue("no visible " + cell + ", " + host.describe(),
                host.tap(cell, x * actor.getWidth() / picture.getWidth(), y * actor.getHeight() / picture.getHeight()));
    }

    /** The name of the cell that shows the changed picture (the game draws it at random). */
    String changedCell(GameScreen screen) {
        return screen.correctTile.uiElement.getName();
    }

    /** Another cell, one showing the unchanged picture. */
    String unchangedCell(GameScreen screen) {
        for (GameScreen.Tile[] column : screen.tiles) {
            for (GameScreen.Tile tile : column) {
                if (!tile.correct) {
                    return tile.uiElement.getName();
                }
            }
        }
        throw new AssertionError("no unchanged cell");
    }

    void tapDifference(GameScreen screen) throws Exception {
        int[] difference = difference(screen);
        tapPicture(screen, changedCell(screen), difference[0], difference[1]);
    }

    /** Taps the changed picture half a picture away from the difference (far beyond its radius). */
    void tapAwayFromDifference(GameScreen screen) throws Exception {
        int[] difference = difference(screen);
        BufferedImage picture = picture(screen);
        tapPicture(screen, changedCell(screen), (difference[0] + picture.getWidth() / 2) % picture.getWidth(),
                (difference[1] + picture.getHeight() / 2) % picture.getHeight());
    }

    /**
     * Frames until the screen opens the round of that index, or none after the last; the offer to
     * rate the game, which shows after some rounds, is declined.
     */
    void waitForRound(GameScreen screen, int index) throws Exception {
        assertTrue("round " + index + " did not open, " + host.describe(), host.framesUntil(() ->
                screen.getCurrentRound() == null || screen.getCurrentRound().getIdx() == index, 600));
        host.frames(30);
        if (host.topName().equals("ConfirmDialog") && (shows(profile().localize("rate_us"))
                || shows(profile().localize("rate_this_game")))) {
            assertTrue(host.tap("confirm_no_bttn"));
            host.frames(30);
        }
    }

    /** The visible texts of the top screen in drawing order. */
    List<String> texts() throws Exception {
        return Arrays.asList(host.describe().replaceAll("(?s).*\\n  texts: ", "").trim().split(" \\| "));
    }

    /** True when a visible text of the top screen is that text. */
    boolean shows(String text) throws Exception {
        return texts().contains(text);
    }

    private BufferedImage picture(GameScreen screen) throws Exception {
        File file = Paths.get("src/main/assets/data/packs", profile().getCurrentLevelPackId(),
                level(screen).get("bg").getAsString()).toFile();
        return ImageIO.read(file);
    }

    private JsonObject level(GameScreen screen) throws Exception {
        assertNotNull("no round open", screen.getCurrentRound());
        String packId = profile().getCurrentLevelPackId();
        String info = new String(Files.readAllBytes(Paths.get("src/main/assets/data/packs", packId, "info.json")),
                StandardCharsets.UTF_8);
        JsonObject level = JsonParser.parseString(info).getAsJsonObject().getAsJsonArray("levels")
                .get(screen.getCurrentRound().getIdx()).getAsJsonObject();
        assertEquals(level.get("author").getAsString(), screen.getCurrentRound().getLevel().getAuthor());
        return level;
    }
}
