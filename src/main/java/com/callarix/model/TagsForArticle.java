/*
 * Caches the publishing tag lists by type, each with an MD5 the server uses to detect changes.
 * toLabels packs a ClassTagList proto into a row, storing its tags as concatenated
 * length-delimited messages. toClassTagList reads those bytes back. queryClassTagMD5 collects the
 * stored type/MD5 pairs to send to the server, using empty MD5s for every enum type when nothing
 * is cached.
 */
package com.callarix.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto.CLASSTAGTYPE;
import com.callarix.pb.SollanorProto.ClassTag;
import com.callarix.pb.SollanorProto.ClassTagList;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存的文章类型和md5,不同类型的md5是不一样的
 *
 */
@Table(name = TagsForArticle.TABLE_NAME, id = BaseColumns._ID)
public class TagsForArticle extends Model {
    public static final String COL_TYPE = "type";
    public static final String COL_TAGMD5 = "tagMD5";
    public static final String COL_TAGLIST = "taglist";
    public static final String TABLE_NAME = "tags_for_artilce";
    public static final String TAG = TagsForArticle.class.getSimpleName();

    /**
     * Unique with REPLACE keeps one row per type, so saving fresher tags for a type replaces the
     * old row.
     */
    @Column(onUniqueConflict = Column.ConflictAction.REPLACE, name = COL_TYPE, unique = true)
    public int type;

    @Column(name = COL_TAGMD5)
    public String tagMD5;

    @Column(name = COL_TAGLIST)
    public byte[] tagList;

    /**
     * Each tag is written as field 1 with a length prefix, the same wire layout as a repeated
     * message field 1. toClassTagList depends on this layout.
     */
    public static TagsForArticle toLabels(ClassTagList proto) {
        TagsForArticle labels = new TagsForArticle();
        labels.type = proto.getType();
        labels.tagMD5 = proto.getTagMD5();
        List<ClassTag> tags = proto.getTagListList();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CodedOutputStream dos = CodedOutputStream.newInstance(baos);
        try {
            for (int i = 0; i < tags.size(); i++) {
                ClassTag item = tags.get(i);
                dos.writeMessage(1, item);
            }
            // flush pushes the CodedOutputStream's buffer into baos; without it toByteArray could
            // miss the last bytes. If writing fails, the bytes written so far are still stored.
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        labels.tagList = baos.toByteArray();
        return labels;
    }

    // 查询各类型发布标签的MD5值
    public static List<ClassTagList> queryClassTagMD5() {
        // Only type and MD5 are read, so the returned protos carry no tags.
        Cursor cursor = ActiveAndroid
                .getDatabase()
                .query(TABLE_NAME,
                        new String[] { TagsForArticle.COL_TYPE,
                                TagsForArticle.COL_TAGMD5 }, null, null, null,
                        null, null);
        List<ClassTagList> tagMdList = new ArrayList<ClassTagList>(
                cursor.getCount());
        while (cursor.moveToNext()) {
            ClassTagList.Builder builder = ClassTagList.newBuilder();
            builder.setType(cursor.getInt(0));
            builder.setTagMD5(cursor.getString(1));
            tagMdList.add(builder.build());
        }
        cursor.close();

        // 如果cursor 为空,说明数据库里面都没有记录.那么返回最新的
        if(tagMdList.size() == 0) {
            CLASSTAGTYPE[] enumType = CLASSTAGTYPE.values();
            for (CLASSTAGTYPE classtagtype : enumType) {
                ClassTagList.Builder builder = ClassTagList.newBuilder();
                builder.setType(classtagtype.getNumber());
                builder.setTagMD5("");
                tagMdList.add(builder.build());
            }
        }
        return tagMdList;
    }

    public ClassTagList toClassTagList() {
        ClassTagList.Builder builder = ClassTagList.newBuilder();
        builder.setType(type).setTagMD5(tagMD5);
        List<ClassTag> tagList = new ArrayList<ClassTag>();
        CodedInputStream dis = CodedInputStream.newInstance(this.tagList);
        try {
            while (!dis.isAtEnd()) {
                // readTag consumes the field key without checking its number; readMessage then
                // reads the length-prefixed body into the builder. A read error keeps the tags
                // parsed before it.
                dis.readTag();
                ClassTag.Builder tb = ClassTag.newBuilder();
                dis.readMessage(tb, null);
                tagList.add(tb.build());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        builder.addAllTagList(tagList);
        return builder.build();
    }
}
