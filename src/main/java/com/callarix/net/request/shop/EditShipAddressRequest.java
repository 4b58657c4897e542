/*
 * Sends one ship-address operation, chosen by a SHIPADDROP value, together with an address
 * converted from ConsigneesAddress. The operation is fixed at construction, the address is
 * supplied afterwards, and getRequestBody refuses to build without it. The header carries command
 * id 508 with token, GUID and user id, and every instance uses a NoRetryPolicy.
 */
package com.callarix.net.request.shop;

import com.callarix.app.SollaNorApplication;
import com.callarix.config.Profile;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.NoRetryPolicy;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorMessage;

import java.security.InvalidParameterException;

public class EditShipAddressRequest extends PBRequest<SollanorMall.SCEditShipAddressRet> {
    /**
     * Stored as the enum's number so it goes straight into the message's integer op field. It is
     * final, so each instance performs exactly one operation.
     */
    private final int op;
    private ConsigneesAddress mConsigneesAddress;

    public EditShipAddressRequest(SollanorMall.SHIPADDROP op, Response.Listener<SollanorMall.SCEditShipAddressRet> listener) {
        this(op, listener, null);
    }

    public EditShipAddressRequest(SollanorMall.SHIPADDROP op, Response.Listener<SollanorMall.SCEditShipAddressRet> listener,
            Response.ErrorListener error) {
        super(SollanorMall.SCEditShipAddressRet.getDefaultInstance(), listener, error);
        this.op = op.getNumber();
        setRetryPolicy(new NoRetryPolicy());
    }

    public void setConsigneesAddress(ConsigneesAddress sa) {
        mConsigneesAddress = sa;
    }

    @Override
    protected byte[] getRequestBody() {
        // Building without an address throws InvalidParameterException instead of sending a
        // request with no address, so setConsigneesAddress must be called first.
        if (mConsigneesAddress == null) {
            throw new InvalidParameterException("please set ship address!");
        }
        return SollanorMall.CSEditShipAddress.newBuilder().setOp(op).setSaddr(mConsigneesAddress.toShipAddress()).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder builder) {
        builder.setCmdId(508)
                .setToken(Profile.getToken())
                .setGuid(Profile.getGUID(SollaNorApplication.App))
                .setUserId(Profile.getUserId(SollaNorApplication.App));
    }
}
