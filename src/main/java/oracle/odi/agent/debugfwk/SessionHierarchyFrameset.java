/*
 * Tracks which execution thread each part of a debugged session runs in. The constructor builds a
 * root frame for the session on the given thread; findThreadFrame then maps sessions and steps to
 * that root, and tasks to the frame of a task ancestor or, for a task directly under a parallel
 * node, to a new thread created through the owning DebugSessionObserver. Frames are cached in a
 * concurrent map under ids built from a prefix and the node's fully qualified id, and cleanup
 * empties that cache.
 */
package oracle.odi.agent.debugfwk;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.odi.debugfwk.core.internal.state.impl.AbstractExecutionThread;
import oracle.odi.debugfwk.server.api.IDebuggableComponent;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;
import oracle.odi.runtime.agent.execution.IExecNode;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionStep;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionTask;

final class SessionHierarchyFrameset {
    
    private final ThreadlaunchingFrame rootFrame;
    
    private final FrameMap threadFrames = new FrameMap ();
    
    /**
     * Supplies new task threads when a task starts under a parallel parent.
     */
    private final DebugSessionObserver mParent;
    
    SessionHierarchyFrameset (DebugSessionObserver pParent, IDebuggableSession pSession, AbstractExecutionThread pThread) {
        mParent = pParent;
        rootFrame = threadlaunchingFrame (pSession, pThread);
    }
    
    ThreadlaunchingFrame getRootFrame () {
        return rootFrame;
    }


    /**
     * Registers a frame under SESS__ plus the node id for a session, or SESS_TASK__ plus the node
     * id for a task, replacing any frame with that id. Sessions get a RootThreadlaunchingFrame
     * holding a weak reference to the session.
     */
    private synchronized ThreadlaunchingFrame threadlaunchingFrame (IDebuggableComponent pArtifact, AbstractExecutionThread pThread) {
        
        ThreadlaunchingFrame engineFrame = new ThreadlaunchingFrame ();
        
        if (pArtifact instanceof IDebuggableSession) { //if session
            engineFrame = new RootThreadlaunchingFrame ();
            ((RootThreadlaunchingFrame) engineFrame).sessRef = new WeakReference<IDebuggableSession> ((IDebuggableSession) pArtifact);
        }
        
        engineFrame.id = (pArtifact instanceof IDebuggableSessionTask 
                                                    ? "SESS_TASK__" 
                                                    : "SESS__")
                                                        + pArtifact.getExecNodeFQId();
        engineFrame.thread = pThread;                                    
        engineFrame.created = true;
        threadFrames.put (engineFrame.id, engineFrame);
        return engineFrame;
    }

    
    /**
     * Sessions and steps resolve to the root frame. For a task, parents are climbed until the
     * first step: a non-parallel parent that already has a task frame supplies it, while an
     * immediate parallel parent gives the task its own thread, created once and then reused from
     * the cache.
     */
    synchronized ThreadlaunchingFrame findThreadFrame (IDebuggableComponent pArtifact) {

    
        if (pArtifact instanceof IDebuggableSession) {
            return rootFrame;
        }
        else if (pArtifact instanceof IDebuggableSessionStep) {
            return rootFrame;
        }
        else {
            //walk up the parents
            IDebuggableSessionTask task = (IDebuggableSessionTask) pArtifact;
            for (IExecNode parent = task.getParentExecNode(); parent != null; ) {
                if ( !parent.isStep ()) {
                    
                    if (parent.isParallel()) {
                        
                        // a task whose immediate parent is parallel runs in its own thread
                        if (task.getParentExecNode ().getFQId().equals(parent.getFQId()) ) {

                            String id = "SESS_TASK__" + pArtifact.getExecNodeFQId();
                            // Reuses the task's own frame so repeated calls do not start a second
                            // thread.
                            if (threadFrames.get (id) != null) {
                                AgentDebuggerLogger.log (Level.FINE, "exiting child task with immediate parent as parallel task");
                                return threadFrames.get (id);
                            }

                            //get parent thread first
                            AbstractExecutionThread parentThread = null;
                            
                            // Searches from the parallel parent upward, stopping at the first
                            // step, for the nearest ancestor task that already owns a thread.
                            for (IExecNode threadsParent = parent; threadsParent != null; ) {
                                if (!threadsParent.isStep()) {
                                    String id2 = "SESS_TASK__" + threadsParent.getFQId();
                                    if (threadFrames.get (id2) != null) {
                                        parentThread = threadFrames.get (id2).thread;
                                        break;
                                    }
                                    threadsParent = threadsParent.getParent();
                                } else {
                                    break;
                                }
                            }
                            
                            // The root thread is used when no ancestor task has a frame, for
                            // example a parallel node sitting directly under a step.
                            if (parentThread == null) { //assign root thread as parent
                                parentThread = rootFrame.thread;
                            }
                            
                            AbstractExecutionThread newThread = mParent.createNewSessionTaskThread (task, parentThread);
                            return threadlaunchingFrame (pArtifact, newThread);
                        }
                    }
                    else {
                        String id = "SESS_TASK__" + parent.getFQId();
                        if (threadFrames.get (id) != null) {
                            return threadFrames.get (id);
                        }
                    }
                    parent = parent.getParent();
                }
                else {
                    // A step ends the climb, so a task below a step with no task frame in between
                    // runs in the root frame.
                    break;
                }
            }
        }
        return rootFrame;
    }
    
    
    /**
     * Only the cache is cleared; the root frame field stays set.
     */
    void cleanup () {
        threadFrames.clear ();
    }
    
    static class Frame {
        protected String id;
    }
    
    
    static class ThreadlaunchingFrame extends Frame { 
        
        /**
         * Set to true whenever threadlaunchingFrame builds a frame; setCreated can change it
         * later.
         */
        protected boolean created = false;
        
        protected AbstractExecutionThread thread;    
        
        void setCreated (boolean pVal) {
            created = pVal;
        }
        
        AbstractExecutionThread getThread () {
            return thread;
        }
    }
    
    static class RootThreadlaunchingFrame extends ThreadlaunchingFrame {
        /**
         * Weak, so the frame alone does not keep the session object reachable.
         */
        protected WeakReference<IDebuggableSession> sessRef;
    }
    
    
    private static class FrameMap {
        /**
         * ConcurrentHashMap rejects null keys and values; the ids built above are never null.
         */
        private Map<String, ThreadlaunchingFrame> frames = new ConcurrentHashMap<String, ThreadlaunchingFrame>();
        
        private void put (String pKey, ThreadlaunchingFrame pFrame) {
            frames.put (pKey, pFrame);
        }
        
        public ThreadlaunchingFrame get (String pKey) {
            return frames.get (pKey);
        }
        
        public Frame remove (String pKey) {
            return frames.remove (pKey);
        }
        
        public void clear () {
            frames.clear();
        }
    }       
}
