/*
 * Builds a request for the changes in one user's relation groups, and handles the reply by queuing
 * one GetRelationRequest per changed group and deleting the locally stored groups that the server
 * reports as removed. The caller constructs it and may set the type and symbols through the
 * chained setters before queuing; getRequestBody reads that state when the request is sent. The
 * type set here is reused for every follow-up fetch and every deletion, so both stay in the same
 * relation category.
 */
package com.callarix.net.request.relation;

import android.content.Context;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.RelationUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.List;

/**
 * 获取关系数据的更新，并按需拉取各分组的关系
 */
public class GetRelationUpdateRequest extends PBRequest<SollanorProto.SCGetRelationUpdateRet> {

    /**
     * Application context, used for profile lookups and for creating the follow-up requests after
     * the reply arrives.
     */
    private Context mContext;

    /**
     * 获取自己或则别人的
     */
    private long userId;
    /**
     * Logged-in id captured at construction; getRequestBody compares it with userId to decide
     * whether the body names a user.
     */
    private long loginUserId;

    /**
     * Relation type sent to the server and reused for follow-ups and deletions; it stays 0 if
     * setType is never called.
     */
    private int mType;

    /**
     * Symbols are added to the body only when non-null; an empty list adds nothing.
     */
    private List<SollanorProto.RelationSymbol> mSymbols;

    public GetRelationUpdateRequest(Context context, long userId, Response.Listener<SollanorProto.SCGetRelationUpdateRet> listener) {
        super(SollanorProto.SCGetRelationUpdateRet.getDefaultInstance(), listener);
        mContext = context.getApplicationContext();
        this.userId = userId;
        loginUserId = Profile.getUserId(context);
    }

    public GetRelationUpdateRequest setType(int type) {
        mType = type;
        return this;
    }

    public GetRelationUpdateRequest setRelationSymbols(List<SollanorProto.RelationSymbol> symbols) {
        mSymbols = symbols;
        return this;
    }

    @Override
    protected byte[] getRequestBody() {
        SollanorProto.CSGetRelationUpdate.Builder builder = SollanorProto.CSGetRelationUpdate.newBuilder();
        builder.setType(mType);
        if (mSymbols != null) {
            builder.addAllRlsybols(mSymbols);
        }
        // 查询他人时才填写用户 id
        if (userId != loginUserId) {
            builder.setUserid(userId);
        }
        return builder.build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(0x0193).setUserId(Profile.getUserId(mContext)).setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
    }

    @Override
    protected void refreshdb(int statusCode, SollanorMessage.MsgHeader header, SollanorProto.SCGetRelationUpdateRet body) {
        super.refreshdb(statusCode, header, body);
        List<SollanorProto.RelationSymbol> ls = body.getRlsymbolsList();
        if (ls != null) {
            // The logged-in user's own update fetches every listed group, while another user's
            // fetches at most two. For example, five symbols give len 2 and one symbol gives 1.
            // The comparison uses the current profile id rather than the id captured at
            // construction.
            int len = userId == Profile.getUserId(mContext) ? ls.size() : Math.min(2, ls.size());
            for (int i = 0; i < len; i++) {
                // Each follow-up starts at the group's begin id, uses the same type and is given
                // no listener.
                GetRelationRequest request = new GetRelationRequest(mContext, userId, null);
                request.setBeginId(ls.get(i).getBeginId());
                request.setType(mType);
                SollaNorApplication.getRequestQueue().add(request);
            }

            // Deleted groups are removed only inside the non-null branch, and after the fetches
            // are queued.
            List<Long> iterator = body.getDelBeginIdList();
            for (Long l : iterator) {
                RelationUtil.deleteGroupRelation(userId, mType, l.longValue());
            }
        }
    }

}
