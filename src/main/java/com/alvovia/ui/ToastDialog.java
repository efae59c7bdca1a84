package com.alvovia.ui;

import com.alvovia.core.BaseGame;
import com.alvovia.crypto.DisplayObject;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.screens.BaseDialog;
import com.alvovia.util.ScreenSize;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A short message shown through World.add, which closes it after the World's toast time. The
 * library clip's first text takes the message. A toast takes no input.
 */
public class ToastDialog extends BaseDialog<BaseGame> {

    public ToastDialog(BaseGame game, String lib, String text) {
        super(game, true, false, false);
        panel = LibraryManager.createMovieClip(lib);
        TextNode label = findFirstText(panel);
        if (label != null) {
            label.setText(text);
        }
        panel.getActor().setTouchable(Touchable.disabled);
        // Centred across the screen, a fifth of the way up.
        panel.getActor().setPosition((ScreenSize.width - panel.getActor().getWidth()) / 2, ScreenSize.height / 5);
        stage.addActor(panel.getActor());
    }

    private static TextNode findFirstText(MovieClip clip) {
        for (DisplayObject child : clip.getChildren()) {
            if (child instanceof TextNode) {
                return (TextNode) child;
            }
        }
        for (DisplayObject child : clip.getChildren()) {
            if (child instanceof MovieClip) {
                TextNode found = findFirstText((MovieClip) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
