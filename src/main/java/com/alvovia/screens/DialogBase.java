/*
 * Base for modal popups. The constructor builds a modal dialog with a stage and loads the window
 * clip from the named library, sized by the viewport's extra area. It fills the title and body,
 * lets the subclass wire its buttons, centres the window and adds it to the stage. Each frame
 * draws a tinted backdrop below the stage. dismiss removes the dialog from the owner's world.
 */
package com.alvovia.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alvovia.core.BaseGame;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.util.DrawUtils;
import com.alvovia.util.ScreenSize;

public abstract class DialogBase<G extends BaseGame> extends BaseDialog<G> {

    protected Color tint;
    protected TextureRegion frame;
    protected MovieClip window;

    public DialogBase(G g, String id, String lib, String title, String message, TextureRegion frame, Color tint) {
        super(id, g, true, true, false);
        this.frame = frame;
        this.tint = tint;
        window = LibraryManager.createMovieClip(lib, this.getExtraWidth(), this.getExtraHeight());
        this.setTexts(title, message);
        // Called from inside the constructor, so subclass fields assigned after super are not yet
        // set when it runs.
        this.initButtons();
        window.getActor().setPosition((ScreenSize.width - window.getActor().getWidth()) / 2,
                (ScreenSize.height - window.getActor().getHeight()) / 2);
        stage.addActor(window.getActor());
    }

    protected void setTexts(String title, String message) {
        window.findText("title_txt").setText(title);
        window.findText("body_txt").setText(message);
    }

    /**
     * Wires the listeners of the dialog buttons.
     */
    protected abstract void initButtons();

    @Override
    public void render() {
        batch.begin();
        // Stretches frame beyond the screen by the extra viewport area so the backdrop covers the
        // extended viewport; it is drawn before super.render so the window appears above it.
        DrawUtils.drawRegion(batch, frame, -this.getExtraWidth() / 2, -this.getExtraHeight() / 2, ScreenSize.width + this.getExtraWidth() * 2,
                ScreenSize.height + this.getExtraHeight() * 2, tint, tint, true);
        batch.end();
        super.render();
    }

    protected void dismiss() {
        this.owner.getWorld().remove(this);
    }


    @Override
    public boolean onTouchAt(float x, float y, int pointer, int button) {
        // Consumes every gesture touch-down while the dialog is visible.
        return true;
    }
}
