package com.alvovia.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvovia.fonts.FontCache;
import com.alvovia.fonts.FontProvider;
import com.alvovia.fonts.FontRegistry;
import com.alvovia.fonts.Pair;
import com.alvovia.resolver.ResolverContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

/**
 * Loads the project's own libraries and atlases (800 set) through DefinitionLoader and
 * LibraryManager on the plain JVM (GdxTestStubs), builds screens into clips, finds their
 * children, changes frames and clicks a button.
 */
public class MovieClipLibraryTest {

    @BeforeClass
    public static void setUpGdx() throws Exception {
        GdxTestStubs.install();

        final FontRegistry fonts = new FontRegistry(null);
        for (String id : Arrays.asList("black_40", "black_90", "yellow_num_90", "yellow_num_52", "yellow_num_40", "yellow_40")) {
            fonts.register(id, new BitmapFont(Gdx.files.internal("data/fonts/" + id + ".fnt"), false), 0, 0);
        }
        FontCache.init(new FontProvider() {
            @Override
            public FontRegistry.FontData getDefaultFontData() {
                return FontCache.getInstance().getFont("arial_black_60");
            }

            @Override
            public FontRegistry.FontData getFontData(String id) {
                return fonts.getFont(id);
            }
        }, "WVGA");
        DefinitionRegistry.getInstance().setFontRegistry(fonts);

        TextureAtlas screens = new TextureAtlas(Gdx.files.internal("data/textures/fdgdxScreens800.atlas"));
        TextureAtlas components = new TextureAtlas(Gdx.files.internal("data/textures/fdgdxComponents800.atlas"));
        boolean loaded = new DefinitionLoader().importAll(Arrays.asList(
                new Pair<String, TextureAtlas>("fdgdxScreens800", screens),
                new Pair<String, TextureAtlas>("fdgdxComponents800", components)), new ResolverContext());
        assertTrue("libraries import and resolve", loaded);
    }

    @Test
    public void buildsScreenWithNamedChildren() {
        MovieClip menu = LibraryManager.createMovieClip("menu_screen", 100, 40);
        assertNotNull(menu);
        assertEquals(900, menu.getWidth());
        assertEquals(520, menu.getHeight());
        // The panel stands half the extra size off the origin.
        assertEquals(-50f, menu.getActor().getX(), 0.001f);
        assertEquals(-20f, menu.getActor().getY(), 0.001f);

        assertNotNull(menu.findClip("power_container"));
        assertNotNull(menu.findText("mm_power_txt"));
        assertNotNull(menu.findText("mm_message_txt"));
        assertNotNull(menu.findClip("play_bttn"));
        assertNull(menu.findClip("no_such_child"));
        assertNull("a text is not a clip", menu.findClip("mm_message_txt"));

        // gift_bttn is aligned left (alignx -1) at x 10: it keeps its place; settings_bttn is
        // aligned right and moves by the whole extra width.
        MovieClip gift = menu.findClip("gift_bttn");
        assertEquals(10, gift.getX());
        assertEquals(10f, gift.getActor().getX(), 0.001f);
        MovieClip settings = menu.findClip("settings_bttn");
        assertEquals(660f + 100f, settings.getActor().getX(), 0.001f);
        // y is measured down from the parent's top, and a child centred vertically (no aligny)
        // moves down by half the extra height: y 10 with height h sits at 520 - (10 + 20) - h.
        assertEquals(520f - 30f - gift.getHeight(), gift.getActor().getY(), 0.001f);
    }

    @Test
    public void frameChangeCreatesAndKillsChildren() {
        MovieClip status = LibraryManager.createMovieClip("status_clip");
        assertNotNull(status);
        assertEquals(0, status.getCurrentFrame());
        assertNotNull(status.findObject("on"));
        assertNull(status.findObject("off"));

        status.gotoAndStop(1);
        assertEquals(1, status.getCurrentFrame());
        assertNull(status.findObject("on"));
        assertNotNull(status.findObject("off"));
        assertEquals(1, status.getChildren().size());

        MovieClip tutorial = LibraryManager.createMovieClip("turorial_overlay", 1);
        assertNotNull(tutorial.findText("diff_picture_txt"));
        assertNull(tutorial.findText("goal_txt"));
        assertNotNull(tutorial.findText("continue_txt"));
    }

    @Test
    public void clickOnChildFiresItsListener() {
        Stage stage = new Stage(new ExtendViewport(800, 480), GdxTestStubs.stub(Batch.class));
        MovieClip menu = LibraryManager.createMovieClip("menu_screen", 0, 0);
        stage.addActor(menu.getActor());

        MovieClip settings = menu.findClip("settings_bttn");
        settings.enableInput();
        final int[] clicks = {0};
        final Actor[] source = {null};
        settings.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clicks[0]++;
                source[0] = actor;
            }
        });

        // The button's centre in screen coordinates (y down), which match the stage's here.
        int x = 660 + settings.getWidth() / 2;
        int y = 100 + settings.getHeight() / 2;
        assertTrue(stage.touchDown(x, y, 0, 0));
        stage.touchUp(x, y, 0, 0);
        assertEquals(1, clicks[0]);
        assertTrue(source[0] == settings.getActor() || source[0].isDescendantOf(settings.getActor()));

        // Once disabled, a click reaches no listener.
        settings.disableInput();
        stage.touchDown(x, y, 0, 0);
        stage.touchUp(x, y, 0, 0);
        assertEquals(1, clicks[0]);
        assertFalse(settings.getActor().isTouchable());
    }
}
