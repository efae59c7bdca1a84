package com.alvovia.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvovia.core.Languages.AppLocale;
import com.alvovia.resolver.ResolverContext;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.XmlReader;
import com.cyvanix.fd1gdx.AppHost;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine on the libraries and atlases the game itself loads (GameResources through
 * DefinitionLoader; on the host's 800 by 480 screen the game takes the 1920 set, as for any screen
 * wider than 480): screens built into clips through LibraryManager, their named children and
 * layout, frame changes, and a click on the live menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieClipLibraryTest {
    private final AppHost host = new AppHost();

    @Before
    public void startGame() throws Exception {
        // A new process: the registry is empty until the game loads its libraries.
        Field registry = DefinitionRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
        host.start();
        assertTrue("the game reaches its menu", host.framesUntil(this::onMenu, 600));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private boolean onMenu() throws Exception {
        return host.topName().equals("MainMenuScreen");
    }

    @Test
    public void buildsScreenWithNamedChildrenLaidOutByAlignment() {
        MovieClip menu = LibraryManager.createMovieClip("menu_screen", 100, 40);
        assertEquals(2020, menu.getWidth());
        assertEquals(1120, menu.getHeight());
        // The panel stands half the extra size off the origin.
        assertEquals(-50f, menu.getActor().getX(), 0.001f);
        assertEquals(-20f, menu.getActor().getY(), 0.001f);

        // Named children at any depth; a text is not a clip.
        assertNotNull(menu.findClip("power_container"));
        assertNotNull(menu.findText("mm_message_txt"));
        assertNull(menu.findClip("mm_message_txt"));

        // gift_bttn is aligned left (alignx -1): it keeps x 22 (22.5 truncated); settings_bttn is
        // aligned right and moves by the whole extra width.
        MovieClip gift = menu.findClip("gift_bttn");
        assertEquals(22f, gift.getActor().getX(), 0.001f);
        assertEquals(1605f + 100f, menu.findClip("settings_bttn").getActor().getX(), 0.001f);
        // y is measured down from the parent's top, and a child centred vertically (no aligny)
        // moves down by half the extra height: y 22 with height h sits at 1120 - (22 + 20) - h.
        assertEquals(1120f - 42f - gift.getHeight(), gift.getActor().getY(), 0.001f);

        // A fit child keeps its place and grows by the extra width, and so does its own fit child.
        MovieClip hud = menu.findClip("bottom_hud_bg");
        assertEquals(0f, hud.getActor().getX(), 0.001f);
        assertEquals(2020, hud.getWidth());
        assertEquals(2020, hud.findObject("bg").getWidth());
    }

    @Test
    public void frameChangeCreatesAndKillsChildren() {
        MovieClip tutorial = LibraryManager.createMovieClip("turorial_overlay");
        assertEquals(0, tutorial.getCurrentFrame());
        TextNode cont = tutorial.findText("continue_txt");
        assertNotNull(tutorial.findText("goal_txt"));
        assertNull(tutorial.findText("diff_picture_txt"));

        tutorial.gotoAndStop(1);
        assertEquals(1, tutorial.getCurrentFrame());
        assertNull("goal_txt dies on frame 1", tutorial.findText("goal_txt"));
        assertNotNull("diff_picture_txt is created on frame 1", tutorial.findText("diff_picture_txt"));
        assertSame("a child alive on both frames stays", cont, tutorial.findText("continue_txt"));
        assertEquals(3, tutorial.getChildren().size());
        assertEquals(3, ((com.badlogic.gdx.scenes.scene2d.Group) tutorial.getActor()).getChildren().size);
    }

    @Test
    public void clickOnChildFiresItsListener() throws Exception {
        MovieClip settings = AppHost.panel(host.top()).findClip("settings_bttn");
        // The menu's side buttons show once its slide is over and its lense has spun.
        assertTrue(host.framesUntil(() -> settings.getActor().isVisible(), 300));
        final Actor[] source = {null};
        final int[] clicks = {0};
        settings.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clicks[0]++;
                source[0] = actor;
            }
        });

        assertTrue(host.tap("settings_bttn"));
        assertEquals(1, clicks[0]);
        assertSame(settings.getActor(), source[0]);
    }

    private static String movie(String name, int length, String instances) {
        return "<Definition type=\"movie\" name=\"" + name + "\" length=\"" + length + "\" fps=\"30\">"
                + "<Size Width=\"10\" Height=\"10\"/>" + instances + "</Definition>";
    }

    private static String instance(String definition, String name, int depth) {
        return "<Instance type=\"library\" definition=\"" + definition + "\" instancename=\"" + name
                + "\" depth=\"" + depth + "\" create=\"0\" death=\"1\" regx=\"0\" regy=\"0\">"
                + "<Frame alpha=\"100\" transform=\"1 0 0 1 0 0\"/></Instance>";
    }

    @Test
    public void eachLocalizedChildShowsTheLocalesFrameWhenAnEarlierOneLacksIt() throws Exception {
        // The game's own import context, so its libraries stay registered beside these.
        Field context = DefinitionRegistry.class.getDeclaredField("context");
        context.setAccessible(true);
        DefinitionRegistry registry = DefinitionRegistry.getInstance();
        registry.registerLibraries("test", new XmlReader().parse("<Libraries>" + movie("t_one", 1, "")
                + movie("t_six", 6, "") + movie("t_row", 1, instance("t_one", "loc_one", 1)
                + instance("t_six", "loc_six", 2)) + "</Libraries>"), false, null,
                (ResolverContext) context.get(registry));
        MovieClip row = LibraryManager.createMovieClip("t_row");

        host.game().getLocale().setStoredLocale(AppLocale.RU);
        host.game().getLocale().localizeMovie(row);
        assertEquals("the fallback frame", 0, row.findClip("loc_one").getCurrentFrame());
        assertEquals("Russian", 1, row.findClip("loc_six").getCurrentFrame());
    }
}
