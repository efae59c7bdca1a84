/*
 * Shows a modal message dialog with one OK button, built on DialogBase. The button's listener is
 * installed during the base constructor and calls cancel. cancel dismisses the dialog and then
 * runs onOk. Back and escape also reach cancel, so every way of closing the dialog runs onOk.
 */
package com.alvovia.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alvovia.core.BaseGame;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;

public class InfoDialog<G extends BaseGame> extends DialogBase<G> {

    private static int counter = 0;
    private Runnable onOk;

    public InfoDialog(G g, String lib, String title, String message, Runnable onOk, String bttnText, TextureRegion frame, Color tint) {
        // Pre-increments the shared static counter, giving ids id_screen_info_dialog1,
        // id_screen_info_dialog2 and so on.
        this(g, "id_screen_info_dialog" + ++counter, lib, title, message, onOk, bttnText, frame, tint);
    }

    public InfoDialog(G g, String id, String lib, String title, String message, Runnable onOk, String bttnText, TextureRegion frame, Color tint) {
        super(g, id, lib, title, message, frame, tint);
        this.onOk = onOk;

        MovieClip infoOk = window.findClip("info_ok_bttn");
        TextNode infoOkLabel = infoOk.findText("bttn_lbl_txt");
        // A missing label node is skipped, and bttnText is then not applied.
        if (infoOkLabel != null) {
            infoOkLabel.setText(bttnText);
        }
    }

    @Override
    protected void initButtons() {
        MovieClip ok = window.findClip("info_ok_bttn");
        // Removing existing listeners first leaves this one as the button's only listener.
        ok.clearListeners();
        ok.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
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
        if (onOk != null) {
            onOk.run();
        }
    }
}
