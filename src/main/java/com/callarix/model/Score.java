/*
 * Stores a serialized ScoreLevel protobuf as a byte blob in an ActiveAndroid row. toScoreLevel
 * parses the blob back when it is read.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto.ScoreLevel;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * 分值表类
 */
@Table(name = Score.TABLE_NAME, id = BaseColumns._ID)
public class Score extends Model {
    public static final String TABLE_NAME = "score";
    public static final String COL_DATA = "data";

    private static final String TAG = Score.class.getSimpleName();

    @Column(name = COL_DATA)
    public byte[] data;

    /**
     * Returns null when data is null or fails to parse; the parse error is printed, not thrown.
     */
    public ScoreLevel toScoreLevel() {
        ScoreLevel level = null;
        try {
            if (data != null)
                level = ScoreLevel.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return level;
    }
}
