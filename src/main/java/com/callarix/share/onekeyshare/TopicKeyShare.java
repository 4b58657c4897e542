/*
 * Topic share data: passes the topic string to BaseKeyShare, and its success hook is empty.
 */
package com.callarix.share.onekeyshare;

public class TopicKeyShare extends BaseKeyShare {

	public TopicKeyShare(String topic) {
		super(topic);
	}

    @Override
    protected void onShareSuccess() {
    }
    
}
