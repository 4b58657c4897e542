/*
 * Base fragment that holds the shared NetworkManager, fetched in onCreate, and passes requests to
 * it.
 */
package com.callarix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;

/**
 * The type Base fragment.
 */
public class BaseFragment extends Fragment {

    /**
     * The Root view.
     */
    View rootView;
    /**
     * The Request manager.
     */
    protected NetworkManager requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestManager exists only after onCreate, so submitRequest must not be called before
        // it.
        requestManager = NetworkManager.getInstance(getActivity());
    }

    /**
     * Submit request.
     *
     * @param addRequest the add request
     */
    protected void submitRequest(NetworkRequest addRequest) {
        // Requests go to the manager, which must also be used to cancel them.
        requestManager.addRequest(addRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
