/*
 * A full-screen dialog that offers network voice, a phone call or no audio, over a mask that can
 * be tapped. Taps are only reported to the AudioChooseActionListener; while a listener is set the
 * dialog never dismisses itself, so the listener decides what closes it. Callers shape the offer
 * with show/hide, which removes a choice from the layout, and with enabled/disabled, which keeps
 * it visible but greyed, then call showContentView to slide the panel up.
 */
package com.cydelix.tangmeeting.meeting.audio;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * How to join the meeting's audio: network voice, a phone call or none. A disabled choice stays
 * in sight, greyed out. The choices slide in with showContentView().
 */
public class AudioChooseDialog extends Dialog implements View.OnClickListener {

    public interface AudioChooseActionListener {
        void onMaskViewClicked();

        void onVoipClicked();

        void onPstnClicked();

        void onNoneClicked();

        void onBackPressed();
    }

    private final View content;
    private final TextView voipBtn;
    private final TextView pstnBtn;
    private AudioChooseActionListener actionListener;

    public AudioChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.gnet_dialog_audio_choose);
        if (getWindow() != null) {
            // Matching the window to the whole screen lets the mask cover everything around the
            // panel.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Views are looked up once, here; the ids must exist in gnet_dialog_audio_choose, or the
        // casts and the listener calls below fail.
        content = findViewById(R.id.gnet_audio_choose_content);
        voipBtn = (TextView) findViewById(R.id.gnet_audio_choose_voip);
        pstnBtn = (TextView) findViewById(R.id.gnet_audio_choose_pstn);
        voipBtn.setOnClickListener(this);
        pstnBtn.setOnClickListener(this);
        findViewById(R.id.gnet_audio_choose_none).setOnClickListener(this);
        findViewById(R.id.gnet_audio_choose_mask).setOnClickListener(this);
    }

    public void setActionListener(AudioChooseActionListener listener) {
        this.actionListener = listener;
    }

    public void showContentView() {
        content.setVisibility(View.VISIBLE);
        // The panel starts pushed down by its own height, or by 300 pixels when it has not been
        // laid out yet and reports a height of 0, then slides to 0 over 200 ms. For example, a
        // 480-pixel panel moves from 480 to 0.
        content.setTranslationY(content.getHeight() > 0 ? content.getHeight() : 300);
        content.animate().translationY(0).setDuration(200).start();
    }

    public void showVoipBtn() {
        voipBtn.setVisibility(View.VISIBLE);
    }

    public void hideVoipBtn() {
        // GONE removes the button from the layout, so the other choices close up; this differs
        // from the disabled state.
        voipBtn.setVisibility(View.GONE);
    }

    public void showPstnBtn() {
        pstnBtn.setVisibility(View.VISIBLE);
    }

    public void hidePstnBtn() {
        pstnBtn.setVisibility(View.GONE);
    }

    public void setVoipBtnEnabled() {
        enable(voipBtn, true);
    }

    public void setVoipBtnDisabled() {
        enable(voipBtn, false);
    }

    public void setPstnBtnEnabled() {
        enable(pstnBtn, true);
    }

    public void setPstnBtnDisabled() {
        enable(pstnBtn, false);
    }

    /**
     * A disabled button ignores taps and gets the lighter gnet_fontGray text; an enabled one gets
     * gnet_fontDarkGray.
     */
    private void enable(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setTextColor(ContextCompat.getColor(getContext(),
                enabled ? R.color.gnet_fontDarkGray : R.color.gnet_fontGray));
    }

    @Override
    public void onClick(View v) {
        // Without a listener, any tap, including a tap on a choice, just closes the dialog.
        if (actionListener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.gnet_audio_choose_voip) {
            actionListener.onVoipClicked();
        } else if (id == R.id.gnet_audio_choose_pstn) {
            actionListener.onPstnClicked();
        } else if (id == R.id.gnet_audio_choose_none) {
            actionListener.onNoneClicked();
        } else {
            actionListener.onMaskViewClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // With a listener set, back does not dismiss the dialog by itself; the listener's
        // onBackPressed decides what happens.
        if (actionListener != null) {
            actionListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
