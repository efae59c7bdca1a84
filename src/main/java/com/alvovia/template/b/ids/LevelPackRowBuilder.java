/*
 * Fills one list row clip from a flat row index. Indexes run through the filtered packs first.
 * When the filter is ALL or LESS_3_STARS, one placeholder row follows for each pack not yet
 * released, then the more-levels promo rows. fillRow works out the row type from that order and
 * switches the row's frames and texts to match, reading lock and star data from the presenter's
 * StatsCache. countAllItems gives the row count that this index range must cover.
 */
package com.alvovia.template.b.ids;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.locale.LocaleManager;
import com.alvovia.template.AssetFiles;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;

import java.util.List;

/**
 * Maps a flat row index to a pack, placeholder or promo row, using the same layout as the
 * controller's onRowClick.
 */
public class LevelPackRowBuilder {
    protected LevelPackStorage storage;
    protected LevelPackScreenController presenter;


    public LevelPackRowBuilder(LevelPackStorage storage, LevelPackScreenController presenter) {
        this.storage = storage;
        this.presenter = presenter;
    }

    /**
     * Returns 0 until the presenter's unfiltered list exists. Otherwise it adds the parts: for
     * example, 5 filtered packs, 3 unreleased packs and a promo limit of 2 give 10 rows under the
     * ALL filter, but only 5 under any other filter.
     */
    public int countAllItems() {
        if (presenter.getLevelPacks(false) != null) {
            return presenter.getLevelPacks(true).size()
                    + (presenter.isShowingAll() ? storage.countMoreLevelPacks() : 0)
                    + (presenter.hasMoreLevels() ? storage.getMoreLevelsLimit() : 0);
        }
        return 0;
    }

