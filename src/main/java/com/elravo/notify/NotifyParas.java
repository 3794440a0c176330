/*
 * Holds a notification's flag, type and event string, mapping them to JSON keys "flag", "type" and
 * "evt" for conversion through CJson.
 */
package com.elravo.notify;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class NotifyParas extends CJson {

    public NotifyParas(){}

    public NotifyParas(int flag, int type, String evts){
        this.flag = flag;
        this.type = type;
        this.evts = evts;
    }

    /**
     * Copies only the three parameter fields, so a NotifyMsg passed in loses its id, title and
     * text.
     */
    public NotifyParas(NotifyParas nep){
        this.flag = nep.flag;
        this.type = nep.type;
        this.evts = nep.evts;
    }

    /**
     * Field initializers run before any constructor body, so these defaults do not overwrite the
     * values the constructors above assign, even though they appear later.
     */
    private int flag = 0;
    private  int type = 0;
    private String evts = "";

    @JSONField(name = "evt")
    public String getEvts() {
        return evts;
    }

    @JSONField(name = "flag")
    public int getFlag() {
        return flag;
    }

    @JSONField(name = "type")
    public int getType() {
        return type;
    }

    @JSONField(name = "evt")
    public void setEvts(String evts) {
        this.evts = evts;
    }

    @JSONField(name = "flag")
    public  void setFlag(int flag) {
        this.flag = flag;
    }

    @JSONField(name = "type")
    public void setType(int type) {
        this.type = type;
    }

    public  static NotifyParas Parse(String json){
        return CJson.ToObj(json,NotifyParas.class);
    }
}
