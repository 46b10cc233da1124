/*
 * Carries the outcome of an action: a success flag, an error message and an optional JSON return
 * value. It converts these to and from JSON under the keys success, errorMsg and retval.
 */
package com.devsmart.quantapet.gameengine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Really this is nothing more than a struct.
 *
 */
public class ActionResult implements JsonSerialize {
    private boolean m_isSuccess;
    private String m_message = "";
    private JSONObject mRetval;

    public ActionResult() {
        m_isSuccess = true;
    }

    /**
     * The text must contain success and errorMsg. retval is optional and stays null when absent,
     * which matches serializeToJson, since org.json drops a key whose value is null.
     */
    public ActionResult(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        m_isSuccess = obj.getBoolean("success");
        m_message = obj.getString("errorMsg");
        if(obj.has("retval")) {
            mRetval = obj.getJSONObject("retval");
        }
    }

    public void setErrorMessage(String errorMsg) {
        m_isSuccess = false;
        m_message = errorMsg;
    }

    public void setRetval(JSONObject obj) {
        mRetval = obj;
    }

    public JSONObject getRetval() {
        return mRetval;
    }

    public JSONObject serializeToJson() throws JSONException {
        JSONObject retval = new JSONObject();
        retval.put("success", m_isSuccess);
        retval.put("errorMsg", m_message);
        retval.put("retval", mRetval);
        return retval;
    }

    public String toString() {
        return m_isSuccess + " " + m_message;
    }
}
