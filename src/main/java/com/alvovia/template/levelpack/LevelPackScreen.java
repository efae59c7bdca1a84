/*
 * Abstract dialog screen for level packs that subclasses complete. They keep their DownloadInfo
 * entries current through the add, update, remove and bulk-add methods, and they supply the game.
 * On entering and on hiding, after the base dialog handling, the screen asks the game's update
 * checker to save its current count.
 */
package com.alvovia.template.levelpack;

import com.alvovia.core.BaseGame;
import com.alvovia.screens.BaseDialog;
import com.alvovia.template.PromoApplication;

import java.util.List;

public abstract class LevelPackScreen<G extends BaseGame> extends BaseDialog<G> {
    public LevelPackScreen(String name, G game) {
        // Passes fixed flags to the BaseDialog constructor, so every subclass gets the same ones.
        super(name, game, true, true, false);
    }

    public abstract void getStarsPerRound();

    public abstract void updateDownload(DownloadInfo downloadInfo);

    public abstract void addDownload(DownloadInfo downloadInfo);

    public abstract void removeDownload(DownloadInfo downloadInfo);

    public abstract void addDownloads(List<DownloadInfo> downloadInfos);
    public abstract PromoApplication getGame();


    @Override
    public void onEnter() {
        super.onEnter();

        // The update checker may be absent, so the seen level count is saved only when one is set;
        // both overrides call super first.
        if (getGame().getUpdateChecker() != null) {
            getGame().getUpdateChecker().saveCurrentCount();
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        if (getGame().getUpdateChecker() != null) {
            getGame().getUpdateChecker().saveCurrentCount();
        }
    }
}
