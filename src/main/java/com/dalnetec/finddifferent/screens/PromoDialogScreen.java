/*
 * Modal dialog that offers a reward through yes and no buttons, with a title, description, icon
 * and an optional count badge. The constructor centres the panel and prepares a one-texel white
 * region, and render paints that region in the overlay color across the whole screen before
 * drawing the dialog. Callers supply the handler with setAdsHandler and the text with
 * setPromoContent; setAdsHandler must come before either button is used, since both reach the
 * handler. Yes closes the dialog and applies the reward, and no closes it and cancels through the
 * handler.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alvovia.advar.AdsHandler;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.screens.BaseDialog;
import com.alvovia.util.DrawUtils;
import com.alvovia.util.ScreenSize;

public class PromoDialogScreen extends BaseDialog {

    MovieClip yesButton, noButton;
    AdsHandler adsHandler;

    private TextNode itemNameLabel;
    private TextNode itemDescLabel;
    private Image itemIcon;
    private Drawable initialDrawable;

    private TextNode countLabel;
    private Texture whiteTexture;
    private TextureRegion whiteRegion;
    private MovieClip circleIcon;
    private boolean canHide = false;

    public PromoDialogScreen(FindDifferentGame owner, final boolean swapButtons) {
        super("id_promo_dialog_screen", owner, true, true, false);

        panel = LibraryManager.createMovieClip("promo_dialog", getExtraWidth(), getExtraHeight());

        circleIcon = panel.findClip("circle");
        // The badge is optional in the layout. When it is missing, countLabel stays null and
        // setPromoContent skips both.
        if (circleIcon != null)
            countLabel = circleIcon.findText("count_txt");

        yesButton = panel.findClip("promo_yes_bttn");
        yesButton.enableInput();
        yesButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // play sound
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                PromoDialogScreen.this.owner.getStage().closeScreen(PromoDialogScreen.this);
                // The dialog is closed first, and only then is the reward applied.
                getAdsHandler().applyReward();
            }
        });

        noButton = panel.findClip("promo_no_bttn");
        noButton.enableInput();
        noButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                PromoDialogScreen.this.cancel();
            }
        });


        // Only the x positions are swapped; each button keeps its own y.
        if (swapButtons) {
            int buffer = yesButton.getX();
            yesButton.setPosition(noButton.getX(), yesButton.getY());
            noButton.setPosition(buffer, noButton.getY());
        }

        itemNameLabel = panel.findText("promo_dialog_item_name_txt");
        itemDescLabel = panel.findText("promo_dialog_item_desc_txt");
        // Takes the Image actor from the icon clip's first child. initialDrawable keeps its
        // starting image so resetIcon can restore it whenever new content is set.
        itemIcon = (Image) panel.findClip("promo_dialog_item_icon").findClip("icon").getChildAt(0).getActor();
        initialDrawable = itemIcon.getDrawable();

        owner.getLocale().localizeMovie(panel);
        stage.addActor(panel.getActor());

        // Centres the panel on screen: on an 800×480 screen, a 600×300 panel is placed at (100,
        // 90).
        panel.getActor().setPosition((ScreenSize.width-panel.getActor().getWidth())/2f, (ScreenSize.height-panel.getActor().getHeight())/2f);

        whiteTexture = new Texture("data/white_square_10x10.png");
        // A single texel at (1, 1) of the white square, which render stretches over the screen.
        whiteRegion = new TextureRegion(whiteTexture, 1, 1, 1, 1);
    }

    public void setAdsHandler(AdsHandler adsHandler) {
        this.adsHandler = adsHandler;
    }

    public AdsHandler getAdsHandler() {
        return adsHandler;
    }

    /**
     * Replaces a button label only where that button has one and restores the original icon. A
     * power of 0 hides the count badge; any other value, including a negative one, shows the badge
     * with that number.
     */
    public void setPromoContent(String title, String desc, int power, String yesLabel, String noLabel) {
        TextNode lbl = yesButton.findText("bttn_lbl_txt");
        if (lbl != null){
            lbl.setText(yesLabel);
        }

        lbl = noButton.findText("bttn_lbl_txt");
        if (lbl != null){
            lbl.setText(noLabel);
        }

        resetIcon();
        itemNameLabel.setText(title);
        itemDescLabel.setText(desc);
        if (power == 0) {
            if (circleIcon != null) {
                circleIcon.setVisible(false);
            }
        } else {
            if (circleIcon != null) {
                circleIcon.setVisible(true);
            }
            if (countLabel != null) {
                countLabel.setText("" + power);
            }
        }
    }

    private void resetIcon() {
        try {
            itemIcon.setDrawable(initialDrawable);
        } catch (Exception e) {
            LogDispatcher.getInstance().logWarning("cannot resetIconToInitial e:" + e);
        }
    }

    public Image getItemIcon() {
        return itemIcon;
    }

    @Override
    public void render() {
        batch.begin();
        // Overlay reaches past every screen edge. With a screen width of 800 and getExtraWidth of 100,
        // x runs from -50 to 950.
        DrawUtils.drawRegion(batch, whiteRegion, -getExtraWidth()/2.0f,  -getExtraHeight()/2.0f, ScreenSize.width+getExtraWidth()*2.0f, ScreenSize.height+getExtraHeight()*2.0f, GameConfig.overlayColor, GameConfig.overlayColor, true);
        batch.end();

        // The dialog draws after the overlay, so it sits on top of it.
        super.render();
    }

    @Override
    public void cancel() {
        // play sound
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        owner.getStage().closeScreen(this);
        adsHandler.cancel();
    }

    /**
     * Calls to hide are ignored until setCanHide(true), so the dialog stays up when something else
     * tries to hide it.
     */
    @Override
    public void hide() {
        if (canHide) {
            super.hide();
        }
    }

    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the white texture loaded in the constructor.
        whiteTexture.dispose();
    }
}
