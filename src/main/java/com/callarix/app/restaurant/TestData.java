/*
 * Builds fixed, in-memory protobuf fixtures for one restaurant so callers can get populated data
 * without a server. getTestData fills one ResttAggInfo builder step by step, attaching nested
 * BusinessHour, PicInfo/PicTag and ResttAppraise messages, then builds it. getTestPics builds nine
 * PicInfo messages, each carrying the caller's picture type, inside a SCGetResttPicRet and returns
 * only that response's picture list. Both methods are static and share no state, so they can be
 * called in any order and any number of times.
 */
package com.callarix.app.restaurant;

import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

public class TestData {

    /**
     * Returns a new immutable ResttAggInfo on each call. Every value is a literal except each
     * appraisal's submit time, which is read from the clock, so two calls can differ in those
     * fields.
     */
    public static SollanorProto.ResttAggInfo getTestData() {
        SollanorProto.ResttAggInfo.Builder builder = SollanorProto.ResttAggInfo.newBuilder();
        builder.setResttid(11);
        builder.setName("益田假日广场星美乐");
        builder.setAreaName("南山区");
        builder.setAddress("南山区 深南大道9028号益田假日广场B1楼");
        builder.setStarlevel(4.0F);
        // Stored as the plain integer given; nothing here converts or scales it.
        builder.setAvgExpense(10000);
        builder.setLat(22.540852);
        builder.setLon(113.954060);
        builder.setDianpingUrl(
                "http://m.dianping.com/shop/4731841");
        // The tag values go through a local list so that addAllTags appends all three in insertion
        // order.
        List<String> tags = new ArrayList<>();
        tags.add("无肉不欢");
        tags.add("甜品控");
        tags.add("下午茶");
        builder.addAllTags(tags);
        builder.setSource(2);
        // Both phone strings are appended in order; they are fixed sample values.
        List<String> telphones = new ArrayList<>();
        telphones.add("13500000000");
        telphones.add("0755-0000000");
        builder.addAllTelephone(telphones);
        // Six time strings in "HH:mm" form are set as three begin/end pairs, and the built message
        // is copied into the parent by setBhours.
        SollanorProto.BusinessHour.Builder hour = SollanorProto.BusinessHour.newBuilder();
        hour.setMBegin("09:00");
        hour.setMEnd("10:30");
        hour.setABegin("11:00");
        hour.setAEnd("14:00");
        hour.setEBegin("17:00");
        hour.setEEnd("21:00");
        builder.setBhours(hour.build());

        // Each picture gets its own PicInfo builder holding exactly one PicTag. Both tags sit at
        // fractional positions between 0 and 1.
        SollanorProto.PicInfo.Builder pic = SollanorProto.PicInfo.newBuilder();
        pic.setName("pic1");
        pic.setUrl("http://img4q.duitang.com/uploads/item/201312/05/20131205172433_NsYGL.jpeg");
        SollanorProto.PicTag.Builder picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.6f);
        picTag.setPosy(0.6f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        builder.addPicList(pic.build());

        // A fresh builder is needed here because repeated fields accumulate: reusing the first
        // builder would give pic2 the tag of pic1 as well as its own.
        pic = SollanorProto.PicInfo.newBuilder();
        pic.setName("pic2");
        pic.setUrl("http://img4.duitang.com/uploads/item/201411/11/20141111163216_ihzmv.jpeg");
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        builder.addPicList(pic.build());

        // This value is overwritten by the later setTotalAppraise(4). Protobuf setters replace the
        // field, so the built message reports 4, matching the four appraisals added below.
        builder.setTotalAppraise(1);
        // The four appraisals are identical except for userId, which runs 0, 1, 2, 3, so each
        // entry can still be told apart.
        SollanorProto.ResttAppraise.Builder aprs = SollanorProto.ResttAppraise.newBuilder();
        aprs.setUserId(0);
        aprs.setNickName("测试用户");
        aprs.setHeaderPicUrl("http://b.hiphotos.baidu.com/image/h%3D300/sign=590618172bf5e0fef1188f016c6034e5/d788d43f8794a4c2d407f02508f41bd5ad6e3993.jpg");
        aprs.addTags("同喜欢无辣不欢");
        aprs.setStarlevel(4.0f);
        // Milliseconds divided by 1000 gives whole Unix seconds. For example, 1700000000123 ms
        // becomes 1700000000.
        aprs.setSubmitTime(System.currentTimeMillis() / 1000);
        aprs.setText("最爱吃这家的沙拉了，毫无疑问在周末的晚上，又想解又怕肥星人，点了他家的沙拉套餐。叶子依然新鲜，脆生的，鲜虾个大弹压，又粗汁香而不腻，而且这次是单独的沙拉汁，加多少个认同。");
        builder.addAppraises(aprs.build());

        // A new builder again keeps the repeated tags list from carrying over into this appraisal.
        aprs = SollanorProto.ResttAppraise.newBuilder();
        aprs.setUserId(1);
        aprs.setNickName("测试用户");
        aprs.setHeaderPicUrl("http://b.hiphotos.baidu.com/image/h%3D300/sign=590618172bf5e0fef1188f016c6034e5/d788d43f8794a4c2d407f02508f41bd5ad6e3993.jpg");
        aprs.addTags("同喜欢无辣不欢");
        aprs.setStarlevel(4.0f);
        // The clock is read separately for each appraisal, so neighbouring submit times may differ
        // by a second if a boundary is crossed.
        aprs.setSubmitTime(System.currentTimeMillis() / 1000);
        aprs.setText("最爱吃这家的沙拉了，毫无疑问在周末的晚上，又想解又怕肥星人，点了他家的沙拉套餐。叶子依然新鲜，脆生的，鲜虾个大弹压，又粗汁香而不腻，而且这次是单独的沙拉汁，加多少个认同。");
        builder.addAppraises(aprs.build());

        aprs = SollanorProto.ResttAppraise.newBuilder();
        aprs.setUserId(2);
        aprs.setNickName("测试用户");
        aprs.setHeaderPicUrl("http://b.hiphotos.baidu.com/image/h%3D300/sign=590618172bf5e0fef1188f016c6034e5/d788d43f8794a4c2d407f02508f41bd5ad6e3993.jpg");
        aprs.addTags("同喜欢无辣不欢");
        aprs.setStarlevel(4.0f);
        aprs.setSubmitTime(System.currentTimeMillis() / 1000);
        aprs.setText("最爱吃这家的沙拉了，毫无疑问在周末的晚上，又想解又怕肥星人，点了他家的沙拉套餐。叶子依然新鲜，脆生的，鲜虾个大弹压，又粗汁香而不腻，而且这次是单独的沙拉汁，加多少个认同。");
        builder.addAppraises(aprs.build());

        aprs = SollanorProto.ResttAppraise.newBuilder();
        aprs.setUserId(3);
        aprs.setNickName("测试用户");
        aprs.setHeaderPicUrl("http://b.hiphotos.baidu.com/image/h%3D300/sign=590618172bf5e0fef1188f016c6034e5/d788d43f8794a4c2d407f02508f41bd5ad6e3993.jpg");
        aprs.addTags("同喜欢无辣不欢");
        aprs.setStarlevel(4.0f);
        aprs.setSubmitTime(System.currentTimeMillis() / 1000);
        aprs.setText("最爱吃这家的沙拉了，毫无疑问在周末的晚上，又想解又怕肥星人，点了他家的沙拉套餐。叶子依然新鲜，脆生的，鲜虾个大弹压，又粗汁香而不腻，而且这次是单独的沙拉汁，加多少个认同。");
        builder.addAppraises(aprs.build());

        // This final count equals the number of addAppraises calls above.
        builder.setTotalAppraise(4);
        SollanorProto.ResttAggInfo info = builder.build();
        return info;
    }

