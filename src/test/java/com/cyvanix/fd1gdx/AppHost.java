package com.cyvanix.fd1gdx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alvovia.crypto.DisplayObject;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.screens.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.chartboost.sdk.Chartboost;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.vungle.publisher.VunglePub;

import gameserver.AdServerHandler;
import gameserver.GameServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.apache.commons.io.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Plays the device for the app under Robolectric: starts the game server stand-in, MainActivity through
 * the app's own manifest, creates and sizes the surface and draws frames (the renderer stand-ins of
 * stubs/ answer the GL calls), and feeds touches and keys to the game's input.
 */
public class AppHost {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0"
                    : method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
    private GameServer server;
    /** The copy of the stand-in's data that serveGameData made, removed at the stop. */
    private File servedData;
    private ActivityController<MainActivity> controller;
    private AndroidGraphics graphics;

    public MainActivity start() throws Exception {
        return start(true);
    }

    /** Starts the app; without the server stand-in when serverUp is false (its host answers nothing). */
    public MainActivity start(boolean serverUp) throws Exception {
        server = new GameServer();
        if (serverUp) {
            server.start();
        }
        return open();
    }

    /** The user ends the app and opens it again while its process lives on. */
    public MainActivity restart() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        return open();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        return controller.get();
    }

    /**
     * From the next start on, the server stand-in answers with its own data but for these game data
     * values (a JSON object).
     */
    public void serveGameData(String values) throws Exception {
        servedData = Files.createTempDirectory("gameserver").toFile();
        FileUtils.copyDirectory(new File("stubs/gameserver/data"), servedData);
        File game = new File(servedData, "game.json");
        JsonObject version = JsonParser.parseString(FileUtils.readFileToString(game, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonParser.parseString(values).getAsJsonObject().entrySet()
                .forEach(value -> version.getAsJsonObject("gameData").add(value.getKey(), value.getValue()));
        FileUtils.writeStringToFile(game, version.toString(), StandardCharsets.UTF_8);
        System.setProperty("gameserver.data", servedData.getPath());
    }

    /** Frames until the game data of the server stand-in is in use; true when it is. */
    public boolean framesUntilGameData() throws Exception {
        return framesUntil(() -> !game().getGameData().isInitial(), 600);
    }

    public void stop() throws Exception {
        if (controller != null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get().isFinishing()) {
                // the app ended itself (Gdx.app.exit): libGDX's onPause then waits for a frame to dispose it
                frameOnDestroy();
            }
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty("gameserver.data");
        FileUtils.deleteQuietly(servedData);
        endProcess();
    }

    /**
     * Ends the simulated process: the next test's application makes its own request queue, as a new
     * process would, instead of keeping the one made for this test's application.
     */
    public static void endProcess() throws Exception {
        field(com.alvovia.common.request.RequestRunner.class, "instance").set(null, null);
        // the ad SDK stand-ins forget this process's listeners and faults
        ((List<?>) field(VunglePub.class, "listeners").get(VunglePub.getInstance())).clear();
        VunglePub.unavailable = false;
        Chartboost.unavailable = false;
        AdBuddiz.unavailable = false;
        AdBuddiz.RewardedVideo.unavailable = false;
    }

    /** Draws the frame that disposes the app once libGDX asks for it (on a thread of its own: the main one waits). */
    private void frameOnDestroy() throws Exception {
        Field destroy = field(AndroidGraphics.class, "destroy");
        Thread thread = new Thread(() -> {
            try {
                while (!destroy.getBoolean(graphics)) {
                    Thread.sleep(5);
                }
                graphics.onDrawFrame(gl);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The ad server role of the server stand-in, with the ad closes it recorded. */
    public AdServerHandler adServer() throws Exception {
        return (AdServerHandler) ((Map<?, ?>) field(GameServer.class, "handlers").get(server)).get(AdServerHandler.PATH);
    }

    /** The user installs an app: the package manager has it from now on. */
    public void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(controller.get().getPackageManager()).installPackage(info);
    }

    /** The user leaves the app (e.g. for the store), does what is given meanwhile, and comes back to it. */
    public void away(Runnable meanwhile) throws InterruptedException {
        controller.pause().stop();
        meanwhile.run();
        controller.restart().resume();
        frames(2);
    }

    public ActivityController<MainActivity> getController() {
        return controller;
    }

    /** Lets n frames of about 1/60 s pass, delivering what the main thread has queued before each. */
    public void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(16);
            graphics.onDrawFrame(gl);
        }
    }

    /** Frames until the condition holds or the limit passes; true when it holds. */
    public boolean framesUntil(Condition condition, int limit) throws Exception {
        for (int i = 0; i < limit && !condition.holds(); i++) {
            frames(1);
        }
        return condition.holds();
    }

    /** A state of the app that a test waits for; reading it may throw, as the reflective lookups do. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The device's clock reaches the app's next alarm: it fires; false when none is set. */
    public boolean alarm() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            return false;
        }
        alarms.fireAlarm(next);
        frames(1);
        return true;
    }

    public void back() throws InterruptedException {
        Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
        frames(1);
    }

    /** Touches the screen at a point in pixels, y down from the top. */
    public void tapAt(int x, int y) throws InterruptedException {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
        frames(1);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
        frames(1);
    }

    /**
     * Touches the middle of the visible control of that name on the top screen ("name#2" for the second
     * of that name); false when there is none.
     */
    public boolean tap(String name) throws Exception {
        return tap(name, -1, -1);
    }

    /**
     * Touches the named clip at a point given in layout units from its top left corner (y down), or in
     * its middle when x is negative.
     */
    public boolean tap(String name, float x, float y) throws Exception {
        BaseDialog top = top();
        if (top == null) {
            return false;
        }
        String[] parts = name.split("#");
        List<DisplayObject> matches = new ArrayList<>();
        walk(stage(top).getRoot(), (object, isControl) -> {
            if (parts[0].equals(object.getName())) {
                matches.add(object);
            }
        });
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        if (index >= matches.size()) {
            return false;
        }
        Actor actor = matches.get(index).getActor();
        Vector2 point = actor.localToStageCoordinates(x < 0 ? new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)
                : new Vector2(x, actor.getHeight() - y));
        stage(top).stageToScreenCoordinates(point);
        tapAt(Math.round(point.x), Math.round(point.y));
        return true;
    }

    /** The dialog on top: a World dialog first, else the top of the screen stack. */
    public BaseDialog top() throws Exception {
        World world = game().getWorld();
        List<?> dialogs = (List<?>) field(World.class, "dialogs").get(world);
        if (!dialogs.isEmpty()) {
            return (BaseDialog) dialogs.get(dialogs.size() - 1);
        }
        List<?> entries = (List<?>) field(DialogManager.class, "entries").get(game().getStage());
        return entries.isEmpty() ? null : (BaseDialog) field(entries.get(entries.size() - 1).getClass(), "dialog")
                .get(entries.get(entries.size() - 1));
    }

    public String topName() throws Exception {
        BaseDialog top = top();
        return top == null ? "none" : top.getClass().getSimpleName();
    }

    /** The screen on top with its visible controls (touchable clips with listeners) and texts. */
    public String describe() throws Exception {
        BaseDialog top = top();
        StringBuilder out = new StringBuilder("screen: ").append(topName()).append('\n');
        if (top != null) {
            List<String> controls = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            walk(stage(top).getRoot(), (object, isControl) -> {
                if (object instanceof TextNode) {
                    String text = ((TextNode) object).getText();
                    if (text != null && !text.trim().isEmpty()) {
                        texts.add(text.replace('\n', ' '));
                    }
                } else if (isControl && object.getName() != null) {
                    controls.add(object.getName());
                }
            });
            out.append("  controls: ").append(String.join(", ", controls)).append('\n');
            out.append("  texts: ").append(String.join(" | ", texts)).append('\n');
        }
        return out.toString();
    }

    public com.dalnetec.finddifferent.FindDifferentGame game() throws Exception {
        return (com.dalnetec.finddifferent.FindDifferentGame) field(MainActivity.class, "gameScreen").get(controller.get());
    }

    public static MovieClip panel(BaseDialog dialog) throws Exception {
        return (MovieClip) field(BaseDialog.class, "panel").get(dialog);
    }

    private static Stage stage(BaseDialog dialog) throws Exception {
        return (Stage) field(BaseDialog.class, "stage").get(dialog);
    }

    private interface Visitor {
        void visit(DisplayObject object, boolean isControl);
    }

    /** Visits the visible display objects under an actor in drawing order. */
    private static void walk(Actor actor, Visitor visitor) throws Exception {
        if (!actor.isVisible()) {
            return;
        }
        DisplayObject object = owner(actor);
        if (object != null) {
            visitor.visit(object, actor.getTouchable() == Touchable.enabled && !actor.getListeners().isEmpty());
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                walk(child, visitor);
            }
        }
    }

    /** The clip or text node an engine actor belongs to, or null for other actors. */
    private static DisplayObject owner(Actor actor) throws Exception {
        for (String name : new String[]{"clip", "node"}) {
            try {
                Object value = field(actor.getClass(), name).get(actor);
                if (value instanceof DisplayObject) {
                    return (DisplayObject) value;
                }
            } catch (NoSuchFieldException e) {
                // not this kind of actor
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
