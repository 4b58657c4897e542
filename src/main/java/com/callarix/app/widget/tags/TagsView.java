package com.callarix.app.widget.tags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.callarix.R;
import com.callarix.app.widget.tags.menu.AddTagMenuItem;
import com.callarix.app.widget.tags.menu.DeleteTagMenuItem;
import com.callarix.app.widget.tags.menu.EditTagMenuItem;
import com.callarix.app.widget.tags.menu.MenuItem2;
import com.callarix.app.widget.tags.item.TagItem;
import com.callarix.app.widget.tags.geometry.TagPoint;
import com.callarix.app.widget.tags.geometry.TagSize;
import com.callarix.util.CommonUtils;
import com.callarix.util.CurrencyUtils;
import com.callarix.pb.SollanorProto.PicTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An ImageView kept square that draws tags and an optional three-item menu on top. stateFlags
 * holds separate bits for tags shown, menu shown and dragging. ACTION_UP compares it against exact
 * values, so adding a bit changes which branch runs.
 */
@SuppressLint("Assert")
public class TagsView extends ImageView{
	private static final int STATEFLAG_TAGS_SHOWN = (1<<1);
	private static final int STATEFLAG_MENU_SHOWN = (1<<2);
	private static final int STATEFLAG_DRAGGING = (1<<3);
	
	private static final String TAG = "TagsView";
	private int stateFlags = 0;

	private int touchDownX = 0;
	private int touchDownY = 0;
	private int lastTapX = 0;
	private int lastTapY = 0;
	private int prevX = 0;
	private int prevY = 0;
	
	private int touchSlop;
	private boolean touchingTag = false;
	private TagItem selectedTag =null;
	
	private boolean touchingMenu = false;
	private MenuItem2 selectedMenuItem = null;
	
	private boolean menuEnabled = false;
	private boolean editEnabled = true;
	
	private ArrayList<TagItem> tags = new ArrayList<TagItem>();
	private ArrayList<MenuItem2> menuItems =  new ArrayList<MenuItem2>();

	private AnchorThread anchorThread;
	
	private int tagGapSize;
	private int anchorWidth;
	private int	anchorHeight;
	private int tagWidth;
	private int tagHeight;
	private int menuGap;
	private Rect paddingRect;
	private int anchorDuration;
	private int tagFontSize;

	
	/**
	 * This constructor reads no attributes, so sizes, the anchor interval and touchSlop stay 0.
	 */
	public TagsView(Context context) {
		super(context);
		startAnchorIfTagged();
	}
	
