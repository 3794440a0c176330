/*
 * Holds one chat message as public fields set once by the constructor, and is serialized together
 * with its page. GetJsValue turns it into a JSON object for readers. Some JSON key names differ
 * from the field names: MakeTime becomes Time, InfType becomes MsgType and Infos becomes Info.
 */
package com.elravo.im;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

class ChatMsgNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String MsgId ;
    public String FromId ; /* 发送者ID */
    public int Stat ;
    public String Say ;
    public long   MakeTime; /* 发言时间 */
    public String Addit ;
    public String Infos ;
    public String InfType ;  /* 信息类型 */

    public ChatMsgNode( String from_id , String say , String type , String info , long time
                ,int stat , String addition , String msgid )
    {
        MsgId = msgid ;
        FromId = from_id ;
        Stat = stat ;
        Say = say ;
        MakeTime = time ;
        Addit = addition ;
        Infos = info ;
        InfType = type ;
    }

    /**
     * When hide_detail is true the Info key is left out entirely. This is how discarded or cleared
     * messages keep their metadata but lose their content.
     */
    public JSONObject GetJsValue(boolean hide_detail)
    {
        JSONObject ret = new JSONObject() ;
        ret.put("MsgId" , MsgId) ;
        ret.put("FromId" , FromId) ;
        ret.put("Stat" , Stat) ;
        ret.put("Say" , Say) ;
        ret.put("Time" , MakeTime) ;
        ret.put("Addit" , Addit) ;
        ret.put("MsgType" , InfType) ;

        if( ! hide_detail )
        {
            ret.put("Info" , Infos) ;
        }
        return ret ;
    }

}
