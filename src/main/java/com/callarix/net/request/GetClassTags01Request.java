/*
 * Asks for class tag lists under command 23 and sends the locally stored ClassTagList entries from
 * TagsForArticle.queryClassTagMD5. It saves each returned list that has tags. The stored lists are
 * read once in the constructor, so the request body reflects the database when the request was
 * created, not when it is sent.
 */
package com.callarix.net.request;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.model.TagsForArticle;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class GetClassTags01Request  extends PBRequest<SollanorProto.SCGetClassTags01Ret> {

    private final Context mContext;
    private final List<SollanorProto.ClassTagList> tags;
    public GetClassTags01Request(Context c,
            Response.Listener<SollanorProto.SCGetClassTags01Ret> listener) {
        super(SollanorProto.SCGetClassTags01Ret.getDefaultInstance(), listener);
        mContext = c.getApplicationContext();
        // This runs on the constructing thread, so creating the request already queries the
        // database.
        tags = TagsForArticle.queryClassTagMD5();
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header,
            SollanorProto.SCGetClassTags01Ret body) {
        List<SollanorProto.ClassTagList> classTagLists = body.getTagsList();
        for(int i = 0; i < classTagLists.size(); i++){
            SollanorProto.ClassTagList item = classTagLists.get(i);            
            // Lists with zero tags are skipped and nothing is saved for them; for example, a reply
            // with lists of 3, 0 and 5 tags saves two converted items.
            if(item.getTagListCount() > 0){
                TagsForArticle.toLabels(item).save(); 
            }
        }
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetClassTags01.Builder builder = SollanorProto.CSGetClassTags01.newBuilder();
       
        builder.addAllTags(tags);
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(23).setUserId( Profile.getUserId(mContext))
        .setToken(Profile.getToken())
        .setGuid( Profile.getGUID(mContext));
        
    }

}
