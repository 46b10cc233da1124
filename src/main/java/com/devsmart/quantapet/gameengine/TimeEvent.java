/*
 * Schedules one action: at a game time, the object with a key should perform a named action with
 * an optional JSON parameter. Events are immutable and order by time alone. They convert to and
 * from JSON under TIME, KEY, ACTION and PARAM, and a missing parameter is written as JSON null.
 */
package com.devsmart.quantapet.gameengine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a scheduled event.
 * Including time, objectID, and action to perform.
 *
 */
public class TimeEvent implements Comparable<TimeEvent>, JsonSerialize {
    private final long time;
    private final String objKey;
    private final String mAction;
    private final JSONObject mParam;

    public TimeEvent(long time, String objKey, String action, JSONObject param) {
        this.time = time;
        this.objKey = objKey;
        mAction = action;
        mParam = param;
    }

    public TimeEvent(JSONObject obj) throws JSONException {
        time = obj.getLong("TIME");
        objKey = obj.getString("KEY");
        mAction = obj.getString("ACTION");

        // PARAM must be present. Any value that is not a JSON object, such as JSONObject.NULL, is
        // read back as a null parameter.
        Object p = obj.get("PARAM");
        if(p instanceof JSONObject) {
            mParam = (JSONObject)p;
        } else {
            mParam = null;
        }
    }

    /**
     * Events with equal times compare as equal, whatever their key or action.
     */
    @Override
    public int compareTo(TimeEvent another) {
        return this.getTime().compareTo(another.getTime());
    }

    public String toString() {
    	return "[" + this.getTime().toString() + ", " + this.getObjKey() + 
    			":" + this.getAction() + "]";
    	
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("TIME", getTime());
        ret.put("KEY", getObjKey());
        ret.put("ACTION", mAction);
        ret.put("PARAM", mParam == null ? JSONObject.NULL : mParam);
        return ret;
    }

    public Long getTime() {
        return time;
    }

    public String getObjKey() {
        return objKey;
    }

    public String getAction() {
        return mAction;
    }

    public JSONObject getParam() {
        return mParam;
    }
}
