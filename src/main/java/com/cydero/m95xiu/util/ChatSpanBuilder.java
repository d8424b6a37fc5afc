/*
 * Turns a ChatMessage into a styled Spannable for one chat line. buildMessage picks a layout from
 * the message's numeric type, joins the pieces into one string, and describes each piece as a
 * SpanSegment in the same order. createSpans then walks those segments with a running offset,
 * laying color spans and centered image spans over consecutive ranges. Each image slot is written
 * as the seven-character text "[image]", which a drawable segment covers exactly. attachClickSpans
 * then makes the names clickable, so the message's listener receives the view tagged with the
 * clicked user.
 */
package com.cydero.m95xiu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.WealthAndStarBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;

import java.util.regex.Pattern;

public class ChatSpanBuilder {

    private static final int colorGold = Color.parseColor("#e6b66c");
    private static final int colorGreen = Color.parseColor("#2be5a6");
    private static final int colorOrange = Color.parseColor("#ffbc00");
    private static final int colorGray = Color.parseColor("#bfbfbf");
    private static final int colorBeige = Color.parseColor("#ffdda0");
    private static final int colorBlue = Color.parseColor("#3fb9ff");

    /**
     * Read from the application's resources when the class initializes, so LokApp.getInstance()
     * must already return a live instance the first time this class is used.
     */
    private static final int iconPadding = (int) LokApp.getInstance().getResources().getDimension(R.dimen.x16);
    private static final float iconHeight = LokApp.getInstance().getResources().getDimension(R.dimen.dp14);
    private static final float tagWidth = LokApp.getInstance().getResources().getDimension(R.dimen.x44);

    /**
     * Returns an empty SpannableString for a null message and for any type not handled below. The
     * user's nickname supplies the first name and the sender's nickname the second; alias and
     * nickname, when set, replace them.
     */
    public static Spannable buildMessage(ChatMessage message) {
        if (message == null) {
            return new SpannableString("");
        }

        String username = message.user == null ? "" : message.user.getNickName();
        String nickname = message.sender == null ? "" : message.sender.getNickName();

        if (message.alias != null) {
            username = message.alias;
        }

        if (message.nickname != null) {
            nickname = message.nickname;
        }

        String msgText = message.text;
        Spannable spannable;

        // Each case builds textAll and its segments in the same order, and the segment lengths
        // must add up along textAll in that order; otherwise later colors and icons land on the
        // wrong characters.
        switch (message.type) {
            case 2: {
                Drawable drawable = createLevelIcon(message);
                // Example: username "Ann" and text "hi" give "[image]Annhi", with the icon on 0 to
                // 7, gold on 7 to 10 and beige on 10 to 12.
                String textAll = "[image]" + username + msgText;
                SpanSegment segment = new SpanSegment(drawable);
                SpanSegment spansUsername = new SpanSegment(username.length(),
                        colorGold);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        colorBeige);
                spannable = ChatSpanBuilder.createSpans(textAll, segment,
                        spansUsername, spansMsgText);
                spannable = ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, username);
                break;
            }

