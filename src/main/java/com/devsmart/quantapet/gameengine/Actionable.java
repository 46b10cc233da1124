package com.devsmart.quantapet.gameengine;

import java.util.Set;

import org.json.JSONObject;

/**
 * Implemented by an object that has various
 * actions, and we don't want to know the specific implementation.
 * For example a world object has some actions, and we want to
 * the player can perform those actions.
 */
public interface Actionable {

    public Set<String> getActions();
    /**
     * Action names come from getActions; param may be null, which WorldObject replaces with an
     * empty object.
     */
    public ActionResult performAction(String action, JSONObject param) throws Exception;

}
