/*
 * Keeps a user's roster of day pages. For each local-date flag a RosterPage records which
 * conversations were active, when the page was last used and which messages were discarded. Pages
 * maps flags to pages, Queue holds the same pages ordered by LastTime with the newest first, and
 * _curPage points at today's page. Talking runs for each new message. Page creations, loads and
 * removals are reported through PageChangeEvt to the ChatDeclare given to Load, which in UserChat
 * loads or deletes the matching ChatPage. The whole roster is saved with Java serialization to a
 * single file.
 */
package com.elravo.im;

import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoster extends ChatInfos implements ChatDeclare , Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The file name of the serialized roster, passed to ChatDef as its key together with the user
     * path.
     */
    protected static final String CHAT_ROSTER_DB = "chat_roster_v_one.txt" ;

    /**
     * Receiver of page events. Load sets it after both creating and deserializing a roster, so
     * events reach the current caller.
     */
    private ChatDeclare declcareobj = null ;

    protected RosterPage _curPage ;
    /**
     * Same pages as Pages, ordered by LastTime descending. Index 0 is the most recently used page,
     * and the tail is the first to be dropped.
     */
    protected ArrayList<RosterPage> Queue ;

    /**
     * For each conversation, the epoch second at which its history was cleared. Messages with
     * MakeTime at or before it are returned without details.
     */
    protected Map<String,Long> Clear_His_Time ;

    /**
     *  page flag , page info
     */
    public Map<String, RosterPage> Pages ;

    public ChatRoster( ){
        super() ;
        _curPage = null ;
        Queue = new ArrayList<RosterPage>() ;
        Clear_His_Time = new HashMap<String, Long>() ;
        Pages = new HashMap<String, RosterPage>() ;
    }

    public static ChatRoster Load(String uPath , ChatDeclare cdec )
    {
        ChatRoster ret = null ;
        FileStore fs = FileStore.Get() ;
        ChatDef cdf = new ChatDef(CHAT_ROSTER_DB , uPath ) ;
        byte[] buff = fs.GetFileData( fs.InternalFilesDir + cdf.SavePath() );
        // No file means a new roster: the directory is created and an empty roster is initialised.
        // A deserialization error returns null instead.
        if( buff == null )
        {
            ChatMgr.DLog("roster_list not find");
            if( FileStore.Get().FileMakeDir(uPath) )
            {
                ChatMgr.DLog("roster_list not find create path succuss!!" + uPath) ;
            }
            ret = new ChatRoster() ;
            ret.Init( cdf );
            ret.declcareobj = cdec ;
            return  ret ;
        }

        ChatMgr.DLog("roster_list has find");
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(buff) ;
            ObjectInputStream ois = new ObjectInputStream(is);
            ret = (ChatRoster)(ois.readObject()) ;
            ChatMgr.DLog("roster_list load object succuss ! ");
        }
        catch( IOException |ClassNotFoundException e )
        {
            ChatMgr.DLog("roster_list load object err ! ");
            ret = null ;
        }
        if( ret != null )
        {
            ret.declcareobj = cdec ;
        }
        return ret ;
    }

    /**
     * One page per local calendar day: the flag is the ISO-8601 date string, so two messages on
     * the same day share a page.
     */
    public static String MakePageFlag()
    {
        return LocalDate.now().toString() ;
    }

    public void AddClearHisTime( String meetid )
    {
        long ts = Instant.now().getEpochSecond() ;
        Clear_His_Time.put( meetid , ts ) ;
        TouchSave() ;
    }

    public RosterPage CheckMeetPage(String meetid , String flagPage )
    {
        RosterPage rp = Pages.get(flagPage) ;
        ChatMgr.DLog( "CheckMeetPage p : " + rp );
        // Reports the page as used (ctype 0) so the listener loads its ChatPage before the caller
        // reads it.
        if( rp != null && rp.HasMeet(meetid) )
        {
            ChatMgr.DLog( "CheckMeetPage PageChangeEvt : " + flagPage );
            PageChangeEvt( flagPage , 0 );
            return rp ;
        }
        return null ;
    }

    public String CurPage()
    {
        return _curPage == null ? "" : _curPage.PageFlag ;
    }

    /**
     * Searches pages older than before_page_flag_than, meaning later in the newest-first Queue; an
     * empty flag starts at the newest page. For Queue [C, B, A] and flag C, B is checked and then
     * A. Returns null when the flag is unknown or no older page holds meetid.
     */
    public RosterPage FindMeetBeforePage( String meetid , String before_page_flag_than )
    {
        int idx = 0 ;
        if( before_page_flag_than.isEmpty() )
        {
            idx = 0 ;
        }
        else
        {
            idx = FindPageIdx(before_page_flag_than) ;
            if( idx == -1 )
            {
                return null ;
            }
            idx = idx + 1 ;
        }
        if( Queue.size() <= idx )
        {
            return null ;
        }
        for( ;idx < Queue.size() ; ++idx )
        {
            if( Queue.get(idx).HasMeet(meetid) )
            {
                return Queue.get(idx) ;
            }
        }
        return null ;
    }

    public int FindPageIdx( String ppflag )
    {
        for( int i = 0 ; i< Queue.size() ; ++i )
        {
            if( Queue.get(i).PageFlag.equals(ppflag) )
            {
                return i ;
            }
        }
        return -1 ;
    }

    /**
     * Gives 0 when the conversation was never cleared.
     */
    public long GetClearHisTime( String meetid )
    {
        if( Clear_His_Time.containsKey(meetid) )
        {
            return Clear_His_Time.get(meetid) ;
        }
        return 0 ;
    }

    /**
     * Rebuilds Queue from Pages, sorted by LastTime descending, and makes today's page current if
     * it exists. For a newly created roster Pages is empty, so both stay empty.
     */
    @Override
    public void Init(ChatDef cdec)
    {
        super.Init(cdec);

        String pgflag = MakePageFlag() ;
        for( Map.Entry<String, RosterPage> now_node : Pages.entrySet() )
        {
            Queue.add( now_node.getValue() ) ;
            if( now_node.getKey().equals(pgflag) )
            {
                _curPage = now_node.getValue() ;
            }
        }
        Queue.sort( (m,n)->Long.compare(n.LastTime , m.LastTime ) ) ;
    }

    @Override
    public void PageChangeEvt( String ppflag , int ctype )
    {
        if( declcareobj != null )
        {
            declcareobj.PageChangeEvt( ppflag , ctype ) ;
        }
    }

    /**
     * Marks one message of a page as discarded. Returns -2 for a negative index, -1 for an unknown
     * page, and otherwise DiscardTalk's result (0 added, 1 already listed).
     */
    public int RemoveSpeak( String ppflag ,  int wn_idx )
    {
        if( wn_idx < 0 )
        {
            return -2 ;
        }
        RosterPage rp = Pages.get(ppflag) ;
        if( rp == null )
        {
            return -1 ;
        }
        return  rp.DiscardTalk( wn_idx ) ;
    }

    /**
     * Drops the last Queue entry, the least recently used page, from both Queue and Pages. It then
     * sends ctype 1 so the listener deletes that page's ChatPage file.
     */
    public void RemoveTailPage()
    {
        if( Queue.size() <= 0 )
        {
            return ;
        }
        int idx = Queue.size() - 1 ;
        String ppflag = Queue.get(idx).PageFlag ;
        Pages.remove( ppflag ) ;
        Queue.remove(idx) ;

        PageChangeEvt( ppflag ,  1 ) ;
    }

    @Override
    public void SaveInfos() throws IOException
    {
        FileStore fs = FileStore.Get() ;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteOut) ;
        oos.writeObject(this) ;
        oos.flush();
        byte[] buff = byteOut.toByteArray() ;
        ChatMgr.DLog("chat_roster SaveInfos");
        fs.AsyncSaveFile( _save_path , false , buff , true , new FileStore.SaveFileCallBack(){
            @Override
            public void onError(AsyncTasks.TaskBase caller, int err ){
                ChatMgr.DLog("chat_roster  save err " + err );
            }
        } ) ;
    }

    /**
     * Records activity with meetid on today's page. When the day changes, or no page exists, a new
     * page is created, the oldest page is evicted once 90 are queued, and the new page is placed
     * in Queue. The ctype 0 event must fire before callers look up the ChatPage, because it makes
     * the listener load or create it.
     */
    public void Talking( String meetid )
    {
        long ts = Instant.now().getEpochSecond() ;
        String pgflag = MakePageFlag() ;
        if( _curPage == null || ! _curPage.PageFlag.equals(pgflag) )
        {

            RosterPage rp = new RosterPage(pgflag , ts ) ;

            if( Queue.size() >= 90 )
            {
                RemoveTailPage() ;
            }

            // Any page already in Pages under the same flag is replaced by the new empty one.
            Pages.put( rp.PageFlag , rp ) ;
            _curPage = Pages.get(pgflag) ;
            UpdateQue( _curPage ) ;

        }
        PageChangeEvt( pgflag , 0 );
        _curPage.MeetActive( meetid , ts );
        TouchSave();
    }

    /**
     * Moves a page to its place in the LastTime-descending Queue. Any entry with the same flag is
     * removed, then the page goes before the first entry whose LastTime is not greater. For times
     * [50, 30], a page with 40 is inserted at index 1, giving [50, 40, 30]; with equal times the
     * moved page goes first.
     */
    public void UpdateQue( RosterPage select_used ){
        for( int i = 0 ; i < Queue.size() ; ++i )
        {
            if( select_used.PageFlag.equals( Queue.get(i).PageFlag ) )
            {
                Queue.remove(i) ;
                break ;
            }
        }
        for( int i = 0 ; i < Queue.size() ; ++i )
        {
            if( select_used.LastTime >= Queue.get(i).LastTime )
            {
                Queue.add( i , select_used ) ;
                return ;
            }
        }
        Queue.add(select_used) ;
    }
}
