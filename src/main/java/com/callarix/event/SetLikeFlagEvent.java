package com.callarix.event;

import com.callarix.model.Article;

/**
 * 点赞状态已改变: 改变后的动态
 */
public class SetLikeFlagEvent {

    public final Article mArticle;

    public SetLikeFlagEvent(Article article) {
        this.mArticle = article;
    }
}
