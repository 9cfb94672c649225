/*
 * A singleton that routes each push to one listener only, the one at the end of the list. dispatch
 * wraps the call in a Runnable that picks that listener when it runs on the main thread, not when
 * it is posted. The list is guarded by the instance lock, but delivery runs outside that lock, so
 * a listener may register or unregister from inside its callback.
 */
package com.elnorex.phonelocation.util.friend;

import android.os.Handler;
import android.os.Looper;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.common.vo.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.net.net.common.vo.RequestAskForFriendLocationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands friend and location pushes to the screen the user sees: every BaseActivity registers in
 * onCreate and unregisters in onDestroy, so the most recently registered listener is the top one.
 * Events are delivered on the main thread; with no listener they are dropped.
 */
public class FriendEventManager {

    public interface FriendEventListener {
        void onFriendRequest(JPushBean bean);

        void onFriendRequestStatus(JPushBean bean);

        void onFriendLocationRequest(RequestAskForFriendLocationMsg request);

        void onLocationReplyReceived(ReplyAskForFriendLocationMsg reply);
    }

    /**
     * One small callback per event type lets the four dispatch methods share the thread and
     * listener logic.
     */
    private interface Delivery {
        void deliver(FriendEventListener listener);
    }

    private static final FriendEventManager instance = new FriendEventManager();

    private final List<FriendEventListener> listeners = new ArrayList<FriendEventListener>();

    public static FriendEventManager getInstance() {
        return instance;
    }

    public synchronized void register(FriendEventListener listener) {
        // Removing first moves an already registered listener to the top instead of listing it
        // twice, e.g. A,B then register(A) gives B,A.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public synchronized void unregister(FriendEventListener listener) {
        listeners.remove(listener);
    }

    private synchronized FriendEventListener topListener() {
        return listeners.isEmpty() ? null : listeners.get(listeners.size() - 1);
    }

    private void dispatch(final Delivery delivery) {
        // The listener is chosen at run time, so an event posted from a background thread goes to
        // whichever screen is on top when the main thread runs it, or nowhere if none remains.
        Runnable r = () -> {
            FriendEventListener listener = topListener();
            if (listener != null) {
                delivery.deliver(listener);
            }
        };
        // On the main thread the event is delivered before dispatch returns; from other threads it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public void dispatchFriendRequest(final JPushBean bean) {
        dispatch(listener -> listener.onFriendRequest(bean));
    }

    public void dispatchFriendRequestStatus(final JPushBean bean) {
        dispatch(listener -> listener.onFriendRequestStatus(bean));
    }

    public void dispatchLocationRequest(final RequestAskForFriendLocationMsg request) {
        dispatch(listener -> listener.onFriendLocationRequest(request));
    }

    public void dispatchLocationReply(final ReplyAskForFriendLocationMsg reply) {
        dispatch(listener -> listener.onLocationReplyReceived(reply));
    }
}
