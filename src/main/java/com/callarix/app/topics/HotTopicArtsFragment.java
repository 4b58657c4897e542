/*
 * Shows a topic's articles with the hot search type; newInstance stores the topic id under the key
 * the base fragment reads in onCreate.
 */
package com.callarix.app.topics;

import android.os.Bundle;

import com.callarix.pb.SollanorProto;

public class HotTopicArtsFragment extends BaseTopicArtsFragment {

    public static HotTopicArtsFragment newInstance(long topicId) {
        Bundle args = new Bundle();
        args.putLong(BaseTopicArtsFragment.TOPIC_ID, topicId);
        HotTopicArtsFragment fragment = new HotTopicArtsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SollanorProto.SEARCHTYPE getSearchType() {
        return SollanorProto.SEARCHTYPE.E_SEARCHT_HOT;
    }
}