    /**
     * Returns nine pictures whose picType is the caller's type argument, unchanged and unchecked.
     * Each picture has id 0 and name "pic", so only the URL and the val of the first tag
     * distinguish them.
     */
    public static List<SollanorProto.PicInfo> getTestPics(int type) {
        // The pictures are assembled inside a response builder. Its anchor of 0 is set but is
        // discarded, because only getPicsList is returned.
        SollanorProto.SCGetResttPicRet.Builder sic = SollanorProto.SCGetResttPicRet.newBuilder();
        sic.setAnchor(0);

        SollanorProto.PicInfo.Builder pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4.duitang.com/uploads/item/201312/05/20131205172457_FkS2u.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        // Each picture's first tag has type 5, a val and position 0,0. Across the nine pictures
        // val runs 4, 1, 4, 3, 1, 2, 2, 1, 4.
        SollanorProto.PicTag.Builder picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(4);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        // The second tag always has type 1 at position 0.8, 0.4. Tag order within each picture is
        // first tag, then second, as added.
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        // A new PicInfo builder is needed for every picture. Reusing the previous one would pile
        // up its tags, giving two, then four, then six.
        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://cdn.duitang.com/uploads/item/201312/05/20131205172454_KTGzA.thumb.600_0.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        // The PicTag builder is also replaced before each tag, so fields set for one tag never
        // leak into the next.
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(1);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://cdn.duitang.com/uploads/item/201312/05/20131205172452_jXrFT.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(4);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4.duitang.com/uploads/item/201312/05/20131205172459_MThBA.thumb.600_0.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(3);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4.duitang.com/uploads/item/201312/05/20131205172455_zHhys.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(1);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4.duitang.com/uploads/item/201312/05/20131205172436_vzyZs.thumb.600_0.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(2);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4.duitang.com/uploads/item/201312/05/20131205172502_TJjLA.thumb.600_0.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(2);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img5.duitang.com/uploads/item/201312/05/20131205172453_wWud4.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(1);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        pic = SollanorProto.PicInfo.newBuilder();
        pic.setUrl("http://img4q.duitang.com/uploads/item/201312/05/20131205172500_YLVaH.jpeg");
        pic.setId(0);
        pic.setName("pic");
        pic.setPicType(type);
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(5);
        picTag.setVal(4);
        picTag.setPosx(0.0f);
        picTag.setPosy(0.0f);
        picTag.setTxt("图片标签");
        pic.addTags(picTag.build());
        picTag = SollanorProto.PicTag.newBuilder();
        picTag.setType(1);
        picTag.setPosx(0.8f);
        picTag.setPosy(0.4f);
        picTag.setTxt("回锅肉");
        pic.addTags(picTag.build());
        sic.addPics(pic.build());

        // The list comes from a built message and so cannot be modified. Callers must copy it
        // before adding or removing pictures.
        return sic.build().getPicsList();
    }
}
