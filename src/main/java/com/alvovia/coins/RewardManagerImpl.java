package com.alvovia.coins;

import com.google.gson.Gson;
import com.alvovia.advar.core.AnalyticsSink;
import com.alvovia.advar.core.StatsServer;
import com.alvovia.core.Config;
import com.alvovia.core.Preferences;
import com.alvovia.core.PreferencesProvider;
import com.alvovia.logging.LogDispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps reward state in preferences as JSON under "reward_data_key". A waiting reward is granted
 * once Config.getKeys contains its app id.
 */
public class RewardManagerImpl implements RewardManager {

    protected static final RewardType defaultRewardType = RewardType.UNKNOWN;
    protected AnalyticsSink statListener;
    protected RewardData rewardData;
    protected RewardsAppliedListener listener;
    protected Config promoProvider;
    protected StatsServer statistics;
    protected Gson gson;
    protected Preferences prefs;

    public RewardManagerImpl(String _prefsKey, PreferencesProvider _preferencesProvider, RewardsAppliedListener _listener, Config _promoProvider, StatsServer _statistics) {

        listener = _listener;
        promoProvider = _promoProvider;
        statistics = _statistics;

        gson = new Gson();
        // With null prefs, loadData fails and leaves an empty RewardData. The manager then works
        // in memory only, and every save returns false.
        prefs = _preferencesProvider.open(_prefsKey);
        if (prefs == null) {
            LogDispatcher.getInstance().logWarning("","RewardManager prefs==null");
        }
        boolean loaded = loadData();
        if (!loaded) {
            LogDispatcher.getInstance().logWarning("","RewardManager !load()");
        }
    }

    @Override
    public void setStatListener(AnalyticsSink _listener) {
        statListener = _listener;
    }

    @Override
    public boolean isNotRewarded(String _appId) {
        return !rewardData.getRewarded().containsKey(_appId);
    }

    // 0 = waiting for reward, 1 = already rewarded, 2 = could not be stored
    @Override
    public int waitForReward(String _appId, int _reward, String _title, String _where, RewardType rewardType) {
        // An app already rewarded is never queued again.
        if (!isNotRewarded(_appId)) {
            return 1;
        }
        rewardData.waitForReward(_appId, _reward, _title, _where, rewardType);
        // A failed save is rolled back before anything is reported, and the caller gets 2.
        boolean stored  =saveData();
        if (!stored) {
            rewardData.revertWait(_appId);
            return 2;
        }
        if (statListener != null) {
            try {
                // Errors here are only logged, so the result stays 0 once the state is stored.
                statListener.logEvent(promoProvider.getVersionName(), _appId, _where);
            } catch (Exception e) {
                LogDispatcher.getInstance().logWarning("game_tmplt", "cannot statWaitPromo while waitForReward e:" + e);
            }
        }
        return 0;
    }

    @Override
    public void checkWaitingRewards() {
        Map<String, RewardData.RewardAppData> appsToReward = null;
        // Iterates a copy because moveToRewarded removes from the waiting map during the loop.
        Set<Map.Entry<String, RewardData.RewardAppData>> entrySet = new HashSet<>(rewardData.getWaiting().entrySet());
        Set<String> keys = null;
        for (Map.Entry<String, RewardData.RewardAppData> entry : entrySet) {
            if (keys == null) {
                // Fetched at most once per check, and only when something is waiting.
                keys = promoProvider.getKeys();
            }
            String appId = entry.getKey();
            if (keys.contains(appId)) {
                if (appsToReward == null) {
                    appsToReward = new HashMap<>();
                }
                RewardData.RewardAppData appData = entry.getValue();
                // The title is filled from Config before the move, so the saved and reported data
                // carry it.
                if (appData.getTitle() == null) {
                    appData.setTitle(promoProvider.getValue(appId));
                }
                appsToReward.put(appId, appData);
                // Moved in memory only; applyRewards does the save. If that save fails, the
                // listener is not called, but the entries stay moved in memory.
                rewardData.moveToRewarded(appId);
            }
        }
        applyRewards(appsToReward);
    }

    protected void applyRewards(final Map<String, RewardData.RewardAppData> _appsToReward) {
        if (_appsToReward == null || _appsToReward.isEmpty()) {
            return;
        }
        // The listener runs only after the state is stored, so a reward is never applied without
        // being persisted.
        boolean stored = saveData();
        if (!stored) {
            return;
        }
        if (listener != null) {
            listener.onRewardsApplied(_appsToReward);
        }
        if (statistics != null) {
            for (Map.Entry<String, RewardData.RewardAppData> rewardEntry : _appsToReward.entrySet()) {
                final RewardData.RewardAppData appData = rewardEntry.getValue();
                // Each entry has its own try, so one failing event does not stop the others.
                try {
                    String appId = rewardEntry.getKey();
                    statistics.sendEventWithParams("Promo Installed AdVar", new String[]{"Where", "Id"}, new String[]{appData.getWhere(), appId});
                    statistics.sendEvent("Promo Installed AdVar W", appData.getWhere(), appId);
                    // Unknown type codes are reported with the "unknown" label.
                    statistics.sendEvent("Promo Installed Type", "type", appData.getRewardTypeE(defaultRewardType).getLabel());
                } catch (Exception e) {
                    LogDispatcher.getInstance().logWarning("game_tmplt", "cannot statisticEvent while applyReward e:" + e);
                }
            }
        }
        if (statListener != null) {
            for (Map.Entry<String, RewardData.RewardAppData> rewardEntry : _appsToReward.entrySet()) {
                final RewardData.RewardAppData appData = rewardEntry.getValue();
                try {
                    String appId = rewardEntry.getKey();
                    statListener.logEvent(promoProvider.getVersionName(), appId, appData.getWhere());
                } catch (Exception e) {
                    LogDispatcher.getInstance().logWarning("game_tmplt", "cannot statPromo while applyReward e:" + e);
                }
            }
        }
    }

    /**
     * Writes the whole RewardData each time. Any exception is logged and gives false.
     */
    public boolean saveData() {
        try {
            String data = gson.toJson(rewardData);
            prefs.putString("reward_data_key", data);
            prefs.commit();
        } catch (Exception e) {
            LogDispatcher.getInstance().logWarning("","RewardManager cannot save e:" + e);
            return false;
        }
        return true;
    }

    public boolean loadData() {
        // Starts empty, so a missing key or a failed read still leaves a usable state.
        rewardData = new RewardData();
        try {
            String data = prefs.getString("reward_data_key", null);
            if (data != null) {
                rewardData = gson.fromJson(data, RewardData.class);
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logWarning("","RewardManager cannot save e:" + e);
            return false;
        }
        return true;
    }

    @Override
    public RewardData getRewardData() {
        return rewardData;
    }

    @Override
    public int getRewardedCount() {
        return rewardData.getRewarded().size();
    }
}
