/*
 * Holds BeanShell script source and serializes it under the key SCRIPT. Before running it in a
 * given interpreter, it prepends imports of the game engine package and org.json, so scripts can
 * use those classes unqualified. Two scripts are equal when their text matches.
 */
package com.devsmart.quantapet.gameengine;

import bsh.EvalError;
import bsh.Interpreter;

import org.json.JSONException;
import org.json.JSONObject;

public class Script implements JsonSerialize {

    private String _script;

    public Script(String script) {
        _script = script;
    }

    public Script(JSONObject o) throws JSONException {
        _script = o.getString("SCRIPT");
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {

        JSONObject retval = new JSONObject();
        retval.put("SCRIPT", _script);

        return retval;
    }

    public void execute(Interpreter i) throws EvalError {
        String realScript = ""
                + "import com.devsmart.quantapet.gameengine.*;\n"
                + "import org.json.*;\n" + "\n";
        realScript += _script;
        i.eval(realScript);
    }

    /**
     * Equality and hashCode both depend only on the script text, so equal scripts hash alike.
     */
    public boolean equals(Object o) {
        boolean retval = false;
        if(o instanceof Script) {
            Script other = (Script)o;
            retval = _script.equals(other._script);
        }
        return retval;
    }

    public int hashCode() {
        return _script.hashCode();
    }
}
