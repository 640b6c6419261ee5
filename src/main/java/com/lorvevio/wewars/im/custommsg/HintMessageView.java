/*
 * Plain text card that shows a hint string in an inflated TextView. Subclasses use the
 * two-argument constructor and set the text later through setHint.
 */
package com.lorvevio.wewars.im.custommsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.R;

public class HintMessageView extends CustomMessageView {
    private TextView textView;
    private String hint;

    public HintMessageView(Context context, YWMessage message){
        super(context, message);
    }

    public HintMessageView(Context context, YWMessage message, String hint) {
        super(context, message);
        this.hint = hint;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        textView = (TextView) inflater.inflate(R.layout.item_custom_msg_hint,container,false);
        textView.setText(hint);
        return textView;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Before createView runs, this only stores the text, which createView then applies. After
     * that, it also updates the visible TextView.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (textView != null) {
            textView.setText(this.hint);
        }
    }
}
