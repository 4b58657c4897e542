/*
 * Uploads a batch of statistics as a CSReportStat under command 203, at the lowest queue priority.
 * NoBodyRequest treats the reply as status-only. setReportStats must supply a non-empty list
 * before the body is built.
 */
package com.callarix.net.request;

import android.content.Context;

import com.callarix.config.Profile;
import com.callarix.net.shortconn.NetworkResponse;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorStatProto;

import java.util.List;

public class ReportStatRequest extends NoBodyRequest {
    private final Context mContext;
    /**
     * The list is held by reference and only read when the body is built, so changes made to it
     * before then are sent.
     */
    private List<SollanorStatProto.CSReportStat.StatInfo> reportStats;

    public ReportStatRequest(Context context, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(listener, errorListener);
        mContext = context.getApplicationContext();
        this.setPriority(Request.Priority.LOW);//优先级最低
    }

    /**
     * No copy is made here; the caller's list itself is stored.
     */
    public ReportStatRequest setReportStats(List<SollanorStatProto.CSReportStat.StatInfo> stats) {
        reportStats = stats;
        return this;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    protected byte[] getRequestBody() {
        // A null or empty list throws instead of sending an empty report.
        if (reportStats == null || reportStats.size() == 0) {
            throw new RuntimeException("please set report data!");
        }
        return SollanorStatProto.CSReportStat.newBuilder().addAllInfo(reportStats).build().toByteArray();
    }

    @Override
    protected void buildRequestHeader(SollanorMessage.MsgHeader.Builder header) {
        header.setCmdId(203).setUserId(Profile.getUserId(mContext))
                .setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
    }
}
