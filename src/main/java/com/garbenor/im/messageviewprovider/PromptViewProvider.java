/*
 * Renders type 10 prompt messages as a line of text, optionally with a clickable trailing segment
 * plus controls for a member-join check. getView inflates the layout, scales the text from the
 * font-size preference, builds the text with getClickableSpan and sets the check controls from
 * getAddMemberCheckFlag. Taps on the go-check view and on the span both reach the
 * OnViewClickListener with the message taken from the view tag and the view's id.
 */
package com.garbenor.im.messageviewprovider;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

public class PromptViewProvider extends IMMessageViewProvider implements View.OnClickListener{

    public PromptViewProvider(OnViewClickListener listener){
        setOnViewClickListener(listener);
    }

    @Override
    public boolean acceptHandle(XMessage message) {
        if(message.getType() == 10){
            return true;
        }
        return false;
    }

    @Override
    public View getView(XMessage message, View convertView, ViewGroup parent) {
        // convertView is always replaced by a fresh inflation, so no state from a recycled row
        // carries over.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prompt_view, null);
        TextView tvPrompt = (TextView) convertView.findViewById(R.id.tvGroupTime);
        tvPrompt.setTag(message);
        int textSize = 12;
        // The stored preference maps to a smaller prompt size: 16 gives 12, 18 gives 13 and 19
        // gives 15, while any other value, such as 17, keeps 12.
        int tvSize = (Integer) SharedPreferenceManager.getSPValue(null, "fontsizes", 16);
        switch (tvSize) {
            case 16:
                textSize = 12;
                break;
            case 18:
                textSize = 13;
                break;
            case 19:
                textSize = 15;
                break;
            default:
                break;
        }
        tvPrompt.setTextSize(textSize);
        // With empty content, the TextView keeps the layout's own text.
        if(!TextUtils.isEmpty(message.getContent())) {
            tvPrompt.setText(getClickableSpan(message));
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        tvPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvGoCheck = (TextView) convertView.findViewById(R.id.go_check);
        TextView tvIsChecked = (TextView) convertView.findViewById(R.id.is_checked);
        // Flag 0 hides both views, 1 shows the go-check view, and 2 or 3 show the accepted or
        // rejected status; any other value leaves the layout's default visibility.
        if (message.getAddMemberCheckFlag() == 0){
            tvGoCheck.setVisibility(View.GONE);
            tvIsChecked.setVisibility(View.GONE);
        }else if (message.getAddMemberCheckFlag() == 1){
            tvGoCheck.setVisibility(View.VISIBLE);
            tvIsChecked.setVisibility(View.GONE);
        }else if (message.getAddMemberCheckFlag() == 2){
            tvGoCheck.setVisibility(View.GONE);
            tvIsChecked.setText("已同意加入");
            tvIsChecked.setVisibility(View.VISIBLE);
        }else if (message.getAddMemberCheckFlag() == 3){
            tvGoCheck.setVisibility(View.GONE);
            tvIsChecked.setText("已拒绝加入");
            tvIsChecked.setVisibility(View.VISIBLE);
        }
        // The tag carries the message to onClick, which reads it back with a cast.
        tvGoCheck.setTag(message);
        tvGoCheck.setOnClickListener(this);
        return convertView;
    }

    private SpannableString getClickableSpan(XMessage message) {
        SpannableString spanableInfo = null;
        String tem = message.getContent();
        // The marker is removed wherever it appears, and the span covers the last 查 through the
        // end. For example, "abc!-----!查看" becomes "abc查看", with the span over 3 to 5. The marked
        // text must contain 查, since its last index is the span start.
        if (!TextUtils.isEmpty(tem) && tem.contains("!-----!")) {
            tem = tem.replace("!-----!", "");
            spanableInfo = new SpannableString(tem);
            int index = tem.lastIndexOf("查");
            int len = spanableInfo.length();
            spanableInfo.setSpan(new Clickable(), index, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new NoUnderlineSpan(), index, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            // Without the marker the text is returned as a plain SpannableString with no span.
            spanableInfo = new SpannableString(tem);
        }
        return spanableInfo;

    }

    /**
     * The view passed in is tvPrompt, so the tag is the message set in getView and the id is
     * tvGroupTime, which tells it apart from a go-check tap.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(mOnViewClickListener != null){
                mOnViewClickListener.onViewClicked((XMessage) v.getTag(), v.getId());
            }
        }
    }

    /**
     * The span text is drawn in blue_text without an underline.
     */
    public class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));

            ds.setUnderlineText(false);

        }

    }

    /**
     * Handles taps on tvGoCheck; the listener receives the go_check id with the tagged message.
     */
    @Override
    public void onClick(View v) {
        if(mOnViewClickListener != null){
            mOnViewClickListener.onViewClicked((XMessage) v.getTag(), v.getId());
        }
    }
}
