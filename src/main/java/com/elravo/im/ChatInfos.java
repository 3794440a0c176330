package com.elravo.im;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base of the stores saved one file each. _save_path is serialized with the store, so a loaded
 * store saves back to the file it came from without Init.
 */
public abstract class ChatInfos implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String _save_path ;

    public ChatInfos()
    {
        _save_path = "" ;
    }

    public void Init( ChatDef cdef )
    {
        _save_path = cdef.SavePath() ;
    }

    /**
     * A failed save is only logged.
     */
    public void TouchSave()
    {
        try
        {
            SaveInfos() ;
        }
        catch( IOException e )
        {
            ChatMgr.DLog("chat_infos save err " + _save_path + " : " + e );
        }
    }

    public abstract void SaveInfos() throws IOException ;
}
