/*
 * Base type for Serializable models that read themselves from a JSONObject and write one back.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class JsonModel implements Serializable
{
    private static final long serialVersionUID = 5818018591685613394L;

    public abstract void fillObject(JSONObject object);

    public abstract JSONObject getJsonString();
}
