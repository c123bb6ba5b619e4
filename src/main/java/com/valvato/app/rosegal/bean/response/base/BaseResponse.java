/*
 * Base for API responses: it reads the common statusCode, message and flag fields, then routes the
 * result payload to a hook that subclasses override. Both convert methods are final, so subclasses
 * shape parsing only through parseObject and parseArray. There they assign the protected result
 * and, when the payload carries them, the page counters.
 */
package com.valvato.app.rosegal.bean.response.base;

import android.support.annotation.NonNull;

import com.c.log.Logger;
import com.valvato.library.bean.response.BaseOKHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseResponse<TYPE> extends BaseOKHttpResponse {
    private int statusCode;
    protected TYPE result;
    private String message;
    private int flag;

    private int curPage;
    private int totalPage;

    /**
     * Does nothing by default; subclasses expecting an object payload override it.
     */
    public void parseObject(@NonNull JSONObject resultJson)
    {

    }

    public void parseArray(@NonNull JSONArray resultArray)
    {

    }

    public final int getCurPage() {
        return curPage;
    }

    public final void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public TYPE getResult() {
        return result;
    }

    @Override
    public final void convert(JSONObject resultJson) {
        statusCode = resultJson.optInt("statusCode");
        message = resultJson.optString("message");
        flag = resultJson.optInt("flag");
        Logger.verbose("BaseResponse>>>>convert(JsonObject),statusCode=" + statusCode + ",message=" + message + ",flag=" + flag);
        // Dispatches on result: an object goes to parseObject, and an array goes through
        // convert(JSONArray) to parseArray. Anything else, including a missing key, passes the
        // whole response object to parseObject. Example: {"statusCode":200,"result":[]} reaches
        // parseArray.
        Object resultObj = resultJson.opt("result");
        if (resultObj instanceof JSONObject) {
            Logger.verbose("BaseResponse>>>>convert(JsonObject),parseResult(JsonObject)");
            parseObject((JSONObject) resultObj);
        } else if (resultObj instanceof JSONArray) {
            Logger.verbose("BaseResponse>>>>convert(JsonObject),parseResult(JSONArray)");
            convert((JSONArray) resultObj);
        } else {
            Logger.verbose("BaseResponse>>>>convert(JsonObject),parseResult(JsonObject)");
            parseObject(resultJson);
        }
    }

    @Override
    public final void convert(JSONArray responseArray) {
        // The superclass handling runs before the subclass hook.
        super.convert(responseArray);
        parseArray(responseArray);
    }
    @Override
    public String toString() {
        return "BaseResponse{" +
                "statusCode=" + statusCode +
                ", result=" + result +
                ", message='" + message + '\'' +
                ", flag=" + flag +
                '}';
    }
}
