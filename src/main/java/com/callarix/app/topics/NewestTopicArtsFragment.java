/*
 * Shows a topic's articles with the newest search type; newInstance stores the topic id under the
 * key the base fragment reads back in onCreate.
 */
package com.callarix.app.topics;

import android.os.Bundle;

import com.callarix.pb.SollanorProto;

public class NewestTopicArtsFragment extends BaseTopicArtsFragment {

    public static NewestTopicArtsFragment newInstance(long topicId) {
        Bundle args = new Bundle();
        args.putLong(BaseTopicArtsFragment.TOPIC_ID, topicId);
        NewestTopicArtsFragment fragment = new NewestTopicArtsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SollanorProto.SEARCHTYPE getSearchType() {
        return SollanorProto.SEARCHTYPE.E_SEARCHT_NEW;
    }
}
