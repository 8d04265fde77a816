package com.tds.xdg.authorization;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.tds.xdg.authorization.signin.AbstractSignInTask;
import com.tds.xdg.authorization.signin.FacebookSignInImpl;
import com.tds.xdg.authorization.signin.GoogleSignImpl;
import com.tds.xdg.authorization.signin.GuestSignInImpl;

/**
 * Runs a sign-in of one type (Google 3, Facebook 4, Guest 7) from a headless fragment of the
 * activity, so the provider screen's result comes back to that fragment and on to the task.
 */
public class AuthorizationTask {
    private static final String HOST_TAG = "tds_authorization_host";
    private final Activity mActivity;

    public AuthorizationTask(Activity activity) {
        this.mActivity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void signIn(int type, AuthorizationSaveThirdTokenStub stub) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        HostFragment host = (HostFragment) fragmentManager.findFragmentByTag(HOST_TAG);
        if (host == null) {
            host = new HostFragment();
            fragmentManager.beginTransaction().add(host, HOST_TAG).commitNowAllowingStateLoss();
        }
        AbstractSignInTask task;
        if (type == 3) {
            task = new GoogleSignImpl(host, stub);
        } else if (type == 4) {
            task = new FacebookSignInImpl(host, stub);
        } else if (type == 7) {
            task = new GuestSignInImpl(host, stub);
        } else {
            throw new IllegalArgumentException("unsupported sign-in type: " + type);
        }
        host.setTask(task);
        stub.signInStart();
        task.login();
    }

    /** Holds the running task and hands it the result of the screen it started. */
    public static class HostFragment extends Fragment {
        private AbstractSignInTask mTask;

        void setTask(AbstractSignInTask task) {
            if (mTask != null) {
                mTask.release();
            }
            mTask = task;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (mTask != null) {
                mTask.onActivityResult(requestCode, resultCode, data);
                setTask(null);
            }
        }
    }
}
