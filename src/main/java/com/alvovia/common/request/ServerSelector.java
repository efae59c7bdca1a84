package com.alvovia.common.request;

import com.alvovia.common.storage.ServerInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Picks one server at random by weight and skips addresses marked failed until reset.
 */
public class ServerSelector<T extends ServerInfo> {
    protected Set<String> failedServers;
    protected ServerSource source;
    protected List<T> servers;
    protected T selected;
    private Random random;

    public ServerSelector(ServerSource source) {
        this.source = source;
        failedServers = new HashSet<>();
        random = new Random(System.currentTimeMillis());
        // Runs from the constructor; refreshServers being final, subclasses cannot change this
        // call.
        refreshServers();
    }

    public final void refreshServers() {
        servers = source.getServers();
        selectServer();
    }

    public int scoreOf(T serverInfo) {
        // Null or failed servers score 0 and can never be picked. Failures are keyed by address,
        // so entries sharing one fail together.
        return serverInfo == null || failedServers.contains(UrlBuilder.buildAddress(serverInfo)) ? 0 : serverInfo.getWeight();
    }

    // Weighted random choice among the servers not marked as failed.
    public boolean selectServer() {
        // Cleared first, so when no server has positive weight nothing is selected and false is
        // returned.
        this.selected = null;
        int totalWeight = 0;

        for (T server : servers) {
            totalWeight += scoreOf(server);
        }

        if(totalWeight > 0) {
            // Cumulative walk; e.g. weights 3, 0, 5 give a total of 8, values 0-2 pick the first,
            // 3-7 the third.
            int randomVal = Math.abs(random.nextInt()) % totalWeight;
            int weightSum = 0;
            for (T server : servers) {
                weightSum += scoreOf(server);
                if (randomVal < weightSum) {
                    this.selected = server;
                    break;
                }
            }
        }
        return hasSelection();
    }

    // Swaps bytes at stepped positions in several passes, the step growing by one each pass.
    public static void shuffleBytes(byte[] classBytes, int shuffleRangeSize, int startOffset) {
        // Up to 9 passes here; e.g. size 20, offset 2 gives 9 passes starting at step 12.
        int stepCount = Math.max(1,Math.min(9,(shuffleRangeSize-startOffset)/2));
        int step = shuffleRangeSize - (stepCount-1);
        for(int k=0;k < stepCount;k++){
            for(int i = 1;step*i <= classBytes.length-1;i++)
            {
                int a = step*(i-1)+startOffset;
                int b = step*i;
                byte tmp = classBytes[a];
                classBytes[a] = classBytes[b];
                classBytes[b] = tmp;
            }
            step++;
        }
    }

    /**
     * Only marks the current choice; selectServer must run to move on.
     */
    public void markSelectedFailed() {
        T selected = getSelected();
        if(selected != null) failedServers.add(UrlBuilder.buildAddress(selected));
    }

    /**
     * Clears every failure. The flag reselects from the current list without asking the source
     * again.
     */
    public void reset(boolean reselect) {
        failedServers.clear();
        if(reselect) selectServer();
    }

    public boolean hasSelection() {
        return this.selected != null;
    }

    public String getSelectedIp() {
        return !hasSelection() ? null : this.selected.getIp();
    }

    public String getSelectedPort() {
        return !hasSelection() ? null : this.selected.getPort();
    }

    public String getSelectedName() {
        return !hasSelection() ? null : this.selected.getName();
    }

    public T getSelected() {
        return selected;
    }
}
