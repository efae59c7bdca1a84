/*
 * Shows a modal yes/no dialog on top of DialogBase. The base constructor loads the window clip,
 * fills the title and body, and calls initButtons. This constructor then stores the callbacks,
 * sets the button labels and can swap the two buttons. Both buttons call dismiss before their
 * callback runs. The No button goes through cancel, and BaseDialog routes the back and escape keys
 * to cancel, so those keys act as No.
 */
package com.alvovia.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alvovia.core.BaseGame;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;

/**
 * Dialog with a yes and a no button.
 */
public class ConfirmDialog<G extends BaseGame> extends DialogBase<G> {

    /**
     * Static and shared by all confirm dialogs; the short constructor pre-increments it, so the
     * first generated id ends in 1.
     */
    private static int counter = 0;
    private Runnable onYes;
    private Runnable onNo;

    public ConfirmDialog(G g, String lib, String title, String message, Runnable onYes, Runnable onNo, String bttnYes,
            String bttnNo, TextureRegion frame, Color tint, boolean reverse) {
        // Builds a unique id, for example id_screen_confirm_dialog1 and then
        // id_screen_confirm_dialog2, and delegates to the full constructor.
        this(g, "id_screen_confirm_dialog" + ++counter, lib, title, message, onYes, onNo, bttnYes, bttnNo, frame, tint,
                reverse);
    }

    public ConfirmDialog(G g, String id, String lib, String title, String message, Runnable onYes, Runnable onNo,
            String bttnYes, String bttnNo, TextureRegion frame, Color tint, boolean reverse) {
        // initButtons runs inside this call while onYes and onNo are still null; the listeners
        // read these fields only when a button is clicked, so the assignments below still take
        // effect.
        super(g, id, lib, title, message, frame, tint);
        this.onYes = onYes;
        this.onNo = onNo;
        MovieClip confirmYes = window.findClip("confirm_yes_bttn");
        MovieClip confirmNo = window.findClip("confirm_no_bttn");
        // custom texts modification
        TextNode confirmYesLabel = confirmYes.findText("bttn_lbl_txt");
        TextNode confirmNoLabel = confirmNo.findText("bttn_lbl_txt");
        // Each label node is optional in the clip; a missing one is skipped and its text is not
        // applied.
        if (confirmYesLabel != null) {
            confirmYesLabel.setText(bttnYes);
        }
        if (confirmNoLabel != null) {
            confirmNoLabel.setText(bttnNo);
        }
        // swap the horizontal positions of the two buttons
        if (reverse) {
            // Only the X positions are exchanged; each button keeps its own Y.
            int posX = confirmYes.getX();
            confirmYes.setPosition(confirmNo.getX(), confirmYes.getY());
            confirmNo.setPosition(posX, confirmNo.getY());
        }
    }

    @Override
    protected void initButtons() {
        MovieClip confirmYes = window.findClip("confirm_yes_bttn");
        confirmYes.clearListeners();
        confirmYes.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                    com.badlogic.gdx.scenes.scene2d.Actor actor) {
                // The dialog leaves the owner's world before the callback runs.
                dismiss();
                if (onYes != null) {
                    onYes.run();
                }
            }
        });
        MovieClip confirmNo = window.findClip("confirm_no_bttn");
        confirmNo.clearListeners();
        confirmNo.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                    com.badlogic.gdx.scenes.scene2d.Actor actor) {
                cancel();
            }
        });
    }

    @Override
    public void cancel() {
        dismiss();
        if (onNo != null) {
            onNo.run();
        }
    }
}
