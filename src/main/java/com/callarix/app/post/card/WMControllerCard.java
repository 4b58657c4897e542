/*
 * Pairs two child cards: a template strip and a list of the chosen template's watermarks.
 * Templates are loaded from assets in the constructor. setupInnerViewElements attaches the
 * template card, registers this card as its listener, then selects the previous template or else
 * the first one. The setup flag forces that selection through even when the template is unchanged,
 * so the watermark list is attached to the newly found CardView on every rebind.
 */
package com.callarix.app.post.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.widget.watermark.TemplateLoader;
import com.callarix.widget.watermark.WMTemplate;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;

public class WMControllerCard extends Card implements WMTemplateCard.OnTemplateSelectedListener{
	private CardView temlatesCardView;
	private CardView watermarksCardView;
	
	private WMTemplateCard wmTemplateCard;
	private WMListCard wmListCard;
	
	/**
	 * May be null or empty, in which case no template is selected during setup.
	 */
	private ArrayList<WMTemplate> holders;
	private WMTemplate curTemplate;
	private boolean setup;
	
	public WMControllerCard(Context context) {
		super(context, R.layout.card_wm_controller);
		wmTemplateCard = new WMTemplateCard(context);
		wmListCard = new WMListCard(context);
		holders = this.getNativeTemplates();
	}
	
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		super.setupInnerViewElements(parent, view);
		temlatesCardView = (CardView) view.findViewById(R.id.templates_list_cardview);
		watermarksCardView = (CardView) view.findViewById(R.id.watermarks_list_cardview);	
		wmTemplateCard.setOnTemplateSelectedListener(this);
		temlatesCardView.setCard(wmTemplateCard);
		wmTemplateCard.setTemplates(holders);
		setup = true;
		if (curTemplate != null) {
			onTemplateSelected(curTemplate);
		}else if(holders != null && !holders.isEmpty()){
			onTemplateSelected(holders.get(0));
		}
	}
	
	public void setOnWMSelectedListener(WMListCard.OnWMSelectedListener listener){
		wmListCard.setOnWMSelectedListener(listener);
	}

	@Override
	public void onTemplateSelected(WMTemplate template) {
		// Repeated selection of the current template is skipped, except right after setup, when
		// the list card must be attached to the freshly found CardView.
		if (curTemplate != template || setup) {
			curTemplate = template;
			setup = false;
			wmListCard.setTemplate(template);
			watermarksCardView.setCard(wmListCard);
		}
	}
	
	private ArrayList<WMTemplate> getNativeTemplates(){
		ArrayList<WMTemplate> holders = TemplateLoader.getInstance(getContext()).loadFromAssets();
		return holders;
	}
}
