package com.cyvanix.fd1gdx;

import static org.robolectric.Shadows.shadowOf;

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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
    private ActivityController<MainActivity> controller;
    private AndroidGraphics graphics;

    public MainActivity start() throws Exception {
        server = new GameServer();
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        return controller.get();
    }

    public void stop() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        endProcess();
    }

    /**
     * Ends the simulated process: the next test's application makes its own request queue, as a new
     * process would, instead of keeping the one made for this test's application.
     */
    public static void endProcess() throws Exception {
        field(com.alvovia.common.request.RequestRunner.class, "instance").set(null, null);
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
    public boolean framesUntil(java.util.function.BooleanSupplier condition, int limit) throws InterruptedException {
        for (int i = 0; i < limit && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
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

    /** Touches the middle of the visible control of that name on the top screen; false when there is none. */
    public boolean tap(String name) throws Exception {
        BaseDialog top = top();
        DisplayObject target = top == null ? null : find(panel(top), name);
        if (target == null) {
            return false;
        }
        Actor actor = target.getActor();
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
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

    /** The screen on top with its visible controls (touchable named clips) and texts. */
    public String describe() throws Exception {
        BaseDialog top = top();
        StringBuilder out = new StringBuilder("screen: ").append(topName()).append('\n');
        if (top != null && panel(top) != null) {
            List<String> controls = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            collect(panel(top), controls, texts);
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

    private static DisplayObject find(MovieClip clip, String name) {
        for (DisplayObject child : clip.getChildren()) {
            if (!shown(child.getActor())) {
                continue;
            }
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof MovieClip) {
                DisplayObject found = find((MovieClip) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(MovieClip clip, List<String> controls, List<String> texts) {
        for (DisplayObject child : clip.getChildren()) {
            if (!shown(child.getActor())) {
                continue;
            }
            if (child instanceof TextNode) {
                String text = ((TextNode) child).getText();
                if (text != null && !text.trim().isEmpty()) {
                    texts.add(text.replace('\n', ' '));
                }
            } else if (child instanceof MovieClip) {
                if (child.getName() != null && child.getActor().getTouchable() == Touchable.enabled
                        && !child.getActor().getListeners().isEmpty()) {
                    controls.add(child.getName());
                }
                collect((MovieClip) child, controls, texts);
            }
        }
    }

    private static boolean shown(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible()) {
                return false;
            }
        }
        return true;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
