/*
 * Base for the three step fragments of the phone-change flow. newInstance chooses the subclass
 * from the step number and stores the number in the arguments, onCreate reads it back into
 * section, and notifyListener reports that number to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package com.sydarel.newsconference.users.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BasePhoneFragment extends Fragment {
    /**
     * 每一步完成以后调用的接口
     */
    public interface OnFragmentInteractionListener {
        void onStepCompleted(int step);
    }


    public static BasePhoneFragment newInstance(int section) {
        // Step 1 maps to Phone1Fragment, step 2 to Phone2Fragment, and any other value to
        // Phone3Fragment.
        BasePhoneFragment fragment = section == 1 ? new Phone1Fragment():
                (section == 2 ? new Phone2Fragment() : new Phone3Fragment());
        Bundle args = new Bundle();
        args.putInt("paramSection", section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays 0 if the fragment was created without arguments, so only newInstance yields a correct
     * step number.
     */
    protected int section;
    private OnFragmentInteractionListener listener;

    /**
     * Does nothing while the fragment is detached, because listener is null then.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onStepCompleted(section);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the interface fails as soon as the fragment attaches,
            // not later when a step completes.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a destroyed activity.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = getArguments().getInt("paramSection");
        }


    }
}
