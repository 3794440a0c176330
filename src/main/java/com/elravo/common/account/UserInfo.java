/*
 * Maps a user profile to JSON through CJson, with the keys accid, nick, platform and head for id,
 * Name, pf and Icon. Parse converts a JSON string through CJson.ToObj.
 */
package com.elravo.common.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.utils.CJson;

public class UserInfo extends CJson {
    /**
     * The id is a long here, whereas AccountInfo keeps its Id as a String.
     */
    @JSONField(name = "accid")
    private  long                id;

    @JSONField(name = "nick")
    private  String              Name;

    @JSONField(name = "platform")
    private  String              pf;

    @JSONField(name = "head")
    private  String              Icon;

    public static UserInfo            Parse(String        json_str) {
        return CJson.ToObj(json_str,UserInfo.class);
    }

    public long getId() {
        return id;
    }

    public String getIcon() {
        return Icon;
    }

    public String getName() {
        return Name;
    }

    public String getPf() {
        return pf;
    }

    public void setIcon(String icon) {
        this.Icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

}
