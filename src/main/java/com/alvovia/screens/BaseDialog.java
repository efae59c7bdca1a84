package com.alvovia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector3;
import com.alvovia.core.BaseGame;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.util.Layout;
import com.alvovia.util.ScreenSize;

/**
 * Base class for the screens.
 *
 *
 */
public abstract class BaseDialog<T extends BaseGame>
        implements com.badlogic.gdx.input.GestureDetector.GestureListener, com.badlogic.gdx.InputProcessor, DialogMarker {

    /**
     * Screen identifier, may be null.
     *
     */
    protected String id;
    /**
     * Game.
     *
     */
    protected T owner;
    /**
     * Flag of dialog visibility.
     *
     */
    protected boolean visible;
    /**
     * If modal, unhandled input is consumed.
     *
     */
    protected boolean modal;
    /**
     * Closed flag; a hidden closed screen lets input through.
     *
     */
    protected boolean closed = false;
    /**
     * Input lock flag.
     *
     */
    protected boolean inputLocked = false;
    /**
     * Dialog alpha.
     *
     */
    protected float alpha;
    /**
     * Dialog horizontal offset in pixels.
     *
     */
    protected float offsetX;
    /**
     * Extra viewport width beyond the minimum world width.
     *
     */
    protected float width;
    /**
     * Extra viewport height beyond the minimum world height.
     *
     */
    protected float height;
    /**
     * Rendered frame count.
     *
     */
    protected long updateCount;
    /**
     * Set once dispose has run.
     */
    protected boolean disposed = false;
    /**
     * Scene to all elements added.
     *
     */
    protected com.badlogic.gdx.scenes.scene2d.Stage stage;
    /**
     * Main dialog camera.
     *
     */
    protected com.badlogic.gdx.graphics.OrthographicCamera camera;
    /**
     * Main dialog batch.
     *
     */
    protected com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    /**
     * Transform matrix.
     *
     */
    protected Vector3 transform;
    /** Main panel, can be null. */
    protected MovieClip panel;

    protected MovieClip messageLabel;

    int		frames				= 0;

    /**
     * Подобие конструктора
     */
    private BaseDialog(String id, T owner, boolean enableStage, boolean modal, boolean customCamera, float stageWidth,
            float stageHeight, float containerWidth, float containerHeight) {
        this.id = id;
        this.owner = owner;
        this.visible = true;
        this.modal = modal;
        this.alpha = 1;
        this.offsetX = 0;
        this.width = 0;
        this.updateCount = 0;
        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        transform = new Vector3();
        if (enableStage) {
            stage = new com.badlogic.gdx.scenes.scene2d.Stage(new com.badlogic.gdx.utils.viewport.ExtendViewport(stageWidth, stageHeight,
                    new com.badlogic.gdx.graphics.OrthographicCamera(stageWidth, stageHeight)));
            // Per the field docs, this is the room beyond the minimum world size; DialogBase sizes
            // its window and backdrop from it.
            if (stage.getViewport() instanceof com.badlogic.gdx.utils.viewport.ExtendViewport) {
                this.width =
                        stage.getViewport().getWorldWidth() - ((com.badlogic.gdx.utils.viewport.ExtendViewport) stage.getViewport()).getMinWorldWidth();
                this.height =
                        stage.getViewport().getWorldHeight() - ((com.badlogic.gdx.utils.viewport.ExtendViewport) stage.getViewport()).getMinWorldHeight();
            }
            if (customCamera) {
                Layout.fit(stage, stageWidth, stageHeight);
            }
        }
        this.camera = stage != null ? (com.badlogic.gdx.graphics.OrthographicCamera) stage.getCamera()
                : new com.badlogic.gdx.graphics.OrthographicCamera(stageWidth, stageHeight);
        // A custom camera is fitted by Layout. Otherwise it is centred on the stage, e.g. 400, 240
        // for an 800 by 480 stage.
        if (customCamera) {
            Layout.fit(camera, stageWidth, stageHeight);
        } else {
            camera.position.x = stageWidth / 2;
            camera.position.y = stageHeight / 2;
        }
        // camera.combined is copied into the batch only after camera.update() has run on the new position;
        // applyOffset keeps the same order.
        camera.update();
        batch.getProjectionMatrix().set(camera.combined);
    }

    public BaseDialog(T owner, boolean enableStage, boolean modal, boolean customCamera) {
        this(null, owner, enableStage, modal, customCamera, ScreenSize.width, ScreenSize.height, ScreenSize.width / 2, ScreenSize.height / 2);
    }

    public BaseDialog(String id, T owner, boolean enableStage, boolean modal, boolean customCamera) {
        this(id, owner, enableStage, modal, customCamera, ScreenSize.width, ScreenSize.height, ScreenSize.width / 2, ScreenSize.height / 2);
    }


    /**
     * Needs panel to be set. The label is built from messageText on the first call only; later
     * calls reuse it and ignore the new argument.
     */
    public void showMessage(String messageText) {
        if (messageLabel == null) {
            messageLabel = LibraryManager.createMovieClip(messageText, 0);
            ((com.badlogic.gdx.scenes.scene2d.Group) panel.getActor()).addActor(messageLabel.getActor());
            messageLabel.getActor().setPosition((ScreenSize.width - messageLabel.getActor().getWidth()) / 2, -(height) / 2);
        }
        owner.loadScene(messageLabel);
    }

    public String getId() {
        return id;
    }

    public float getExtraWidth() {
        return width;
    }

    public float getExtraHeight() {
        return height;
    }

    public T getOwner() {
        return owner;
    }

    public DialogManager getManager() {
        return owner.getStage();
    }

    public boolean isModal() {
        return modal;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    /**
     * Text is fps, a slash, then Gdx.graphics.getFramesPerSecond(), drawn 20 pixels from the left and 6 below the top.
     */
    public void drawFps(BitmapFont font, int fps) {
        this.batch.begin();
        float x = 20, y = ScreenSize.height - 6;
        font.draw(batch, fps + "/" + Gdx.graphics.getFramesPerSecond(), x, y);
        this.batch.end();
    }

    /**
     * Replaces only the alpha channel and keeps RGB, for the stage's root colour and the batch
     * colour. setAlpha only stores the value; it takes effect on the next refreshTransform.
     */
    protected void applyAlpha() {
        if (stage != null) {
            Color color = stage.getRoot().getColor();
            color.set(color.r, color.g, color.b, alpha);
            stage.getRoot().setColor(color);
        }
        Color color = batch.getColor();
        color.set(color.r, color.g, color.b, alpha);
        batch.setColor(color);
    }

    /**
     * Centre X becomes half the screen width plus offsetX, e.g. offset 50 on an 800-wide screen
     * gives 450. The batch matrix is then reloaded from the camera.
     */
    protected void applyOffset() {
        if (stage != null) {
            stage.getCamera().position.x = ScreenSize.width / 2 + offsetX;
            stage.getCamera().update();
        }
        camera.position.x = ScreenSize.width / 2 + offsetX;
        camera.update();
        batch.getProjectionMatrix().set(camera.combined);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * refreshTransform applies non-zero offsets on every call but skips zero, so a return to 0 is
     * applied here once to re-centre the cameras.
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        if (offsetX == 0) {
            applyOffset();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void updateInputLock(boolean release) {
        inputLocked = !release;
    }

    public void act(float delta) {
        if (stage != null) {
            stage.act(delta);
        }
    }

    /**
     * Alpha is reapplied on every call; the offset only when non-zero.
     */
    public void refreshTransform() {
        applyAlpha();
        if (offsetX != 0) {
            applyOffset();
        }
    }

    /**
     * updateCount counts render calls, with or without a stage.
     */
    public void render() {
        if (stage != null) {
            stage.draw();
        }
        updateCount++;
    }

    public void dispose() {
        disposed = true;
        batch.dispose();
        if (stage != null) {
            stage.dispose();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void release() {
        dispose();
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Called by the DialogManager when an overlay opens above this dialog (false) and when the
     * dialog is on top again (true).
     */
    public void onFocusChanged(boolean focused) {
    }

    /**
     * Called by the DialogManager when the dialog is shown, before its enter transition.
     */
    public void onEnter() {
    }

    /**
     * Called by the DialogManager once the enter transition has finished.
     */
    public void onEnterFinished() {
    }

    /**
     * Called by the DialogManager when the dialog is closed, before it is disposed.
     */
    public void onHide() {
    }

    /**
     * Closes the dialog through its manager, as a screen shown over it does with overlays.
     */
    public void hide() {
        getManager().closeScreen(this);
    }

    /**
     * Run by the back and escape key handlers. It is empty here; subclasses override it to close.
     */
    public void cancel() {
    }

    /**
     * Null while visible, so the input is handled normally; otherwise the fixed result for the input.
     */
    private Boolean isInputBlocked() {
        // Visible: null, so handlers run. Hidden and not closed: the modal flag, so a hidden modal
        // dialog still swallows input. Hidden and closed: false, so input passes on.
        if (!isVisible()) {
            return !isClosed() ? isModal() : false;
        }
        return null;
    }

    /**
     * Key down. Back or escape while the owner is not ready and not paused locks the pause and,
     * unless an ad shows or the type is Applet, cancels; that key is always consumed. Other keys
     * go to the stage, then onKeyDown, and are consumed if either takes them or the dialog is
     * modal.
     */
    @Override
    public boolean keyDown(int keycode) {
        Boolean result = isInputBlocked();
        if (result == null) {
            // back or escape key
            if (!owner.isReady() && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && !owner.isPaused()) {
                owner.lockPause();
                if (!owner.isAdShowing()) {
                    if (Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Applet) {
                        cancel();
                    }
                }
            } else if ((stage == null || !stage.keyDown(keycode)) && !onKeyDown(keycode) && !isModal()) {
                return false;
            }
            return true;
        } else {
            return result;
        }
    }

    /**
     * Key up. Back or escape always resets the owner's pause count. When the owner is ready it
     * also cancels under the same ad and Applet checks and is consumed. So cancel fires on
     * key down before ready and on key up after.
     */
    @Override
    public boolean keyUp(int keycode) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                owner.resetPauseCount();
            }
            if (owner.isReady() && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
                if (!owner.isAdShowing()) {
                    if (Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Applet) {
                        cancel();
                    }
                }
            } else if ((stage == null || !stage.keyUp(keycode)) && !onKeyUp(keycode) && !isModal()) {
                return false;
            }
            return true;
        } else {
            return result;
        }
    }

    @Override
    public boolean keyTyped(char character) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if ((stage == null || !stage.keyTyped(character)) && !onKeyTyped(character) && !isModal()) {
                return false;
            }
            return true;
        } else {
            return result;
        }
    }

    /**
     * Only pointer 0 reaches the stage and onTouchDown; other pointers are consumed without
     * dispatch, even when not modal.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if (pointer == 0) {
                if ((stage == null || !stage.touchDown(screenX, screenY, pointer, button))
                        && !onTouchDown(screenX, screenY, pointer, button)) {
                    if (!isModal()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return result;
        }
    }

    /**
     * As for touch down, only pointer 0 is dispatched; other pointers return true.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if (pointer == 0) {
                if ((stage == null || !stage.touchUp(screenX, screenY, pointer, button))
                        && !onTouchUp(screenX, screenY, pointer, button)) {
                    if (!isModal()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return result;
        }
    }

    /**
     * As for touch down, only pointer 0 is dispatched; other pointers return true.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if (pointer == 0) {
                if ((stage == null || !stage.touchDragged(screenX, screenY, pointer))
                        && !onTouchDragged(screenX, screenY, pointer)) {
                    if (!isModal()) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return result;
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if ((stage == null || !stage.mouseMoved(screenX, screenY)) && !onMouseMoved(screenX, screenY) && !isModal()) {
                return false;
            }
            return true;
        } else {
            return result;
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        Boolean result = isInputBlocked();
        if (result == null) {
            if ((stage == null || !stage.scrolled(amountX, amountY)) && !onScrolled((int) amountY) && !isModal()) {
                return false;
            }
            return true;
        } else {
            return result;
        }
    }

    /**
     * Gesture methods tap, fling, panStop and pinch always return false. Only touchDown, zoom,
     * pan and longPress reach hooks, gated by isInputBlocked.
     */
    @Override
    public boolean tap(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        Boolean result = isInputBlocked();
        return result != null ? result : onTouchAt(x, y, pointer, button);
    }

    @Override
    public boolean zoom(float x, float y) {
        Boolean result = isInputBlocked();
        return result != null ? result : onTap(x, y);
    }

    @Override
    public boolean fling(float x, float y, int count) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        Boolean result = isInputBlocked();
        return result != null ? result : onPan(x, y, deltaX, deltaY);
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        Boolean result = isInputBlocked();
        return result != null ? result : onLongPress(x, y);
    }

    @Override
    public boolean pinch(com.badlogic.gdx.math.Vector2 initialPointer1, com.badlogic.gdx.math.Vector2 initialPointer2,
            com.badlogic.gdx.math.Vector2 pointer1, com.badlogic.gdx.math.Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Hooks for subclasses; return true to consume the event. All default to false, so a non-modal
     * dialog lets the event pass.
     */
    public boolean onKeyDown(int keycode) {
        return false;
    }

    public boolean onKeyUp(int keycode) {
        return false;
    }

    public boolean onKeyTyped(int character) {
        return false;
    }

    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean onTouchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean onMouseMoved(int screenX, int screenY) {
        return false;
    }

    public boolean onScrolled(int amount) {
        return false;
    }

    public boolean onTap(float x, float y) {
        return false;
    }

    public boolean onLongPress(float x, float y) {
        return false;
    }

    public boolean onPan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    public boolean onTouchAt(float x, float y, int pointer, int button) {
        return false;
    }
}
