/*
 * Builds a checkout bill from the settle-accounts reply and answers two questions about it: which
 * goods lie outside the shipping area, and how many goods entries it holds. Goods are grouped per
 * merchant, and each MerchantGoods holds a list of SmpGoods.
 */
package com.callarix.model.shop;

import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算账单
 * */
public final class SettleAccounts {


    public List<MerchantGoods> merchantGoods;
    //商品总价
    public int productPrice;
    //运费
    public int fregiht;
    //总付款金额
    public int totalPrice;
    //收货人信息
    public ConsigneesAddress saddr;
    //weibi
    public int vircoin;
    //giftval
    public int giftval;
    //礼物id
    public long giftId;
    
    


    /**
     * Returns null for a null reply; optional fields that are unset become 0 for vircoin and
     * giftval, -1 for giftId and null for the address.
     */
    public static SettleAccounts convertFromPb( SollanorMall.SCSettleAccountsRet settleAccount ){
    	SettleAccounts accounts = null;
    	if(settleAccount != null){
    		accounts = new SettleAccounts();
    		accounts.merchantGoods = MerchantGoods.convertFromPb(settleAccount.getProductsList());
    		accounts.productPrice = settleAccount.getProductPrice();
    		accounts.fregiht = settleAccount.getFregiht();
    		accounts.totalPrice = settleAccount.getTotalPrice();
    		accounts.saddr = settleAccount.hasSaddr()? ConsigneesAddress.convertFromPb( settleAccount.getSaddr() ): null;
    		accounts.vircoin  = settleAccount.hasVircoin() ? settleAccount.getVircoin() : 0;
    		accounts.giftval  = settleAccount.hasGiftval() ? settleAccount.getGiftval() : 0;
    		accounts.giftId = settleAccount.hasGiftId() ? settleAccount.getGiftId() : -1;
    	}
    	return accounts;
    }
    
    /**
     * Returns an empty list, never null, when the goods or the consignee address are missing;
     * otherwise collects every SmpGoods whose isInShipArea is false, including items whose reply
     * lacked that flag.
     */
    public List<SmpGoods> findUndeliveredGoods(){
    	List<SmpGoods> ungd = new ArrayList<SmpGoods>();
    	if(merchantGoods != null && saddr != null ){
	    	for( int i = 0 ; i < merchantGoods.size(); i ++ ){
	    		MerchantGoods mg = merchantGoods.get( i );
	    		
	    		if(mg.mGoods != null && mg.mGoods.size() > 0){
	    			for( int g=0; g < mg.mGoods.size(); g ++ ){
	    				SmpGoods sg = mg.mGoods.get(g);
	    				
	    				if( !sg.isInShipArea ){
	    					ungd.add( sg );
	    				}
	    			}
	    		}
	    	}	
    	}
    	return ungd;
    }

    /**
     * Counts goods entries, not units: two merchants with 2 and 3 entries give 5, whatever each
     * entry's count field says.
     */
    public int totalGoodsSize(){
        int total = 0;
        if( merchantGoods != null ){
            for( MerchantGoods mg : merchantGoods ){
                total += mg.mGoods == null? 0: mg.mGoods.size();
            }
        }
        return total;
    }
}
