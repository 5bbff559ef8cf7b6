/*
 * Draws the shared movie's overlay in code: a loudspeaker picture for sound-only shares, a title
 * bar at the top and a state label in the center. The base class routes each play state to
 * showPlayState, which picks a label or hides it. onLayoutChanged records the layout type, so
 * later title-visibility requests still keep the title hidden in the small window.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The meeting's movie controller: the movie's name at the top, the state (loading, paused,
 * failed...) in the middle, and a sound picture for a shared sound.
 */
public class GnetController extends GnetVideoPlayerController {

    private final TextView titleText;
    private final TextView stateText;
    private final ImageView mp3View;
    /**
     * Starts at 3, the whole area, so the title shows until a layout change says otherwise.
     */
    private int layoutType = 3;

    public GnetController(Context context) {
        super(context);
        mp3View = new ImageView(context);
        mp3View.setImageResource(R.drawable.gnet_loudspeaker_on);
        mp3View.setVisibility(GONE);
        // Added first, so the title and state label, added later, draw above it in the
        // FrameLayout.
        addView(mp3View, new LayoutParams(dp(64), dp(64), Gravity.CENTER));

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        // Half-transparent black behind the title keeps the white text readable over the movie.
        titleText.setBackgroundColor(0x80000000);
        titleText.setSingleLine(true);
        titleText.setPadding(dp(12), dp(8), dp(12), dp(8));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        stateText = new TextView(context);
        stateText.setTextColor(Color.WHITE);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private int dp(int dp) {
        // Converts dp to pixels with the display density, truncating: 64 dp at density 2.75 is 176
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void showPlayState(int playState) {
        int text;
        // By IGnetPlayer's numbering, preparing, both buffering states and seeking share the
        // loading text. Idle, prepared and playing hide the label.
        switch (playState) {
            case -1:
                text = R.string.gnet_movie_state_error;
                break;
            case 1:
            case 5:
            case 6:
            case 8:
                text = R.string.gnet_movie_state_loading;
                break;
            case 4:
                text = R.string.gnet_movie_state_paused;
                break;
            case 7:
                text = R.string.gnet_movie_state_completed;
                break;
            default:
                stateText.setVisibility(GONE);
                return;
        }
        stateText.setText(text);
        stateText.setVisibility(VISIBLE);
    }

    @Override
    public void reset() {
        stateText.setVisibility(GONE);
        mp3View.setVisibility(GONE);
        // Only the title text is cleared; the title's visibility is left as it was.
        titleText.setText("");
    }

    @Override
    public void initState() {
        // The paused label also serves for a loaded movie waiting to start.
        showPlayState(4);
    }

    @Override
    public void onLayoutChanged(int layoutType) {
        this.layoutType = layoutType;
        // the small window has no room for the name
        titleText.setVisibility(layoutType == 1 ? GONE : VISIBLE);
    }

    @Override
    public void updateMp3View() {
        mp3View.setVisibility(VISIBLE);
    }

    @Override
    public void hideMp3View() {
        mp3View.setVisibility(GONE);
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        titleText.setVisibility(visible && layoutType != 1 ? View.VISIBLE : View.GONE);
    }
}
