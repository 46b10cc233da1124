/*
 * Lets an object render itself as a JSON object; failures propagate.
 */
package com.devsmart.quantapet.gameengine;

import org.json.JSONObject;

public interface JsonSerialize {

    public JSONObject serializeToJson() throws Exception;
}
