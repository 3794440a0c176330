/*
 * Wraps file access for one process-wide store rooted at the internal and external application
 * directories that a BiosHandler supplies. The synchronous methods take full paths. Each overload
 * with a tosd flag first turns a bare name into a full path through GetPath. The Async methods
 * wrap a path in a ReadFileTask or SaveFileTask and queue it on AsyncTasks; when a task runs,
 * DoTask fetches the store again through FileStore.Get() and calls the same synchronous methods.
 * Create must run before Get, DLog or any queued task does anything, because until then the store
 * is null.
 */
package com.elravo.common;

import com.elravo.base.BiosHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileStore {
    public static abstract class SaveFileCallBack  extends AsyncTasks.TaskCallback{
        /**
         * Passes every finished save task to onError with code 0, so a subclass sees saves through
         * its onError hook rather than through this method.
         */
        public void callBack(AsyncTasks.TaskBase     task){
            onError(task,0);
        }
    }
    /**
     * Subclasses override whichever ReadFile overload matches the task's mode; both overloads
     * default to doing nothing.
     */
    public static abstract class ReadFileCallBack  extends AsyncTasks.TaskCallback{

        public void callBack(AsyncTasks.TaskBase     task){
            // The cast means this callback must only be attached to a ReadFileTask. Exactly one
            // accessor returns data for a given mode, so the text flag picks the overload. The
            // data argument is null when the task read nothing.
            ReadFileTask                            read_task = (ReadFileTask)task;
            if(read_task.IsText())
                ReadFile(read_task._file,read_task.DataStr());
            else
                ReadFile(read_task._file,read_task.DataBuff());
        }

        public void ReadFile(String   file,byte[] data){

        }
        public void ReadFile(String   file,String  data){

        }

    }



    /**
     * Holds the path and mode for one queued read and keeps what DoTask read in _data_buff until
     * the callback fetches it.
     */
    public static class ReadFileTask extends AsyncTasks.TaskBody{
        protected   String                      _file;
        protected   byte[]                      _data_buff;
        /**
         * Also gates the accessors: DataBuff answers only for binary tasks and DataStr only for
         * text tasks.
         */
        protected   boolean                     _text;//read as text or bin
        public      boolean                     IsText(){
            return  _text;
        }
        /**
         * The two-argument form reads in binary mode and, unlike the three-argument form, writes
         * no log line.
         */
        public ReadFileTask(String    file,ReadFileCallBack   cb){
            super(cb);
            _file   = file;
            _text   = false;
        }
        public ReadFileTask(String    file,boolean            text,ReadFileCallBack   cb){
            super(cb);
            _file   = file;
            _text   = text;
            FileStore.DLog("new ReadFileTask file:"+_file+" text:"+_text);
        }

        public byte[]       DataBuff(){
            if(_text)
                return  null;
            return _data_buff;
        }

        /**
         * Decodes with the platform default charset, matching the getBytes call in DoTask, so the
         * text survives the round trip.
         */
        public String       DataStr(){
            if(_text&&_data_buff!=null){
                return new String(_data_buff);
            }
            return null;
        }

        public  String          TaskType(){
            return "readFile";
        }
        /**
         * Returns 0 on success, FS_ERR_STORE_FAIL before FileStore.Create has run, and
         * FS_ERR_FILE_NOT_FIND when the path is absent.
         */
        public  int             DoTask() {
            FileStore fs            = FileStore.Get();
            byte[]    buff          = null;
            String    buff_str      = null;
            if(fs==null){
                return FS_ERR_STORE_FAIL;
            }
            FileStore.DLog("try do ReadFileTask file ---  :"+_file);
            if(!fs.FileExists(_file)){
                FileStore.DLog("try do ReadFileTask file:"+_file+" not find");

                return FS_ERR_FILE_NOT_FIND;
            }
            if(_text){
                FileStore.DLog("call store.GetFile read text file");
                buff_str=fs.GetFile(_file);
                // GetFile yields an empty string rather than null for an unreadable file, so
                // getBytes never sees null here; only the first line of the file is kept.
                _data_buff=buff_str.getBytes();

            }else {
                FileStore.DLog("call store.GetFileData read bin file");
                buff = fs.GetFileData(_file);
                // GetFileData also returns null for an empty file, for one over Integer.MAX_VALUE
                // bytes, and on a read error, so all of those report as not found.
                if (buff == null) {
                    return FS_ERR_FILE_NOT_FIND;
                }
                FileStore.DLog("ReadFileTask file data size:"+buff.length);
                _data_buff = buff;
            }
            FileStore.DLog("call store.GetFileData read file rst code:0");
            return 0;
        }
    };

    /**
     * Carries a full path and the bytes to write; text contents are kept as bytes and turned back
     * into a String only when written.
     */
    public static class SaveFileTask extends AsyncTasks.TaskBody{
        protected   String                      _file;
        protected   boolean                     _force_write;
        protected   byte[]                      _data_buff;
        protected   boolean                     _text;

        /**
         * contents must not be null, since it is encoded at once with the platform default
         * charset.
         */
        public SaveFileTask(String    file,String contents,boolean   force_write,SaveFileCallBack   cb){
            super(cb);
            _file           = file;
            _force_write    = force_write;
            _text           = true;
            _data_buff      = contents.getBytes();

        }

        public SaveFileTask(String    file,byte[] data,boolean   force_write,SaveFileCallBack   cb){
            super(cb);
            _file           = file;
            _force_write    = force_write;
            _text           = false;
            _data_buff      = data;
        }

        public  String          TaskType(){
            return "saveFile";
        }
        public  int             DoTask(){
            FileStore fs            = FileStore.Get();
            if(fs==null){
                return FS_ERR_STORE_FAIL;
            }
            // Without _force_write, an existing file is left untouched and the task returns early
            // with a negative code.
            if(!_force_write){
                if(fs.FileExists(_file)){
                    return FS_ERR_FILE_NOT_FIND;
                }
            }
            if(_text) {
                fs.WriteFile(_file,new String(_data_buff));
            }
            else {
                fs.WriteFile(_file, _data_buff);
            }
            return 0;
        }

    };


    /**
     * Negative result codes shared by both task types, so callers can tell them from the 0 success
     * code.
     */
    public  static int                      FS_ERR_STORE_FAIL       = -1;
    public  static int                      FS_ERR_FILE_NOT_FIND    = -2;

    //singleton
    static FileStore                    _store                  = null;
    //store file path
    public  String                      InternalFilesDir        = "";       //application internal dir
    /**
     * Both directories end with a slash added by the constructor, so names passed to GetPath
     * should not start with one.
     */
    public  String                      ExternalFilesDir        = "";       //application external dir

    //message logger
    public BiosHandler                  _hlr;

    /**
     * hlr supplies the two roots and becomes the logger for every later call, so it must not be
     * null.
     */
    public  FileStore(BiosHandler                 hlr){
        _hlr                = hlr;
        InternalFilesDir    = hlr.internal()+"/";
        ExternalFilesDir    = hlr.External()+"/";
        _hlr.VLog("FileStore create internal:"+InternalFilesDir+" ExternalFilesDir:"+ExternalFilesDir);
    }

    /**
     * Stays silent until Create has stored the singleton, which lets tasks log without checking
     * for it.
     */
    public static void       DLog(String    text){
        if(_store!=null){
            _store._hlr.DLog(text);
        }
    }

    /**
     * Only the first call builds the store; later calls return the existing one and ignore their
     * hlr argument.
     */
    public static FileStore   Create(BiosHandler   hlr){
        if(_store==null){
            hlr.DLog("try Create.FileStore  ---  -- -");
            _store = new FileStore(hlr);
        }
        return _store;
    }
    /**
     * Returns null until Create has run, and the tasks and LocalAcc use this result.
     */
    public static FileStore   Get(){
        return _store;
    }
    /**
     * subdir is relative to the internal directory. Returns true when the path already exists or
     * mkdirs creates it along with any missing parents, and false when creation fails.
     */
    public boolean            FileMakeDir(String subdir){
        String      full_path       = InternalFilesDir +subdir;
        File        check_dir       = new File(full_path);
        if(!check_dir.exists()){
            if(check_dir.mkdirs()){
                _hlr.DLog("dirs create succuss: "+full_path);
                return true;
            }else {
                _hlr.DLog("dirs create fail: "+full_path);
            }
        }else{
            _hlr.DLog("dirs create existed:"+full_path);
            return true;
        }
        return false;
    }

    /**
     * Joins a root and a name with no checks. With an internal root of /data/app/ and the name
     * a.txt, the result is /data/app/a.txt; tosd true picks the external root instead.
     */
    public String             GetPath(String    filename,boolean tosd){
        String      work_dir;
        if(tosd){
            work_dir=ExternalFilesDir;
        }else{
            work_dir=InternalFilesDir;
        }
        return  (work_dir+filename);
    }

    /**
     * Takes a full path; the two-argument form resolves a bare name first.
     */
    public boolean            FileExists(String     file_name){
        return  new File(file_name).exists();
    }

    public boolean            FileExists(String     file_name,boolean     tosd){
        return  FileExists(GetPath(file_name,tosd));
    }

    /**
     * Returns -1 for a missing file and the length in bytes otherwise, so an empty file gives 0.
     */
    public long                FileSize(String     file_name){
        long        fsize       = -1;
        File        _file       = new File(file_name);
        if(_file.exists()){
            fsize               = _file.length();
        }
        return  fsize;
    }

    public long                FileSize(String     file_name,boolean  tosd){
        return FileSize(GetPath(file_name,tosd));
    }

    /**
     * The outcome is only logged. delete fails for a missing file or a non-empty directory, and
     * the caller is not told.
     */
    public void                RemoveFile(String    filename) {
        File        _file       = new File(filename);
        if(_file.delete()) {
            _hlr.WLog("remove file succes :" + filename);
        }else {
            _hlr.WLog("remove file fail!  :" + filename);
        }
    }

    /**
     * Returns only the first line, without its terminator. It returns an empty string when the
     * file is missing, cannot be opened or is empty; a read error is logged and also ends in an
     * empty string.
     */
    public String              GetFile(String     file_name){
        BufferedReader      _reader     = readFile(file_name);
        String              _line       = "";
        if(_reader==null){
            return "";
        }else {
            try {
                _line                   = _reader.readLine();// one line
            } catch (IOException e) {
                _hlr.WLog("get file:"+file_name+" io exc:"+e);
            }
            try {
                _reader.close();
            } catch (IOException e) {
                _hlr.WLog("get file:"+file_name+" close breader io exc:"+e);
            }
        }
        _hlr.DLog("get file:"+file_name);
        if(_line==null){
            _line = "";
        }
        return  _line;
    }

    public String              GetFile(String     file_name,boolean  tosd){
        return  GetFile(GetPath(file_name,tosd));
    }

    /**
     * Reads the whole file into one array sized from FileSize. It returns null for missing, empty
     * or oversized files and on an IOException.
     */
    public byte[]              GetFileData(String     file_name){
        long                fsize       = FileSize(file_name);
        byte[]              data_buff   = null;
        _hlr.DLog("FStore.GetFileData size:"+fsize);
        if(fsize>0&&fsize<=Integer.MAX_VALUE){
            data_buff               = new byte[(int)fsize];
            try (FileInputStream _inputStream    = new FileInputStream(file_name)) {
                int             cts             = 0;
                // read may return fewer bytes than asked, so the loop advances cts until the array
                // is full; a 10-byte file read as 6 then 4 bytes ends with cts at 10. A read of 0
                // or less ends the loop early and leaves the rest of the array zero.
                do{
                    int     read    = _inputStream.read(data_buff,cts,(int)(fsize-cts));
                    if(read<=0){
                        break;
                    }
                    cts     += read;
                    _hlr.DLog("read file cts:"+read);
                } while (cts!=fsize);

            } catch (IOException e) {
                _hlr.WLog("read error:"+e.getMessage());
                data_buff = null;
            }
        }


        return data_buff;
    }

    public byte[]              GetFileData(String     file_name,boolean  tosd){
        return  GetFileData(GetPath(file_name,tosd));
    }

    /**
     * Returns null when the file is missing or cannot be opened. Otherwise the caller owns the
     * reader and must close it, as GetFile does.
     */
    public BufferedReader      readFile(String     file_path){
        File      _file                         = new File(file_path);
        BufferedReader      _reader             = null;
        if(!_file.exists()){
            return _reader;
        }
        try {
            _reader                  = new BufferedReader(new FileReader(_file));
        } catch (IOException e) {
            _hlr.WLog("FileStore readFile:"+file_path+" error:"+e);
        }
        return _reader;
    }

    public BufferedReader      readFile(String    file,boolean     tosd){
        return  readFile(GetPath(file,tosd));
    }

    /**
     * Resolves the name before queuing, so the task holds a full path. Returns -100 when
     * AsyncTasks has not been set up, and otherwise whatever InsertTask returns.
     */
    public int                AsyncSaveFile(String file, boolean tosd, byte[] data, boolean force, SaveFileCallBack  _save_cb) {
        AsyncTasks            tasks   = AsyncTasks.Get();
        if(tasks==null){
            return -100;
        }
        return tasks.InsertTask(new SaveFileTask(GetPath(file,tosd),data,force,_save_cb));
    }

    /**
     * Text variant of the save above; the content is encoded when the task is built, not when it
     * runs.
     */
    public int                AsyncSaveFile(String file, boolean tosd, String content, boolean force, SaveFileCallBack  _save_cb) {
        AsyncTasks            tasks   = AsyncTasks.Get();
        if(tasks==null){
            return -100;
        }
        return tasks.InsertTask(new SaveFileTask(GetPath(file,tosd),content,force,_save_cb));
    }

    public int                AsyncFindFile(String filename, boolean tosd, ReadFileCallBack  _read_cb){
        return          AsyncFindFile(GetPath(filename,tosd),_read_cb);
    }

    /**
     * Takes a full path and queues a binary read; returns -100 when there is no AsyncTasks
     * instance.
     */
    public int                AsyncFindFile(String filename, ReadFileCallBack  _read_cb){
        AsyncTasks            tasks   = AsyncTasks.Get();
        if(tasks==null){
            return -100;
        }
        return tasks.InsertTask(new ReadFileTask(filename,false,_read_cb));
    }

    public int                AsyncFindTextFile(String filename, boolean tosd, ReadFileCallBack  _read_cb){
        return          AsyncFindTextFile(GetPath(filename,tosd),_read_cb);
    }

    /**
     * Same as the binary read but in text mode, so the callback receives the first line as a
     * String.
     */
    public int                AsyncFindTextFile(String filename, ReadFileCallBack  _read_cb){
        AsyncTasks            tasks   = AsyncTasks.Get();
        if(tasks==null){
            return -100;
        }
        return tasks.InsertTask(new ReadFileTask(filename,true,_read_cb));
    }

    /**
     * Replaces any existing file, since FileWriter opens without append, and encodes with the
     * platform default charset. Returns false after logging an IOException; the writer is closed
     * in both cases.
     */
    public boolean            WriteFile(String filename, String     content) {
        File              _kep_file     = new File(filename);
        _hlr.WLog("write file:"+filename);
        try (FileWriter      _fwter          = new FileWriter(_kep_file)) {
            _fwter.write(content);
        } catch (IOException e) {
            _hlr.WLog("write file:"+filename+" exc:"+e);
            return false;
        }
        return  true;
    }

    /**
     * Byte form of the write above: the bytes go out unchanged and the file is replaced.
     */
    public boolean            WriteFile(String filename, byte[]     content) {
        File            _kep_file       = new File(filename);
        _hlr.WLog("write file byte[] :"+filename);
        try (FileOutputStream _fout_stream   = new FileOutputStream(_kep_file)) {
            _fout_stream.write(content);
        } catch (IOException e) {
            _hlr.WLog("write file:"+filename+" exc:"+e);
            return false;
        }
        return  true;
    }
}
