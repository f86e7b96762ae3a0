// Stand-in for Umeng feedback's FeedbackFragment (feedback service, not served by the registry):
// an empty screen, since no conversation can be loaded.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {
    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }
}
