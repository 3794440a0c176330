package com.elravo.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.base.BiosHandler;
import com.elravo.common.account.UserInfo;

import java.util.ArrayList;

/**
 * The logged-in user's chat store behind BiosModule's Im calls. Each call reads its JSON param and
 * fills out with "code" (0 or an error) and its results. A param that cannot be read, or an empty
 * partner id, answers ERR_PARAM.
 */
public class ChatMgr
{
    public static final int ERR_PARAM = -1 ;
    /** The partner has no roster abstract. */
    public static final int ERR_NO_MEET = -2 ;

    private static BiosHandler _hlr = null ;

    protected UserChat _chat ;

    public ChatMgr( long uid , BiosHandler hlr )
    {
        _hlr = hlr ;
        _chat = UserChat.Make( uid ) ;
    }

    /**
     * Logs through the handler of the latest manager.
     */
    public static void DLog( String text )
    {
        if( _hlr != null )
        {
            _hlr.DLog( text ) ;
        }
    }

    private static boolean IsEmpty( String str )
    {
        return str == null || str.isEmpty() ;
    }

    /**
     * {"meet","count","msgs":[{MsgId,FromId,Stat,Say,Time,Addit,MsgType,Info}]} -> {"code","saved"}.
     * Time is in epoch seconds (the roster's clear time is); count is the partner's unread count.
     */
    public void AddChatInfos( String param , JSONObject out )
    {
        String meet ;
        int count ;
        ArrayList<ChatMsgNode> nodes = new ArrayList<ChatMsgNode>() ;
        try
        {
            JSONObject jso = JSON.parseObject(param) ;
            meet = jso.getString("meet") ;
            count = jso.getIntValue("count") ;
            JSONArray msgs = jso.getJSONArray("msgs") ;
            for( int i = 0 ; i < msgs.size() ; ++i )
            {
                JSONObject m = msgs.getJSONObject(i) ;
                nodes.add( new ChatMsgNode( m.getString("FromId") , m.getString("Say") , m.getString("MsgType") ,
                        m.getString("Info") , m.getLongValue("Time") , m.getIntValue("Stat") ,
                        m.getString("Addit") , m.getString("MsgId") ) ) ;
            }
        }
        catch( RuntimeException e )
        {
            DLog("AddChatInfos bad param : " + e );
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        if( IsEmpty(meet) )
        {
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        int saved = 0 ;
        for( ChatMsgNode nd : nodes )
        {
            int ret = _chat.AddChatNode( meet , count , nd ) ;
            if( ret < 0 )
            {
                out.put("code" , ret ) ;
                out.put("saved" , saved ) ;
                return ;
            }
            ++saved ;
        }
        out.put("code" , 0 ) ;
        out.put("saved" , saved ) ;
    }

    /**
     * {"meet","page","idx","count"} -> ReadChatPage's code, and on 0 "page", "StartIdx", "Chats".
     * idx 0 (or none) reads the newest page older than "page" ("" = the newest) from its end.
     */
    public void GetMeetChatInfos( String param , JSONObject out )
    {
        String meet , page ;
        int idx , count ;
        try
        {
            JSONObject jso = JSON.parseObject(param) ;
            meet = jso.getString("meet") ;
            page = jso.getString("page") ;
            idx = jso.getIntValue("idx") ;
            count = jso.getIntValue("count") ;
        }
        catch( RuntimeException e )
        {
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        if( count <= 0 || count > UserChat.READ_PAGE_MAX )
        {
            count = UserChat.READ_PAGE_MAX ;
        }
        int ret = _chat.ReadChatPage( out , meet , page == null ? "" : page , idx , count ) ;
        out.put("code" , ret ) ;
    }

    /**
     * -> {"code":0,"roster":[{Meet,Info,Page,Idx,MsgType,Count,Time,Stat,Attr}]}, newest first.
     */
    public void GetAbstract( String param , JSONObject out )
    {
        out.put("code" , 0 ) ;
        out.put("roster" , _chat.Abs().GetJsValue() ) ;
    }

    /**
     * {"meet","attr":int} -> {"code"}.
     */
    public void SetAbsAttr( String param , JSONObject out )
    {
        String meet ;
        int attr ;
        try
        {
            JSONObject jso = JSON.parseObject(param) ;
            meet = jso.getString("meet") ;
            attr = jso.getIntValue("attr") ;
        }
        catch( RuntimeException e )
        {
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        out.put("code" , IsEmpty(meet) ? ERR_PARAM : _chat.Abs().SetAttr( meet , attr ) ) ;
    }

    /**
     * {"meet"} -> {"code"}.
     */
    public void ClearMeetChatUnRead( String param , JSONObject out )
    {
        String meet = MeetOf(param) ;
        out.put("code" , IsEmpty(meet) ? ERR_PARAM : _chat.Abs().ClearUnread( meet ) ) ;
    }

    /**
     * {"meet"} -> {"code"}. Drops the abstract and hides the history up to now.
     */
    public void RemoveAbstractAndHistory( String param , JSONObject out )
    {
        String meet = MeetOf(param) ;
        if( IsEmpty(meet) )
        {
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        _chat.Abs().Remove( meet ) ;
        _chat.Roster().AddClearHisTime( meet ) ;
        out.put("code" , 0 ) ;
    }

    /**
     * {"friends":[{accid,nick,platform,head}]} -> {"code","count"}. Replaces the list.
     */
    public void SaveFriends( String param , JSONObject out )
    {
        ArrayList<UserInfo> friends ;
        try
        {
            friends = ChatFriends.Parse( JSON.parseObject(param).getJSONArray("friends") ) ;
        }
        catch( RuntimeException e )
        {
            out.put("code" , ERR_PARAM ) ;
            return ;
        }
        _chat.Friends().SetFriends( friends ) ;
        out.put("code" , 0 ) ;
        out.put("count" , friends.size() ) ;
    }

    /**
     * -> {"code":0,"friends":[{accid,nick,platform,head}]}.
     */
    public void GetFriends( String param , JSONObject out )
    {
        out.put("code" , 0 ) ;
        out.put("friends" , _chat.Friends().GetJsValue() ) ;
    }

    private static String MeetOf( String param )
    {
        try
        {
            return JSON.parseObject(param).getString("meet") ;
        }
        catch( RuntimeException e )
        {
            return null ;
        }
    }
}