    /**
     * Returns the pack id for pack and placeholder rows and null for promo rows. convertView must
     * hold "info" and "data" clips, because the lookups after the type is chosen are not
     * null-checked.
     */
    public String fillRow(int j, MovieClip convertView, LocaleManager localeManager) {
        LevelPack current = null;
        int levelNumber;
        String levelPackId;
        // row type: 3 = more levels promo, 2 = not yet released, 1 = downloadable pack, 0 = embedded pack
        int type;
        int subtype = -1;
        MoreLevelsInfo moreLevelsInfo = null;
        List<LevelPack> all = presenter.getLevelPacks(false);
        List<LevelPack> filtered = presenter.getLevelPacks(true);
        // Everything past the last pack and placeholder row is a promo row. With 5 filtered packs
        // and 3 placeholders, rows 0 to 7 are the others, so any j above 7 is promo, but only
        // while getMoreLevelsLimit is positive.
        if (storage.getMoreLevelsLimit() > 0 && j > filtered.size() +
                + (presenter.isShowingAll() ? storage.countMoreLevelPacks() : 0)
                - 1) {
            type = 3;
            levelNumber = -1;
            List<MoreLevelsInfo> moreLevelsInfos = storage.getMoreLevelsInfos();
            // Turns the row index into a 0-based promo index: with the 7 above, j = 8 gives 8 - 7
            // - 1 = 0, the first MoreLevelsInfo.
            moreLevelsInfo = moreLevelsInfos.get(j
                    - (filtered.size() +
                    + (presenter.isShowingAll() ? storage.countMoreLevelPacks() : 0)
                    - 1) - 1);
            levelPackId = null;
        } else {
            if (j > filtered.size() - 1) {
                type = 2;

                int count = all.size();
                // The placeholder number counts on from the unfiltered pack count. With 5 filtered
                // packs and 12 packs in all, j = 5 gives 5 - 4 + 12 = 13, which is then used to
                // build the id.
                levelNumber = j - (filtered.size() - 1);
                levelNumber += count;
                levelPackId = storage.createLevelPackId(storage.getPackPrefix(), levelNumber);
            } else {
                current = filtered.get(j);
                // Pack indexes are 0-based, so idx 4 is shown as "5".
                levelNumber = current.getIdx() + 1;
                levelPackId = current.getId();
                // Indexes at or past the embedded count are downloadable. Their state is read from
                // the storage, with isLevelPackDownloaded2 checked first so it wins when both
                // checks report true.
                if (current.getIdx() >= storage.getEmbeddedPackCount()) {
                    if (storage.isLevelPackDownloaded2(levelPackId)) {
                        type = 1;
                        subtype = 0;
                    } else if (storage.isLevelPackDownloaded(levelPackId)) {
                        type = 1;
                        subtype = 1;
                    } else {
                        type = 1;
                        subtype = 2;
                    }
                } else {
                    type = 0;
                }
            }
        }
        // The data clip frame encodes the row kind: 4 promo, 3 unreleased placeholder, 2 download
        // status, 1 locked pack, 0 playable pack.
        MovieClip infoView = convertView.findClip("info");
        TextNode levelNumberText = infoView.findText("level_number_txt");
        MovieClip dataView = convertView.findClip("data");
        if (type == 3) {
            infoView.findImage("img_number_icon.png").setVisible(false);
            levelNumberText.setText(":)");
            dataView.gotoAndStop(4);
            dataView.findText("version_txt").setText(localeManager.getPromoText(moreLevelsInfo.getText()));
        } else if (type == 2) {
            levelNumberText.setText(levelNumber + "");
            dataView.gotoAndStop(3);
            dataView.findText("date_txt").setText(localeManager.getPromoText(storage.getUpdateDateTexts()));
        } else if (type == 1) {
            if (subtype == 0) {
                // A locked row shows the star threshold the player still has to reach instead of
                // the pack's stars and title.
                if (presenter.getStatsCache().isLocked(current)) {
                    levelNumberText.setText(levelNumber + "");
                    dataView.gotoAndStop(1);
                    dataView.findClip("star").gotoAndStop(1);
                    dataView.findText("level_lock_stars_txt").setText(current.getStarThreshold() + "");
                } else {
                    levelNumberText.setText(levelNumber + "");
                    dataView.gotoAndStop(0);
                    AssetFiles.updateStarImages(dataView.findClip("stars"), presenter.getStatsCache().getStars(levelPackId));
                    LevelPackSD sd = presenter.getLevelPackStorage().loadLevelPackSD(current.getId(), presenter.getLevelPackStorage().getDifficulty());
                    // A null saved state leaves the icon frame untouched, so a pack with no
                    // progress never gets the all-found icon.
                    if (sd != null && sd.isAllFound(presenter.getLevelPackStorage().getProgressCalculator())) {
                        dataView.findClip("icon").gotoAndStop(1);
                    }
                    dataView.findText("level_desc_txt").setText(presenter.getStatsCache().getText(levelPackId));
                }
            } else if (subtype == 1) {
                levelNumberText.setText(levelNumber + "");
                dataView.gotoAndStop(2);
                MovieClip downloadState = dataView.findClip("status");
                downloadState.gotoAndStop(1);
                // The clip may be reused for another row, so old actions are cleared first.
                // Without that, each fill would stack another endless animation on the same actor.
                downloadState.getActor().clearActions();
                // Pulses the status clip: 2 s fade out, 1 s fade in, then a 3 s pause, a 6-second
                // cycle that repeats until cleared.
                downloadState.getActor().addAction(Actions.forever(Actions.sequence(Actions.fadeOut(2.0F), Actions.fadeIn(1.0F), Actions.delay(3.0F))));
            } else if (subtype == 2) {
                levelNumberText.setText(levelNumber + "");
                dataView.gotoAndStop(2);
                MovieClip downloadState = dataView.findClip("status");
                // Among packs whose download is not found by either check, status frame 0 marks
                // one not yet purchased and frame 2 one already purchased.
                if (!storage.isPurchased(levelPackId)) {
                    downloadState.gotoAndStop(0);
                } else {
                    downloadState.gotoAndStop(2);
                }
                downloadState.getActor().clearActions();
                downloadState.getActor().addAction(Actions.fadeIn(1.0F));
            }
        } else if (type == 0) {
            if (presenter.getStatsCache().isLocked(current)) {
                levelNumberText.setText(levelNumber + "");
                dataView.gotoAndStop(1);
                dataView.findClip("star").gotoAndStop(1);
                dataView.findText("level_lock_stars_txt").setText(current.getStarThreshold() + "");
            } else {
                levelNumberText.setText(levelNumber + "");
                dataView.gotoAndStop(0);
                AssetFiles.updateStarImages(dataView.findClip("stars"), presenter.getStatsCache().getStars(levelPackId));
                LevelPackSD sd = presenter.getLevelPackStorage().loadLevelPackSD(current.getId(), presenter.getLevelPackStorage().getDifficulty());
                if (sd != null && sd.isAllFound(presenter.getLevelPackStorage().getProgressCalculator())) {
                    dataView.findClip("icon").gotoAndStop(1);
                }
                dataView.findText("level_desc_txt").setText(presenter.getStatsCache().getText(levelPackId));
            }

        }
        return levelPackId;
    }

}
