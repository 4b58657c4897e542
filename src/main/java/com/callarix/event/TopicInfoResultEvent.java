package com.callarix.event;

import com.callarix.pb.SollanorProto;

/**
 * 话题详情已取到
 */
public class TopicInfoResultEvent {

    public final SollanorProto.TopicDetail topic;

    public TopicInfoResultEvent(SollanorProto.TopicDetail topic) {
        this.topic = topic;
    }
}
