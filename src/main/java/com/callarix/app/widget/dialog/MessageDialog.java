/*
 * A BaseDialog subclass that supplies a single message TextView as its content through
 * createContentView. The view is inflated in a field initializer, which runs after the BaseDialog
 * constructor returns and before the rest of either constructor.
 */
package com.callarix.app.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.util.PublicUtil;

public class MessageDialog extends BaseDialog {

    private View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_message_content,null);
    private TextView tvMessage = (TextView)contentView.findViewById(R.id.tv_message);

    public MessageDialog(Context context, String title) {
        super(context);
        setTitle(title);
    }
    public MessageDialog(Context context) {
        super(context);
        // Only this constructor fixes the content to full width and 96 dp high, centred
        // vertically; the titled constructor keeps the layout's own sizing.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getContentHeight());
        lp.gravity = Gravity.CENTER_VERTICAL;
        contentView.setLayoutParams(lp);
    }

    @Override
    public View createContentView() {
        return contentView;
    }

    public int getContentHeight(){
        // 96 dp converted to pixels for the screen's density.
        return PublicUtil.dip2px(getContext(), 96);
    }

    public void setMessage(String text){
        tvMessage.setText(text);
    }

    public void setMessage(String msg,boolean isHtml) {
        if(isHtml){
            // Markup is parsed into styled spans; with isHtml false the raw string is shown, tags
            // included.
            tvMessage.setText(Html.fromHtml(msg));
        }else
            tvMessage.setText(msg);
    }

    public void setTextViewGravity(int gravity) {
        tvMessage.setGravity(gravity);
    }


}
