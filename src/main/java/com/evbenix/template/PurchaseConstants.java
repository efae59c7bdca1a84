package com.evbenix.template;

public interface PurchaseConstants {
    /**
     * BaseApplication.getPurchaseType falls back to COINS_FOR_APPS_LIST when in-app purchases are
     * unavailable.
     */
    enum PurchaseType {
        COINS_FOR_APPS_LIST,

        INAPP_PURCHASE,

        NONE//нет покупок нигде
    }
}
