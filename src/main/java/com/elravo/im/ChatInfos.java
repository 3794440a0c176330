package com.elravo.im;

import com.elravo.common.AsyncTasks;
import com.elravo.common.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base of the stores saved one file each. _save_path is serialized with the store, so a loaded
 * store saves back to the file it came from without Init. A store is saved whole by Java
 * serialization unless it overrides SaveInfos.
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

    public void SaveInfos() throws IOException
    {
        FileStore fs = FileStore.Get() ;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Serialization happens on the calling thread, so the bytes capture the store as it is at
        // this call. The flush is needed because ObjectOutputStream buffers its output.
        ObjectOutputStream oos = new ObjectOutputStream(byteOut) ;
        oos.writeObject(this) ;
        oos.flush();
        byte[] buff = byteOut.toByteArray() ;
        String name = getClass().getSimpleName() ;
        ChatMgr.DLog(name + " SaveInfos");
        // The write is asynchronous and a failure is only logged.
        fs.AsyncSaveFile( _save_path , false , buff , true , new FileStore.SaveFileCallBack(){
            @Override
            public void onError(AsyncTasks.TaskBase caller, int err ){
                ChatMgr.DLog(name + " save err " + err );
            }
        } ) ;
    }
}
