package com.alvovia.common.update;

/**
 * The update checker as the core sees it: started once, told when levels have been seen and when
 * a server version is applied (which may change the check period).
 */
public interface UpdateSystem {
    public void onCreate();

    public void saveCurrentCount();

    public void beforeVersionApply();

    boolean needsRefresh();

    public void refresh();
}
