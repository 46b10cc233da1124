package com.devsmart.quantapet.gameengine;

/**
 * Manages a popup window in the gui that
 * informs the user of important status updates.
 *
 * As a utility each method is a noop if the interface
 * is not set.
 *
 */
public abstract class AttentionManager {

    public static interface AttentionManagerInterface {
        void displayAttentionMessage(String message);
        void newWorldObject(String objectID);
        void displayDialogMessage(String message);
    }

    /**
     * Assigned directly; while null, every static call below does nothing and getSingleton returns
     * null.
     */
    public static AttentionManagerInterface sSingleton;

    public static synchronized AttentionManagerInterface getSingleton() {
        return sSingleton;
    }

    /**
     * Each call runs the interface method while holding the class lock, so a slow callback blocks
     * the other two.
     */
    public static synchronized void displayAttentionMessage(String message) {
        if(sSingleton != null) {
            sSingleton.displayAttentionMessage(message);
        }
    }

    public static synchronized void displayDialogMessage(String message) {
        if(sSingleton != null) {
            sSingleton.displayDialogMessage(message);
        }
    }

    public static synchronized void newWorldObject(String objectID) {
        if(sSingleton != null) {
            sSingleton.newWorldObject(objectID);
        }
    }
}
