/*
 * Stand-in for the XXPermissions library (com.hjq.permissions): the headless fragment that asks the
 * platform for the missing permissions (ActivityResultContracts.RequestMultiplePermissions) and
 * reports the answer through XXPermissions.deliver, then removes itself.
 */
package com.hjq.permissions;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private static final String TAG = "com.hjq.permissions.PermissionFragment";

    private final ActivityResultLauncher<String[]> mLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onResult());

    private List<String> mPermissions;
    private OnPermissionCallback mCallback;
    private boolean mRequested;

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = new ArrayList<>(permissions);
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            // Recreated by the system after the request's callback was lost: nothing to report.
            detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mRequested && mCallback != null) {
            mRequested = true;
            // Every permission goes through the platform's runtime request here, whereas the
            // library sends special permissions, such as drawing over other apps or all-files
            // access, to their settings pages.
            mLauncher.launch(mPermissions.toArray(new String[0]));
        }
    }

    private void onResult() {
        FragmentActivity activity = getActivity();
        OnPermissionCallback callback = mCallback;
        mCallback = null;
        detach();
        if (callback != null && activity != null) {
            XXPermissions.deliver(activity, mPermissions, callback);
        }
    }

    private void detach() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
