/*
 * Base for the cache file requests. Task's doWork delegates to the subclass's doSpecificWork, and
 * the four Task callbacks are forwarded one-to-one to a RequestListener. The listener is held
 * weakly, so a pending task does not keep its listener alive; once the listener is collected, the
 * callbacks are silently dropped.
 */
package com.ixnenix.gym7.cache;

import com.ixnenix.gym7.task.Task;
import com.parse.ParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class RequestTask<Tresult> extends Task<Void,Void,Tresult>{
    public  interface RequestListener<Tresult>{
        void onRequestSuccess(Tresult result);
        void onRequestCancelled(Exception ex);
        void onRequestFailed(Exception ex);
        void onRequestStart();
    }
    /**
     * Weak so an outstanding request does not keep its listener from being collected; each
     * callback checks get() before calling it.
     */
    protected WeakReference<RequestListener<Tresult>> mListener;
    public RequestTask(RequestListener<Tresult> listener){
        mListener = new WeakReference<RequestListener<Tresult>>(listener);
    }

    @Override
    protected Tresult doWork() throws Exception, ParseException {
        return doSpecificWork();
    }

    @Override
    protected void onTaskCompleted(Tresult result) {
        if(mListener!=null&&mListener.get()!=null){
            mListener.get().onRequestSuccess(result);
        }
    }

    @Override
    protected void onTaskCancelled(Exception ex) {
        if(mListener!=null&&mListener.get()!=null){
            mListener.get().onRequestCancelled(ex);
        }
    }

    @Override
    protected void onTaskFailed(Exception ex) {
        if(mListener!=null&&mListener.get()!=null){
            mListener.get().onRequestFailed(ex);
        }
    }

    @Override
    protected void onTaskStart() {
        if(mListener!=null&&mListener.get()!=null){
            mListener.get().onRequestStart();
        }
    }

    /**
     * The actual work; it may throw only IOException or ParseException, so subclasses wrap other
     * checked errors in IOException.
     */
    public abstract Tresult doSpecificWork() throws IOException, ParseException;
}
