/*
 * Stores one tag list per type in the labels table and converts it to and from the ClassTagList
 * protobuf message. toLabels writes each ClassTag into the tagList blob as a length-delimited
 * message, and toClassTagList parses that blob back one message at a time. queryClassTagMD5 reads
 * only the type and MD5 columns and returns them as ClassTagList messages without tags.
 */
package com.callarix.model;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto;
import com.callarix.pb.SollanorProto.ClassTag;
import com.callarix.pb.SollanorProto.ClassTagList;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Table(name = Labels.TABLE_NAME, id = "_id")
public class Labels extends Model {

    public static final String TABLE_NAME = "labels";

    public static final String COL_TYPE = "type";
    public static final String COL_TAGMD5 = "tagMD5";
    public static final String COL_TAGLIST = "taglist";

    public static final String TAG = Labels.class.getSimpleName();

    /**
     * type is unique with REPLACE, so saving a second Labels for the same type overwrites the
     * earlier row.
     */
    @Column(name = COL_TYPE, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int type;

    @Column(name = COL_TAGMD5)
    public String tagMD5;

    @Column(name = COL_TAGLIST)
    public byte[] tagList;

    public ClassTagList toClassTagList() {
        ClassTagList.Builder builder = ClassTagList.newBuilder();

        builder.setType(this.type).setTagMD5(this.tagMD5);

        List<ClassTag> classTags = new ArrayList<ClassTag>();
        CodedInputStream codedInput = CodedInputStream.newInstance(this.tagList);
        try {
            while (!codedInput.isAtEnd()) {
                // readTag consumes the field key in front of each message, and its field number is
                // not checked.
                codedInput.readTag();
                ClassTag.Builder classTagBuilder = ClassTag.newBuilder();
                // readMessage reads the length prefix and merges exactly that many bytes into the
                // builder; null passes no extension registry.
                codedInput.readMessage(classTagBuilder, null);
                classTags.add(classTagBuilder.build());
            }
        } catch (IOException e) {
            // If the blob is malformed, the messages parsed before the error are kept and the rest
            // are dropped, so the result may be partial.
            e.printStackTrace();
        }

        builder.addAllTagList(classTags);

        return builder.build();
    }

    public static Labels toLabels(ClassTagList classTagList) {
        Labels label = new Labels();

        label.type = classTagList.getType();
        label.tagMD5 = classTagList.getTagMD5();

        List<ClassTag> classTags = classTagList.getTagListList();

        ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(arrayOutput);
        try {
            int size = classTags.size();
            for (int i = 0; i < size; ++i) {
                // Each tag is written under field number 1 with a length prefix, which is the
                // layout toClassTagList reads back.
                output.writeMessage(1, classTags.get(i));
            }
            // flush pushes CodedOutputStream's buffered bytes into arrayOutput; without it,
            // toByteArray could return a truncated blob.
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        label.tagList = arrayOutput.toByteArray();

        return label;
    }

    public static List<ClassTagList> queryClassTagMD5() {
        Cursor cursor = ActiveAndroid.getDatabase().query(Labels.TABLE_NAME,
                new String[] { COL_TYPE, COL_TAGMD5 }, null, null, null, null, null);
        List<ClassTagList> classTagLists = new ArrayList<ClassTagList>(cursor.getCount());

        while (cursor.moveToNext()) {
            ClassTagList.Builder builder = ClassTagList.newBuilder();

            builder.setType(cursor.getInt(0));
            builder.setTagMD5(cursor.getString(1));

            classTagLists.add(builder.build());
        }
        // The cursor is closed before the fallback, so it is released whether or not any rows were
        // found.
        cursor.close();

        // With no stored rows, it returns one entry per SollanorProto.CLASSTAGTYPE value, with an empty MD5.
        if (classTagLists.size() == 0) {
            SollanorProto.CLASSTAGTYPE[] values = SollanorProto.CLASSTAGTYPE.values();

            for (SollanorProto.CLASSTAGTYPE value : values) {
                ClassTagList.Builder builder = ClassTagList.newBuilder();

                builder.setType(value.getNumber());
                builder.setTagMD5("");

                classTagLists.add(builder.build());
            }
        }

        return classTagLists;
    }

}
