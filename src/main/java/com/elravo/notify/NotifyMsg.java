/*
 * Carries a notification's id, title and text on top of the inherited flag, type and event
 * parameters, reading title and text from JSON keys "title" and "msg". The id never comes from
 * JSON; the caller supplies it when parsing.
 */
package com.elravo.notify;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class NotifyMsg  extends NotifyParas {

    private int id = 0;

    private String text = "";
    private String title = "";

    public NotifyMsg(){
        super(0,0,"");
    }

    public NotifyMsg(int id, String evts, String title, String text, int flag, int type){
        super(flag,type,evts);
        this.id = id;
        this.text = text;
        this.title = title;
    }

    /**
     * Converts the JSON object first, then stamps the caller's id over whatever the conversion
     * left.
     */
    public static NotifyMsg Parse(int id, @NonNull JSONObject mjson){
        NotifyMsg notify = CJson.ToObj(mjson,NotifyMsg.class);
        notify.id = id;
        return  notify;
    }

    @JSONField(name = "msg")
    public String getText() {
        return text;
    }

    @JSONField(name = "title")
    public String getTitle() {
        return title;
    }

    @JSONField(name = "msg")
    public void setText(String text) {
        this.text = text;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    public int MsgId(){return  id;}

    /**
     * The copy constructor keeps only flag, type and events, so the returned JSON omits id, title
     * and text.
     */
    public String GetPars(){
        NotifyParas paras = new NotifyParas(this);
        return  paras.ToJson();
    }
}
