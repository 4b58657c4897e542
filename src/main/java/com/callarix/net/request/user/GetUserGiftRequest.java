/*
 * Pulls one page of the logged-in user's gifts under command 117 and mirrors it into the local
 * UserGift store. The anchor selects the page. On a response, refreshdb first deletes the stored
 * gifts when the anchor is 0, then saves each gift returned, then calls UserGift.notifyChange so
 * that watchers can reload.
 */
package com.callarix.net.request.user;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.UserGift;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class GetUserGiftRequest extends PBRequest<SollanorProto.SCGetUserGiftRet>{
	
    /**
     * Defaults to 0, so without setAnchor the request asks for the first page and clears the
     * stored gifts.
     */
    private int mAnchor;
    /**
     * Captured at construction and used for the header, the delete and the conversion, so all
     * three refer to the same user.
     */
    private long mLoginUserId;
	
	public GetUserGiftRequest(Response.Listener<SollanorProto.SCGetUserGiftRet> listener,
			Response.ErrorListener errorListener) {
		super(SollanorProto.SCGetUserGiftRet.getDefaultInstance(), listener, errorListener);
		
		mLoginUserId=Profile.getUserId(SollaNorApplication.App);
	}
	
	public GetUserGiftRequest setAnchor(int aAnchor) {
		this.mAnchor=aAnchor;
		return this;
	}

	@Override
	protected void refreshdb(int code, SollanorMessage.MsgHeader header, SollanorProto.SCGetUserGiftRet output) {
		super.refreshdb(code, header, output);

		List<SollanorProto.UserGift> userGiftList=output.getUGiftsList();
		// 拉取第一页时先清空本地已有的礼物
		if(mAnchor==0){
		    // Later pages only append, so gifts saved from earlier pages stay.
		    UserGift.deleteUserGiftByUserId(mLoginUserId);
		}
		// An empty list skips saving but still notifies, so after a cleared first page watchers
		// see no gifts.
		if(userGiftList!=null && userGiftList.size()>0){
			userGiftListToModel(userGiftList);
		}
		UserGift.notifyChange();
	}
	
	/**
	 * Converts each protobuf gift together with the owner id and saves it, one at a time in list
	 * order.
	 */
	private void userGiftListToModel(List<SollanorProto.UserGift> userGiftList){
		for(int i=0;i<userGiftList.size();i++){
			SollanorProto.UserGift pb=userGiftList.get(i);
			
			UserGift gift=UserGift.convertFromPb(mLoginUserId, pb);
			gift.save();
		}
	}

	@Override
	protected byte[] getRequestBody() {
		return SollanorProto.CSGetUserGift.newBuilder().
				           setAnchor(mAnchor).
				           build().
				           toByteArray();
	}

	@Override
	protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(117).
				setUserId(mLoginUserId).
				setToken(Profile.getToken()).
				setGuid(Profile.getGUID(SollaNorApplication.App));
	}

}