            case 3:
            case 28: {
                Drawable drawable = createLevelIcon(message);
                String actionText;
                // For messages to the anchor the second name is cleared, so its segment has length
                // zero and the line reads icon, username, action phrase, message.
                if (message.toAnchor) {
                    actionText = LokApp.getInstance().getString(
                            R.string.phive_message_action_to_anchor);
                    nickname = "";
                } else {
                    actionText = LokApp.getInstance().getString(
                            R.string.phive_message_action_to_sb);
                }

                String textAll = "[image]" + username + actionText + nickname
                        + msgText;
                SpanSegment segment = new SpanSegment(drawable);
                SpanSegment spansUsername = new SpanSegment(username.length(),
                        colorGold);
                SpanSegment spansActionText = new SpanSegment(
                        actionText.length(), colorGray);
                SpanSegment spansNickname = new SpanSegment(
                        nickname.length(), colorGold);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        colorOrange);
                spannable = ChatSpanBuilder.createSpans(textAll, segment,
                        spansUsername, spansActionText, spansNickname,
                        spansMsgText);
                // Without a sender only the first name is made clickable; with one, both names are
                // passed, and the second is skipped if its first occurrence starts before the
                // first name's span ends.
                spannable = message.sender == null ? ChatSpanBuilder
                        .attachClickSpans(spannable, textAll, message,
                                username)
                        : ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, username, nickname);
                break;
            }

            case 4: {
                Drawable drawable = createLevelIcon(message);
                String askText = "";
                // The ask phrase appears only when there is a sender, so without one the line is
                // icon, username, speak phrase and message.
                if (message.sender != null) {
                    askText = LokApp.getInstance().getString(
                            R.string.phive_message_action_ask);
                }
                String speakText = LokApp.getInstance().getString(
                        R.string.phive_message_speak);
                String textAll = "[image]" + username + askText + nickname
                        + speakText + msgText;
                SpanSegment segment = new SpanSegment(drawable);
                SpanSegment spansUsername = new SpanSegment(username.length(),
                        colorGold);
                SpanSegment spansAskText = new SpanSegment(
                        askText.length(), colorGray);
                SpanSegment spansNickname = new SpanSegment(
                        nickname.length(), colorGold);
                SpanSegment spansSpeakText = new SpanSegment(
                        speakText.length(), colorGray);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        Color.WHITE);
                spannable = ChatSpanBuilder.createSpans(textAll, segment,
                        spansUsername, spansAskText, spansNickname,
                        spansSpeakText, spansMsgText);
                spannable = message.sender == null ? ChatSpanBuilder
                        .attachClickSpans(spannable, textAll, message,
                                username)
                        : ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, username, nickname);
                break;
            }

            case 9:
            case 10: {
                // Types 9 and 10 have no level icon and show only the second name in gold and the
                // message in green.
                String textAll = nickname + msgText;
                SpanSegment spansNickname = new SpanSegment(nickname.length(),
                        colorGold);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        colorGreen);
                spannable = ChatSpanBuilder.createSpans(textAll, spansNickname,
                        spansMsgText);
                spannable = ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, nickname);
                break;
            }

            case 5:
            case 6:
            case 7:
            case 47: {
                // Type 47 takes the set phrase, type 7 the cancel phrase, and types 5 and 6 fall
                // through to the take phrase; the null checks let the first match win.
                String actionText = null;
                if (message.type == 47) {
                    actionText = LokApp.getInstance().getString(
                            R.string.phive_message_action_set);
                }
                if (actionText == null && message.type == 7) {
                    actionText = LokApp.getInstance().getString(
                            R.string.phive_message_action_cancel);
                }
                if (actionText == null) {
                    actionText = LokApp.getInstance().getString(
                            R.string.phive_message_action_take);
                }
                String textAll = username + actionText + nickname + msgText;
                SpanSegment spansUsername = new SpanSegment(username.length(),
                        colorGold);
                SpanSegment spansActionText = new SpanSegment(
                        actionText.length(), colorGreen);
                SpanSegment spansNickname = new SpanSegment(
                        nickname.length(), colorGold);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        colorGreen);
                spannable = ChatSpanBuilder.createSpans(textAll, spansUsername,
                        spansActionText, spansNickname, spansMsgText);
                spannable = ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, username, nickname);
                break;
            }

            case 52: {
                Drawable drawable = createLevelIcon(message);
                Drawable iconCandy = LokApp.getInstance().getResources()
                        .getDrawable(R.drawable.icon_candy_small);
                String actionText = LokApp.getInstance().getString(
                        R.string.phive_message_give);
                // The trailing "[image]" holds the candy icon, which the 0.5 factor below draws at
                // half its scaled intrinsic size.
                String textAll = "[image]" + username + actionText + msgText
                        + "[image]";
                SpanSegment spansDrawableNickname = new SpanSegment(drawable);
                SpanSegment spansNickname = new SpanSegment(username.length(),
                        colorGold);
                SpanSegment spansActionText = new SpanSegment(
                        actionText.length(), colorGray);
                SpanSegment spansMsgText = new SpanSegment(msgText.length(),
                        colorOrange);
                assert iconCandy != null;
                SpanSegment spansIconCandy = new SpanSegment(iconCandy, 0.5f);
                spannable = ChatSpanBuilder.createSpans(textAll,
                        spansDrawableNickname, spansNickname, spansActionText,
                        spansMsgText, spansIconCandy);

                // createSpans always returns a SpannableString, so this cast holds; any "[em:N]"
                // tokens in the message become emoji spans in the same object.
                replaceEmoji((SpannableString) spannable);

                spannable = message.sender == null ? ChatSpanBuilder
                        .attachClickSpans(spannable, textAll, message,
                                username)
                        : ChatSpanBuilder.attachClickSpans(spannable,
                        textAll, message, username, nickname);
                break;
            }

            case 233: {
                // Keyword notices bypass the segment machinery: the whole text is green, and this
                // case returns early without name click spans.
                SpannableString spannableString = new SpannableString(message.text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        colorGreen);
                spannableString.setSpan(colorSpan, 0, message.text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int i = 0;
                int index = -1;
                // Each search resumes just after the previous match, so matches never overlap;
                // every occurrence gets an underline, a blue color over the green, and its own
                // click span when a listener is set.
                while ((index = message.text.indexOf(message.keyword, i)) != -1) {
                    i = index + message.keyword.length();
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    spannableString.setSpan(underlineSpan, index, i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                            colorBlue);
                    spannableString.setSpan(foregroundColorSpan, index, i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (message.clickListener != null) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                message.clickListener.onClick(widget);
                            }
                        };
                        spannableString.setSpan(clickableSpan, index, i,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return spannableString;
            }

            case 777: {
                // Plain notice: only the message text, in green, with no icon and no click spans.
                return createSpans(
                        msgText,
                        new SpanSegment(msgText.length(),
                                colorGreen));
            }

            default:
                return new SpannableString("");
        }

        return spannable;
    }

    /**
     * Replaces case-insensitive "[em:N]" tokens with emoji through ExpressionUtil, which is given
     * a throwaway TextView. Any exception is logged and not rethrown, so a failure never stops the
     * message from being built.
     */
    private static void replaceEmoji(SpannableString spannableString) {
        if (spannableString == null || spannableString.length() == 0) {
            return;
        }
        Pattern patternEmoji = Pattern.compile("\\[em:(\\d+)\\]",
                Pattern.CASE_INSENSITIVE);

        try {
            TextView tc = new TextView(LokApp.getInstance());
            ExpressionUtil.applyEmojiSpans(LokApp.getInstance(), tc,
                    spannableString, patternEmoji, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
    }

    /**
     * Lays the segments end to end from offset 0. A color segment adds a foreground color over its
     * length, and an image segment adds a CenteredImageSpan over its seven placeholder characters.
     * The cursor advances only for known kinds.
     */
    private static Spannable createSpans(String wholeText,
                                         SpanSegment... segments) {
        SpannableString spannableString = new SpannableString(wholeText);
        int i = 0;

        for (SpanSegment segment : segments) {
            Drawable drawable;
            ForegroundColorSpan colorSpan;
            switch (segment.kind) {
                case 0: {
                    colorSpan = new ForegroundColorSpan(segment.color);
                    spannableString.setSpan(colorSpan, i, i + segment.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
                case 1: {
                    drawable = segment.drawable;
                    spannableString.setSpan(new CenteredImageSpan(drawable),
                            i, i + segment.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
                default:
                    // unknown kinds take up no text
                    continue;
            }
            i += segment.length;
        }
        return spannableString;
    }

    /**
     * The anchor icon wins when anchorLevel is set; otherwise a non-negative wealth level selects
     * its level icon. With no user, or no icon chosen, a transparent ColorDrawable is returned, so
     * the placeholder still gets an image span.
     */
    private static Drawable createLevelIcon(ChatMessage message) {
        final Resources resources = LokApp.getInstance().getResources();
        if (message.user == null) {
            return new ColorDrawable(0);
        }

        Drawable d = null;
        if (message.anchorLevel) {
            d = resources.getDrawable(R.drawable.icon_phive_level_chat_anchor);
        } else if (message.user.getWealthLev() >= 0) {
            //Detail level icon
            WealthAndStarBean bean = LevelConfig
                    .getWealthLevel(message.user.getWealthLev());
            d = resources.getDrawable(bean.resId);
        }

        if (d != null) {
            // Scales the icon so its height equals iconHeight. For example, a 40 by 28 px bitmap
            // with a 14 px iconHeight gets scale 0.5 and is drawn 20 by 14.
            final float scale = iconHeight / d.getIntrinsicHeight();

            // The cast requires the level resource to be a bitmap drawable.
            final Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            final RectF bounds = new RectF(0, 0, d.getIntrinsicWidth() * scale,
                    d.getIntrinsicHeight() * scale);

            // Draws the bitmap into bounds anchored at the left edge, so any extra intrinsic width
            // stays empty on the right.
            class Gap extends Shape {

                @Override
                public void draw(Canvas canvas, Paint paint) {
                    canvas.drawBitmap(bitmap, null, bounds, null);
                }

            }

            ShapeDrawable drawable = new ShapeDrawable(new Gap());

            // Adds iconPadding after the scaled icon, leaving a gap before the username; in the
            // example above the drawable is 20 px plus iconPadding wide.
            drawable.setIntrinsicWidth((int) (d.getIntrinsicWidth() * scale
                    + iconPadding));

            drawable.setIntrinsicHeight((int) (d.getIntrinsicHeight() * scale));

            return drawable;
        } else {
            return new ColorDrawable(0);
        }
    }

    /**
     * Makes each given text clickable at its first occurrence in wholeText, and only when the
     * message has a listener. Null or absent texts are skipped, and so is a text whose first
     * occurrence starts before the previous span's end, so spans never overlap. For example, if
     * both names are "Bo", the second search finds the first "Bo" again and gets no span. Spans
     * are added to the same Spannable, which is returned.
     */
    private static Spannable attachClickSpans(Spannable stringBuilder,
                                              String wholeText, final ChatMessage message, final String... texts) {
        if (message.clickListener != null) {
            int previousEnd = 0;
            for (int i = 0; i < texts.length; i++) {
                final String text = texts[i];
                if (text == null) {
                    continue;
                }
                int start = wholeText.indexOf(text);
                if (start == -1) {
                    continue;
                }

                final int end = start + text.length();
                if (start < previousEnd) {
                    continue;
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tag tells the listener which user was clicked: the user for its nick
                        // name or alias, the sender otherwise.
                        if (message.user != null && text.equals(message.user.getNickName())) {
                            widget.setTag(message.user);
                        } else if (text.equals(message.alias)){
                            widget.setTag(message.user);
                        } else if (text.equals(message.nickname)) {
                            widget.setTag(message.sender);
                        } else {
                            widget.setTag(message.sender);
                        }
                        message.clickListener.onClick(widget);
                    }

                    // Left empty so the clickable names keep the colors set by createSpans instead
                    // of the default link color and underline.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                };
                stringBuilder.setSpan(clickableSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                previousEnd = end;
            }
        }
        return stringBuilder;
    }

    /**
     * One piece of the composed text: kind 0 is a run of colored characters, and kind 1 is an
     * image standing for a seven-character placeholder.
     */
    private static class SpanSegment {

        public SpanSegment(int length, int color) {
            this.length = length;
            this.color = color;
            this.kind = 0;
        }

        public SpanSegment(Drawable drawable) {
            this(drawable, 1.0f);
        }

        /**
         * Sets the drawable's bounds to its intrinsic size times the UiConstants scale for each
         * axis times factor. A null drawable leaves bounds unset but still yields a
         * seven-character image segment. The length 7 matches "[image]".
         */
        public SpanSegment(Drawable drawable, float factor) {
            this.drawable = drawable;
            if (drawable != null) {
                drawable.setBounds(
                        0,
                        0,
                        (int) (drawable.getIntrinsicWidth()
                                * UiConstants.scaleX * factor),
                        (int) (drawable.getIntrinsicHeight()
                                * UiConstants.scaleY * factor));
            }
            this.kind = 1;
            this.length = 7;
        }

        int length;
        int color;
        Drawable drawable;
        int kind;

    }


    /**
     * Input to buildMessage. type selects the layout and text is the message body. user and sender
     * supply the two names and user the level icon; alias and nickname override those names.
     * keyword is searched for in type 233, and clickListener receives clicks on names and
     * keywords.
     */
    public static class ChatMessage {

        private UserInfo2 user;

        private UserInfo2 sender;


        public UserInfo2 getSender() {
            return sender;
        }

        public UserInfo2 getUser() {
            return user;
        }

        public int type;

        public void setSender(UserInfo2 sender) {
            this.sender = sender;
        }

        public void setUser(UserInfo2 user) {
            this.user = user;

        }

        public void setType(int type) {
            this.type = type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setToAnchor(boolean toAnchor) {
            this.toAnchor = toAnchor;
        }

        public void setAnchorLevel(boolean anchorLevel) {
            this.anchorLevel = anchorLevel;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getText() {
            return text;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        private String nickname;

        private String alias;

        private String text;

        private boolean toAnchor;

        private boolean anchorLevel;

        private String keyword;

        private View.OnClickListener clickListener;
    }

}
