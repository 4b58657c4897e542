/*
 * Converts product messages from the mall protocol into plain goods objects, one at a time or as a
 * list, copying price, count, freight, stock, the ship-area flag and an optional appraise.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

public class SmpGoods {
	private final static String TAG = SmpGoods.class.getSimpleName();
	
	public long goodsId;
	//商品标题
	public String title;
	//原价
	public int originalPrice;
	//折扣价
	public int agioPrice;
	//数量
	public int count;
	//商品图片
	public String picUrl;
	//运费
	public int freight;
	//是否配送 是否在配送区域内
	public boolean isInShipArea;
	//库存
	public int inventory;
	//评论
	public Appraise appraise;

	/**
	 * A null message yields null; a missing ship-area flag is stored as false, and appraise stays
	 * null unless the message carries one, which is what hasAppraise reports.
	 */
	public static SmpGoods convertFromPb(SollanorMall.SmpProduct smpProduct){
		SmpGoods smpGoods = null;
		if(smpProduct != null){
			smpGoods = new SmpGoods();
			smpGoods.goodsId = smpProduct.getProId();
			smpGoods.title = smpProduct.getTitle();
			smpGoods.originalPrice = smpProduct.getOriginalPrice();
			smpGoods.agioPrice = smpProduct.getAgioPrice();
			smpGoods.count = smpProduct.getCount();
			smpGoods.picUrl = smpProduct.getPicUrl();
			smpGoods.freight = smpProduct.getFreight();
			if(smpProduct.hasIsInShipArea())
			smpGoods.isInShipArea = smpProduct.getIsInShipArea();
			else 
				smpGoods.isInShipArea = false;
			smpGoods.inventory = smpProduct.getInventory();
			if(smpProduct.hasPappraise()){
				Appraise appraise = Appraise.convertFromPb(smpProduct.getPappraise());
				smpGoods.appraise = appraise;
			}
		}
		return smpGoods;
	}
	
	/**
	 * Null or empty input gives null rather than an empty list; null results from single
	 * conversion are dropped, so the output can be shorter than the input.
	 */
	public static List<SmpGoods> convertFromPb( List<SollanorMall.SmpProduct> smpProducts ){
		List<SmpGoods> goods = null;
		
		if( smpProducts == null || smpProducts.size() == 0 ) return null;
		
			goods = new ArrayList<SmpGoods>();
			for( SollanorMall.SmpProduct sp : smpProducts ){
				SmpGoods sg = convertFromPb(sp);
				if(sg != null){
					goods.add( sg );
				}
			}
		return goods;
	}
	
	public boolean hasAppraise() {
		return appraise != null;
	}
}