	public TagsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	public TagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults are raw pixels. Index 11 feeds anchorDuration, which the anchor thread uses as
		// a sleep time in milliseconds.
		TypedArray ta  = context.obtainStyledAttributes(attrs , R.styleable.TagsImageView , defStyle, 0);
		tagGapSize = ta.getDimensionPixelSize(0, 0);
		anchorWidth = ta.getDimensionPixelSize(1, 13);
		anchorHeight = ta.getDimensionPixelSize(2, 13);
		tagWidth = ta.getDimensionPixelSize(3, 69);
		tagHeight = ta.getDimensionPixelSize(4, 69);
		menuGap = ta.getDimensionPixelSize(5, 26);
		int paddingTop = ta.getDimensionPixelSize(6, 26);
		int paddingLeft = ta.getDimensionPixelSize(7, 26);
		int paddingRight = ta.getDimensionPixelSize(8, 26);
		int paddingBottom = ta.getDimensionPixelSize(9, 26);
		anchorDuration = ta.getInteger(11, 300);
		paddingRect = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
		tagFontSize = ta.getInt(10, 12);
		ta.recycle();
		android.view.ViewConfiguration config = ViewConfiguration.get(this.getContext());
		touchSlop = config.getScaledTouchSlop();
	}
	
	private void startAnchorIfTagged(){
		if(isTagShown() && tags.size()>0){
			startAnchor();
		}
	}
	
	private void initMenuItems(){
		// Three items with two gaps, centred horizontally. With the defaults on a 1080-pixel
		// width: menuW = 69*3 + 26*2 = 259 and startX = 410, giving centres at 444, 539 and 634.
		int menuW = tagWidth * 3 + menuGap * 2;
		int startX = (getWidth() - menuW)/2;
		int step = tagWidth + menuGap;
		
		// Built only while the list is empty, so positions come from the size at the first call.
		if(menuItems.size() == 0){
			TagSize size = new TagSize(tagWidth, tagHeight);
			int pointY = getHeight()/2;
			menuItems.add(new AddTagMenuItem(getResources(), new TagPoint(startX + tagWidth/2, pointY), size));
			menuItems.add(new EditTagMenuItem(getResources(), new TagPoint(startX + tagWidth/2 + step, pointY),size));
			menuItems.add(new DeleteTagMenuItem(getResources(), new TagPoint(startX + tagWidth/2 + step*2, pointY),size));
		}
	}
	
	public void setMenuEnable(boolean e){
		menuEnabled = e;
	}
	
	/**
	 * 	设置是否可编辑Tag 
	 * @param e 是否可编辑：true:可编辑 ， false：禁用编辑功能
	 */
	public void setEditEnable(boolean e){
		editEnabled = e;
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		startAnchorIfTagged();
		initMenuItems(); // init menu items
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced equal to the measured width.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
	
	public static interface TouchListener{
		public void onTagClick(TagItem tag);
		public void onMenuItemClick(MenuItem2 menuItem,int x,  int y);
	} 
	
	private TouchListener touchListener;
	
	public void setTouchListener(TouchListener l){
		touchListener = l;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// With editing off, touches go to the ImageView and no tag or menu state changes.
		if(!editEnabled){ //不可编辑模式，调用父类方法
			return super.onTouchEvent(event);
		}
		
		int absX = (int)event.getX();
		int absY = (int)event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchDownX = absX;
			touchDownY = absY;

			
			// A menu hit wins and skips the tag hit test. touchingMenu is assigned only when the
			// first two conditions hold.
			if(menuEnabled && isMenuShown() && (touchingMenu = hitTestMenuItem(absX, absY))){
				break;
			}
			
			if(isTagShown()){
				// Anchor redraws pause while a touch is in progress. ACTION_UP restarts them.
				stopAnchor();
				touchingTag = hitTestTag(absX ,absY);
			}
			
			// Only blank-area taps are recorded. That position is what the next menu click
			// reports.
			if(!touchingTag && !touchingMenu){
				//记录是否点击空白区处
				lastTapX = touchDownX;
				lastTapY = touchDownY;
			}
			break;
		case MotionEvent.ACTION_UP: 
			if(touchingTag){
				if(!isDragging()){
					if(touchListener != null){
						touchListener.onTagClick(selectedTag);
					}
					
					if(menuEnabled && isMenuShown()){
						// This XOR only clears the bit, because the bit was just checked as set.
						stateFlags ^= STATEFLAG_MENU_SHOWN;
						postInvalidate();
					}
				}else{
					stateFlags ^= STATEFLAG_DRAGGING;
					selectedTag.finishDrag();
					postInvalidate();
				}
				
			}else if(menuEnabled && touchingMenu){
				if(touchListener != null){
					touchListener.onMenuItemClick(selectedMenuItem , lastTapX , lastTapY);
				}
				stateFlags ^= STATEFLAG_MENU_SHOWN;
				postInvalidate();
			}else if(stateFlags == 0){
				if(!isTagShown()){
					stateFlags |= STATEFLAG_TAGS_SHOWN ;
					postInvalidate();
				}
				
				if(!touchingTag && menuEnabled && !isMenuShown()){ // 点击空白处显示menu，点在tag上不显示menu
					stateFlags |= STATEFLAG_MENU_SHOWN;
					postInvalidate();
				}
			}else if(stateFlags == STATEFLAG_TAGS_SHOWN){
				if(menuEnabled && !isMenuShown()){
					stateFlags |=STATEFLAG_MENU_SHOWN;
					postInvalidate();
				}
			}else{
				if(menuEnabled){
					stateFlags = STATEFLAG_TAGS_SHOWN;
				}else{
					stateFlags = 0;
				}
				postInvalidate();
			}
			
			// Per-gesture state is reset on every ACTION_UP, whichever branch ran.
			endGesture();
			break;
		case MotionEvent.ACTION_MOVE: 
			int deltaX = absX - touchDownX;
			int deltaY = absY - touchDownY;
			Log.w("TagsView", "deltaX = " + deltaX + ",deltaY =" + deltaY + ", mTouchSlop = " + touchSlop);
			// Dragging starts once either axis moves past touchSlop from the down point. The tag
			// then moves by the step since the previous event. With slop 8 and a down at x 100, a
			// move to 105 does nothing, and a move to 110 moves the tag 5.
			if((Math.abs(deltaX)> touchSlop 
					|| Math.abs(deltaY) > touchSlop) && touchingTag){
				stateFlags |= STATEFLAG_DRAGGING;
				int dx = absX - prevX;
				int dy = absY - prevY;
				selectedTag.moveBy(dx, dy);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if(isDragging()){
				stateFlags &= ~STATEFLAG_DRAGGING;
				selectedTag.finishDrag();
				postInvalidate();
			}
			endGesture();
			break;
		default: 
			break;
		}
		// prev is updated on every event, DOWN included.
		prevX = absX;
		prevY = absY;

		// Always true, so this view keeps receiving the rest of the gesture.
		return handled;
	}	


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isTagShown()){
			drawTags(canvas);
		}
		// The menu is drawn after the tags, so it sits above them.
		if(menuEnabled && isMenuShown()){
			drawMenuItems(canvas);
		}
	}

	/** Clears the gesture's state and restarts the anchor animation. */
	private void endGesture(){
		selectedTag = null;
		touchingTag = false;
		selectedMenuItem = null;
		touchingMenu = false;
		touchDownY = touchDownX = prevY = prevX = 0;
		if(isTagShown() && tags.size() > 0){
			startAnchor();
		}
	}

	private void drawTags(Canvas canvas){
		for(int i = 0 ; i < tags.size() ; i++){
			TagItem tag = tags.get(i);
			tag.draw(canvas);
		}
	}
	
	private void drawMenuItems(Canvas canvas){
		for(int i = 0 ; i < menuItems.size() ; i++){
			MenuItem2 item = menuItems.get(i);
			item.draw(canvas);
		}
	}

	
	private boolean hitTestTag(int x , int y){
		boolean touchedTag = false;
		for(int i = 0 ; i < tags.size() ; i++){
			TagItem tag = tags.get(i);
			// The first tag in list order that contains the point wins. On a miss, selectedTag is
			// left unchanged.
			if(tag.contains(x, y)){
				selectedTag = tag;
				touchedTag = true;
				break;
			}
		}
		return touchedTag;
	}
	
	private boolean hitTestMenuItem(int x , int y){
		boolean touchedMenu = false;
		for(int i = 0 ; i < menuItems.size(); i++){
			MenuItem2 item = menuItems.get(i);
			if(item.contains(x, y)){
				selectedMenuItem = item;
				touchedMenu = true;
				break;
			}
		}
		return touchedMenu;
	}
	
	public boolean isTagShown(){
		return (stateFlags & STATEFLAG_TAGS_SHOWN)>0;
	}
	

	public void hideTags(){
		if(isTagShown()){
			// Guarded by the check, so this XOR only clears the bit.
			stateFlags ^= STATEFLAG_TAGS_SHOWN; // toggle tag shown flag
			postInvalidate();
			stopAnchor();
		}
	}
	
	public void showTags(){
		if(!isTagShown()){
			stateFlags ^= STATEFLAG_TAGS_SHOWN;
			// With no tags, the flag is set but nothing is redrawn or animated.
			if(tags.size() > 0){
				postInvalidate();
				startAnchor();
			}
		}
	}
	
	public void toggleMenu(){
		// Only ever hides the menu.
		if(menuEnabled && isMenuShown()){
			stateFlags ^= STATEFLAG_MENU_SHOWN;
			postInvalidate();
		}
	}
	
	private boolean isMenuShown(){
		return (stateFlags & STATEFLAG_MENU_SHOWN) >0;
	}

	public boolean isDragging(){
		return (stateFlags & STATEFLAG_DRAGGING) > 0;
	}
	
	private void stopAnchor(){
		// cancel() only clears the flag, and the thread ends after its current sleep. Nulling the
		// field lets startAnchor create a new thread.
		if(anchorThread!=null&&anchorThread.isAlive()){
			Log.e(TAG, "anchor thread ....stop...");
			anchorThread.cancel();
			anchorThread = null;
		}
		
	}
	
	private void startAnchor(){
		// No new thread is started while the field is set.
		if(anchorThread == null){
			Log.e(TAG, "anchor thread ....start...");
			anchorThread = new AnchorThread();
			anchorThread.start();
		}
	}
	
	private class AnchorThread extends Thread{
	    private AtomicBoolean running = new AtomicBoolean(true);
		
		public void cancel(){
			running.set(false);
		}
		
		@Override
		public void run() {
			// Uses postInvalidate because this runs off the UI thread. An interrupt is only
			// logged, and only cancel() ends the loop.
			while(running.get()){
				TagsView.this.postInvalidate();
				try {
					Thread.sleep(anchorDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int getTagGapSize(){
		return tagGapSize;
	}
	
	public TagSize getAnchorSize(){
		return new TagSize(anchorWidth, anchorHeight);
	}
	
	public Rect getPaddingRect(){
		return paddingRect;
	}
	
	public int getTagFontSize(){
		return tagFontSize;
	}
	
	public int getAnchorDuration(){
		return anchorDuration;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnchor();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isTagShown() && tags.size()>0){
			startAnchor();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than VISIBLE stops the animation.
		if(visibility == View.VISIBLE && isTagShown() && tags.size()>0){
			startAnchor();
		}else{
			stopAnchor();
		}
	}



	public synchronized void addTag(PicTag picTag , boolean isNeedRepost){
		// Position fields are fractions of the view size. posx 0.5 on a 1080-pixel width gives
		// 540.
		int tagPosX=(int) (picTag.getPosx()*this.getWidth());
		int tagPosY=(int) (picTag.getPosy()*this.getHeight());
		String txt;
		// Value is in hundredths: 1200 gives "12", 1250 gives "12.5" and 1205 gives "12.05", each
		// followed by the currency symbol.
		if(picTag.getType()==2){//2.的话表示是价格类型
			long price =  picTag.getVal();
			String currency = CurrencyUtils.toSymbol(picTag.getCurrency());
			long intPart = (price)/100;
			long mode = price%100;
			Log.w(TAG, "price =" + price + ", inter part = " + intPart + ", mode ="+ mode);

			if(mode == 0){
				txt = intPart + currency;//.00 的话不显示
			}else{
				//对于.10 的显示为1个小数位
				String priceStr = mode%10 == 0 ? String.valueOf(mode/10) : String.format(Locale.US, "%02d", mode);
				txt = intPart + "." + priceStr+ currency;
			}
		}else{
			txt = picTag.getTxt();
		}
		
			
		TagItem tagItem = new TagItem(this,txt, 
				new TagPoint(tagPosX, tagPosY), picTag.getDegree(), picTag.getType()); 
		tags.add(tagItem);
		
		if(isNeedRepost && isTagShown()){
			postInvalidate();
		}
		
		// animation , if any tag shown out ,then needs to start anchor
		if(isTagShown()){
			startAnchor();
		}
	}
	
	

	
	public void setTags(List<PicTag> pictags)
	{
		if(pictags == null || pictags.size() == 0){
			return;
		}
		
		// Before attach or while hidden, adding goes through the message queue, since addTag
		// scales by getWidth() and getHeight(), which may still be 0. Existing tags are kept, and
		// null or empty input is ignored.
		if(getWindowToken() != null && isShown()){
			addTagsNow(pictags);
		}else{
			post(new PendingTagsUpdate(this, pictags)); // add tags later from the message queue
		}
	}
	
	private void addTagsNow(List<PicTag> pictags){
		for (int i = 0; i < pictags.size(); i++) {
			// Each addTag skips its own redraw, and one invalidate follows the loop.
			addTag(pictags.get(i), false);
		}
		invalidate();
	}

	public void removeTag(TagItem tag , boolean isNeedRepost){
		tags.remove(tag);
		if(isNeedRepost && isTagShown()){
			postInvalidate();
		}
		
		// animation, if there is no tag shown, then stop it 
		if(isTagShown() && tags.size() == 0){
			stopAnchor();
		}
	}
	
	public void clearTags(){
		if(tags == null || tags.size() == 0){
			return ;
		}
		tags.clear();
		if(isTagShown()){
			postInvalidate();
			stopAnchor();
		}
	}
	
	public int getPriceTagCount(){
		int count = 0;
		for(TagItem t : tags){
			count = (t.getType() == 2)? count + 1 : count;
		}
		return count;
	}
	
	public int getNameTagCount(){
		int count = 0;
		for(TagItem t : tags){
			count = (t.getType() == 1) ? count + 1 : count;
		}
		return count;
	}
	
	public int getTxtTagCount(){
		int count = 0;
		for(TagItem t : tags){
			count = t.getType() == 3 ? count + 1 : count;
		}
		return count;
	}
	
	public int getTagCount(){
		return tags.size();
	}
	
	
	public ArrayList<PicTag> getPicTags(){
		int count = tags.size();
		// Returns null, not an empty list, when there are no tags.
		if(count == 0){
			return null;
		}
		
		ArrayList<PicTag> picTags = new ArrayList<PicTag>(count);
		for(int i = 0 ; i< count ; i++){
			TagItem ti = tags.get(i);
			
			PicTag.Builder pb = PicTag.newBuilder().setType(ti.getType())
					.setPosx((float)ti.getX()/getWidth())
					.setPosy((float)ti.getY()/getHeight())
					.setDegree(ti.getDegree());
			if (ti.getType()==2) {
				String txt = ti.getText();
				// Price text is split after its last digit. The prefix is the number and the rest
				// is the currency symbol, matching the text built in addTag.
				int lastDigitIndex = lastDigitIndex(txt);
				assert  lastDigitIndex!= -1;
				String currency = txt.substring(lastDigitIndex+1);
				String price = txt.substring(0, lastDigitIndex+1);
				pb.setCurrency(CurrencyUtils.fromSymbol(currency));
				pb.setVal(CommonUtils.parsePrice(price));
			}else{
				pb.setTxt(ti.getText());
			}
			
			picTags.add(pb.build());
		}
		return picTags;
	}
	
	/**
	 * 获取字符串里最后一个数字字符的索引
	 * @param s 字符串
	 * @return 最后一个数字index ，  -1无数字
	 */
	private int lastDigitIndex(String s){
		int len = s.length();
		for(int i = len-1; i>=0; i--){
			char c = s.charAt(i);
			// Only ASCII digits count.
			if(c<='9' && c >='0'){
				return i;
			}
		}
		return -1; // 没有数字
	}

}
