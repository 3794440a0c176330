/*
 * Ties together one user's chat storage under chat/<user id>: friends, message abstracts, the
 * day-page roster and a cache of loaded ChatPages. Init must run first, since it loads the three
 * stores and registers this object as the roster's page listener. AddChatNode writes: the roster
 * picks today's page, the message is appended to that ChatPage and the abstract is updated.
 * ReadChatPage reads: it finds the page, applies the roster's discard list and clear time, and
 * returns messages newest first.
 */
package com.elravo.im;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserChat implements ChatDeclare , Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * usr_id -------  key
     */
    protected long    _usr_id ;
    protected ChatFriends _friends ;
    protected ChatRoster  _roster ;
    protected ChatAbstract _abstract ;

    /**
     * Loaded ChatPages keyed by page flag. GetPage fills it, and RemovePage removes one key at a
     * time.
     */
    protected Map<String , ChatPage > _pages ;

    public static final int READ_PAGE_MAX = 100 ;

    public UserChat( )
    {
        _friends = null ;
        _pages = new HashMap<String , ChatPage>() ;
    }

    public static UserChat Make( long usrid )
    {
        UserChat ret = new UserChat() ;
        ret.Init( usrid );
        return ret ;
    }

    public ChatAbstract Abs()
    {
        return _abstract ;
    }

    /**
     * Returns the message's combined index, -1 before Init has loaded a roster, or -2 when today's
     * ChatPage could not be loaded. Talking must run first, because its page event is what puts
     * today's page into the cache.
     */
    public int AddChatNode( String meetid , int chatn , ChatMsgNode new_node )
    {
        if( _roster == null )
        {
            return -1 ;
        }
        _roster.Talking(meetid) ;
        ChatPage cg = FindPage( _roster.CurPage() ) ;
        if( cg == null )
        {
            return -2 ;
        }
        int wn_idx = cg.NodeComing( meetid , new_node ) ;
        _abstract.SetAbs( meetid , new_node.Infos, cg.PageFlag() , wn_idx , new_node.InfType , chatn , new_node.MakeTime , new_node.Stat ) ;
        return wn_idx  ;
    }

    /**
     * ctype 0 loads or creates the page, and ctype 1 removes it and deletes its file; other values
     * are ignored.
     */
    public void ChatPageChange( String ppflag , int ctype )
    {
        if( ctype == 0 )
        {
            GetPage(ppflag) ;
        }
        else if( ctype == 1 )
        {
            RemovePage(ppflag) ;
        }
    }

    public void Close()
    {
    }

    public ChatPage FindPage( String key )
    {
        return _pages.get( key ) ;
    }

    public void ForceSaveChat()
    {

    }

    public ChatFriends Friends(){
        return _friends ;
    }

    /**
     * Checks the cache first, then disk. A page that fails to deserialize is not cached, and null
     * is returned.
     */
    public ChatPage GetPage( String key )
    {
        ChatPage ret = FindPage(key) ;
        if( ret == null )
        {
            ret = ChatPage.Make( SavePath() , key ) ;
            if( ret != null ) _pages.put( ret.PageFlag() , ret ) ;
        }
        return ret ;
    }

    public void Init( long usrid )
    {
        _usr_id = usrid ;
        _friends = ChatFriends.Load(SavePath());
        _abstract = ChatAbstract.Load(SavePath()) ;
        _roster =  ChatRoster.Load(SavePath() , this) ;
    }

    @Override
    public void PageChangeEvt( String ppflag , int ctype )
    {
        ChatPageChange(ppflag , ctype ) ;
    }

    /**
     * <tt>meetid</tt>     chat for
     * <tt>pageflag</tt>   this page chat
     * <tt>watidx</tt>     start msg idx , 0 or less reads from the latest
     *
     * @param relret        error code , page flag , or read msgs
     */

    public int ReadChatPage( JSONObject relret , String meetid , String pageflag  , int watidx, int max_read_l  )
    {
        // Result codes: -4 empty meetid, 1 no older page holds the conversation (nothing written
        // to relret), -5 page flag missing for a positive watidx, -6 page does not list meetid, -7
        // page file unreadable, -8 no messages for meetid in the page, otherwise GetInfos' result.
        int ret = 0 ;
        if( meetid == null || meetid.isEmpty() )
        {
            relret.put("code" , ret = -4 ) ;
            return ret  ;
        }

        // A non-positive watidx starts a new page: the newest page holding meetid when pageflag is
        // empty, otherwise the next older one after pageflag. For Queue [C, B, A], pageflag C and
        // watidx 0, page B is read if it holds meetid.
        if( watidx <= 0 )
        {
            RosterPage rp = _roster.FindMeetBeforePage( meetid , pageflag  ) ;
            if( rp == null )
            {
                return  1 ;
            }
            pageflag  = rp.PageFlag ;
            watidx = 0 ;
        }
        if( pageflag  == null || pageflag .isEmpty() )
        {
            if( watidx > 0 )
            {
                ret = -5 ;
                relret.put("code" , -5 ) ;
                return ret ;
            }
        }
        // This also fires a ctype 0 event, which loads the ChatPage into the cache.
        RosterPage rp = _roster.CheckMeetPage( meetid , pageflag ) ;
        ChatMgr.DLog( "ReadChatPage meetid : " + meetid );
        ChatMgr.DLog( "ReadChatPage flag : " + pageflag );
        ChatMgr.DLog( "ReadChatPage rp : " + rp );
        if( rp == null )
        {
            relret.put("code" , ret = -6 ) ;
            return ret ;
        }
        ChatPage cg = GetPage(rp.PageFlag) ;
        if( cg == null )
        {
            relret.put("code" , ret = -7 ) ;
            return ret ;
        }
        int midx = cg.MeetIdx(meetid) ;
        if( midx == -1 )
        {
            relret.put("code" , -8 ) ;
            return  ret = -8 ;
        }
        // Discards are stored per page as combined indexes. This keeps only the ones for this
        // water, as message indexes, which is the form GetInfos checks against.
        ArrayList<Integer> dlist = rp.GetDiscardLst(midx) ;
        ret = cg.MeetWater(midx).GetInfos( relret , watidx , dlist , max_read_l , _roster.GetClearHisTime(meetid) ) ;
        if( ret == 0 )
        {
            relret.put("page" , pageflag ) ;
        }
        return ret ;
    }

    /**
     * The file is deleted even when the page was not cached.
     */
    public int RemovePage( String key )
    {
        ChatPage pg = FindPage( key ) ;
        if( pg != null )
        {
            _pages.remove(key) ;
        }
        /**
         * 删除 page 文件
         */
        ChatPage.Destroy( SavePath() , key ) ;
        return  0 ;
    }

    public ChatRoster Roster(){
        return _roster ;
    }

    public String SavePath()
    {
        // The id is passed to MessageFormat as a string, so no digit grouping separators are
        // inserted into the path.
        return MessageFormat.format("chat/{0}", String.valueOf(_usr_id));
    }

    public long Uid(){
        return _usr_id ;
    }

}
