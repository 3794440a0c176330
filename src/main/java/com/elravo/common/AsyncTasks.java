/*
 * Runs queued tasks one at a time on a single worker thread. Callers add TaskBody objects through
 * InsertTask into a fixed ring of 10 slots, guarded by the object's lock. The worker wakes every
 * 10 ms or when unparked, moves the ring's contents into _task_lst and calls each task's
 * TaskDoing, so DoTask and its callback both run on the worker. Stop ends the loop; pending tasks
 * are then dropped, and InsertTask refuses work until Restart.
 */
package com.elravo.common;

import com.elravo.base.BiosHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class AsyncTasks implements Runnable {

    private static AsyncTasks _async_task;

    private BiosHandler _hlr;
    protected Thread _work_thr;
    protected volatile boolean _bRuning;
    protected volatile boolean _bWorking;

    protected List<TaskBody> _task_lst;

    /**
     * Ring buffer that always keeps one slot empty to tell full from empty, so at most 9 tasks
     * wait; in equal to out means empty.
     */
    private TaskBody[] _wait_lst;
    private int _in_pos;    //写入位置
    private int _out_pos;   //输出位置

    public static AsyncTasks Get(BiosHandler hlr)
    {
        if ( _async_task == null )
        {
            _async_task = new AsyncTasks(hlr);
            _async_task.Restart();
        }
        return _async_task;
    }

    public static AsyncTasks Get()
    {   return _async_task; }

    public static BiosHandler BHDL() {
        return _async_task == null
                ? null : _async_task._hlr;
    }

    public AsyncTasks(BiosHandler hlr)
    {
        _work_thr = null;
        _bRuning = false;
        _bWorking = false;
        _hlr = hlr;

        _task_lst = new ArrayList<TaskBody>();
        _wait_lst = new TaskBody[10];
        _in_pos = 0;
        _out_pos = 0;
    }

    private int GetDoTask ()
    {
        if(_task_lst.isEmpty()) LoadTask();
        return _task_lst.size();
    }

    // 有一个空余
    private boolean IsFull ()
    {
        // Unwraps the read position past the write position. For example, in 9 and out 0 give 10,
        // and in+1 = 10 means full; in 3 and out 4 give 4, which is also full.
        int enable_in_pos = _out_pos < _in_pos
                ? _out_pos + _wait_lst.length
                : _out_pos;
        if((_in_pos +1) == enable_in_pos) return true;
        return false;
    }

    private int waitCts ()
    {
        // For example, in 2 and out 7 give 12 - 7 = 5 tasks waiting.
        int in_pos =  _in_pos < _out_pos
                ? _in_pos + _wait_lst.length
                : _in_pos;
        return in_pos - _out_pos;
    }

    public synchronized int AddTask (TaskBody task){
        if(IsFull ()) {
            return -1;
        } else {
            _wait_lst[_in_pos] = task;
            _in_pos ++;
            _in_pos %= _wait_lst.length;
        }
        return 0;
    }

    public synchronized void ClearTask(){

        int cts = waitCts();
        for(int i=0; i< cts; ++i) {
            _wait_lst[_out_pos] = null;
            _out_pos ++;
            _out_pos %= _wait_lst.length;
        }
        _in_pos = 0;
        _out_pos = 0;
        _task_lst.clear();
    }

    public int InsertTask( TaskBody task )
    {
        // After Stop, tasks are refused with -2 until Restart sets _bWorking again; a full ring
        // gives -1.
        if(!_bWorking) {  return  -2;  }

        Restart ();
        if(AddTask( task ) != 0)
        {   return -1;  }

        // Wakes the worker from its 10 ms park so the task starts without waiting out the timeout.
        LockSupport.unpark ( _work_thr );
        return 0;
    }

    public synchronized void LoadTask()
    {
        int cts = waitCts();
        while( cts > 0 )
        {   -- cts;
            TaskBody task = _wait_lst[_out_pos];
            _wait_lst[_out_pos] = null;
            _out_pos++;
            _out_pos %= _wait_lst.length;
            _task_lst.add(task);
        }
    }

    public synchronized void Restart(){

        // A terminated thread cannot be started again, so a new one is made; if the old thread is
        // still running, its loop simply continues once _bWorking is true again.
        if (_work_thr == null || _work_thr.getState() == Thread.State.TERMINATED)
        {
            _work_thr = new Thread(this);
        }

        if ( !_bWorking )
            _bWorking = true;

        // start() is called only on a thread that has not been started yet.
        if ( _work_thr.getState() == Thread.State.NEW )
            _work_thr.start();
    }

    public void Stop() {

        _bWorking = false;
        if ( _bRuning )
            LockSupport.unpark ( _work_thr );
    }

    public void TaskBack(){}

    //等待几毫秒
    public void WaitTime (int wait_time)
    {
        long untilTime = System.currentTimeMillis()
                + wait_time;
        // parkUntil takes an absolute time in milliseconds; an unpark from InsertTask or Stop ends
        // the wait early.
        LockSupport.parkUntil ( untilTime );
    }

    @Override
    public void run() {

        int cts;
        _hlr.VLog ( "async task  thread running --- -- -" );
        _bRuning = true;

        while (_bWorking)
        {
            WaitTime(10);
            if ( !_bWorking )
                break;

            cts = GetDoTask ();
            for ( int i=0; i<cts; ++i ) {

                // Reloading inside the loop also pulls in tasks that arrived while earlier ones
                // ran, while cts still caps how many run before the next wait.
                LoadTask();
                TaskBody t_task = _task_lst.get(0);
                _task_lst.remove(0);
                t_task.TaskDoing();

                if ( !_bWorking ) break;
            }
        }

        // Pending tasks are discarded without any callback.
        ClearTask();
        _bRuning = false;
        _hlr.VLog( "FileStore async thread stoping --- -- -" );
    }

    public abstract static class TaskCallback {
        public abstract void callBack(TaskBase args); //成功回调
        public abstract void onError( TaskBase args, int errorCode); //失败回调
    }

    public abstract static class TaskBase
    {
        public abstract String TaskType();
        public abstract int DoTask();
        public abstract String TaskId();

        public void VLog( String log ){
            if( BHDL() != null )
                BHDL().VLog( log );
        }

        public void DLog( String log ){
            if( BHDL() != null )
                BHDL().DLog( log );
        }

        public void WLog( String log ){
            if( BHDL() != null )
                BHDL().WLog( log );
        }
    }

    public abstract static class TaskBody extends TaskBase {

        private static int _task_seq = 0;

        public static int NewTaskSeq()
        {   return ++_task_seq;   }

        protected String _task_id;
        protected TaskCallback _back;

        public TaskBody(TaskCallback back)
        {
            // Calls the subclass's TaskType while this object is still being built, so TaskType
            // must not rely on subclass fields; ids look like "PreAuth.3".
            _task_id = TaskType() + "." + NewTaskSeq();
            _back = back;

            VLog( "create new task:" + TaskId() );
        }

        @Override
        public String TaskId()
        {   return  _task_id;    }

        public void TaskDoing()
        {
            VLog("task:" + TaskId() + " begin DoTask");
            int rst = DoTask();
            VLog("call task:" + TaskId() + " rst:" + rst);

            // Zero means success; any other value goes to onError with that code.
            if ( rst == 0 )
                _back.callBack (this);
            else
                _back.onError (this, rst);
        }
    }
}
