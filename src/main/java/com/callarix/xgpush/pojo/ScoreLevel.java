package com.callarix.xgpush.pojo;

import java.io.Serializable;

public class ScoreLevel implements Serializable {

    public int total;//购买时账户已积累的总分数
    public int level;//账户目前的等级
    /**
     * Read as a flag: the score toast appears only when this is 1.
     */
    public int isLevelGoup;//等级是否会变化
    public int addScore;//本次操作增加的积分
    public int totalLevel;//最大等级
    public int nextlScore;//升级下一个等级需要积累的分数
    public int lScore;//当前级别总分数
}
