/*
 * Drives blinking: one background thread flips the shared animationState_ flag about once a second
 * and calls stateChanged on every registered request. The thread is started by the first
 * addToAnimation and stopped when removeFromAnimation empties the list, so a later add starts a
 * fresh one. Requests are deduplicated by listener and call data.
 */
package com.dalnelin.fixometer;

import java.util.EventListener;
import java.util.Vector;

public class Animator {

    static boolean animationState_ = true;
    private static AnimationThread animationThread_ = null;

    static class AnimationRequest {

        AnimationListener al_;
        Object call_data_;

        AnimationRequest(AnimationListener al, Object call_data) {
            al_ = al;
            call_data_ = call_data;
        }

        /**
         * Two requests are equal when their listeners are equal and their call data are both null
         * or equal. hashCode combines the same two values, 29 times the listener hash plus the
         * data hash, so it agrees with equals.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AnimationRequest)) return false;
            final AnimationRequest animationRequest = (AnimationRequest) o;
            if (!al_.equals(animationRequest.al_)) return false;
            if (call_data_ != null ? !call_data_.equals(animationRequest.call_data_) : animationRequest.call_data_ != null) return false;
            return true;
        }

        public int hashCode() {
            int result;
            result = al_.hashCode();
            result = 29 * result + (call_data_ != null ? call_data_.hashCode() : 0);
            return result;
        }

    }

    private static class AnimationThread extends Thread {

        private boolean done = false;

        public void run() {
            while (!done) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
                // The flag is flipped before the listeners are told, so each of them reads the new
                // state.
                animationState_ = !animationState_;
                // A copy, since requests may be removed meanwhile.
                Vector requests = (Vector)requestList_.clone();
                for (int i = 0; i < requests.size(); i ++) {
                    AnimationRequest ar = (AnimationRequest)requests.elementAt(i);
                    ar.al_.stateChanged (ar.call_data_);
                }
            }
        }

        /**
         * The thread notices the flag only after its current sleep, so it may run one more
         * toggle-and-notify pass before it exits.
         */
        void stopAnimation() {
            done = true;
        }
    }

    private static Vector requestList_ = new Vector();

    static void addToAnimation(AnimationRequest ar)     {
        synchronized(requestList_) {
            if (!requestList_.contains(ar)) {
                requestList_.addElement(ar);
            }
        }
        if (animationThread_ == null) {
            animationThread_ = new AnimationThread();
            animationThread_.start();
        }
    }

    static boolean isInAnimation(AnimationListener al, Object o) {
        synchronized(requestList_) {
            for (int i = 0; i < requestList_.size(); i ++) {
                AnimationRequest ar = (AnimationRequest)requestList_.elementAt(i);
                if (ar.al_.equals(al) && ar.call_data_.equals(o)) {
		    return true;
		}
            }
            return false;
        }
    }

    /**
     * Removes only the first request whose listener and call data equal the arguments. An Alarm
     * passes itself as both, which matches the request it added.
     */
    static void removeFromAnimation(AnimationListener al, Object o) {
        synchronized(requestList_) {
            int indexToSquash = -1;
            for (int i = 0; i < requestList_.size(); i ++) {
                AnimationRequest ar = (AnimationRequest)requestList_.elementAt(i);
                if (ar.al_.equals(al) && ar.call_data_.equals(o)) {
                    indexToSquash = i;
                    break;
                }
            }

            if (indexToSquash == -1)
                return;

            requestList_.removeElementAt(indexToSquash);
            // Dropping the reference lets the next addToAnimation start a new thread.
            if (requestList_.size() == 0 && animationThread_ != null) {
                animationThread_.stopAnimation();
                animationThread_ = null;
            }
        }
    }

    interface AnimationListener extends EventListener {
        void stateChanged(Object callData);
    }
}
