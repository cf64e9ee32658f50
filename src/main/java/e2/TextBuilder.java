/*
 * Collects text in one SpannableStringBuilder and styles it piece by piece. Each append records
 * where the new piece starts, and size, color, clickable and spacing put their span from there to
 * the current end. A style therefore acts on the piece appended just before it, and several styles
 * can stack on one piece, as in append("Go").color(c).size(18, true).
 */
package e2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds styled text piece by piece: size, color and clickable style the piece appended last;
 * spacing adds an empty gap of the given width in pixels.
 */
public class TextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private TextView view;
    /**
     * Offset where the most recent piece begins, so a style covers just that piece and, if that
     * piece is empty, nothing.
     */
    private int start;

    /** A builder for this view; clickable pieces make the view follow link clicks. */
    public static TextBuilder of(TextView view) {
        TextBuilder builder = new TextBuilder();
        builder.view = view;
        return builder;
    }

    public TextBuilder append(CharSequence piece) {
        start = text.length();
        text.append(piece);
        return this;
    }

    public TextBuilder size(int size, boolean dip) {
        return span(new AbsoluteSizeSpan(size, dip));
    }

    public TextBuilder color(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public TextBuilder spacing(int width) {
        // One space is appended and its measured width is replaced by width pixels. draw paints
        // nothing, so spacing(12) leaves a blank 12 px gap.
        return append(" ").span(new ReplacementSpan() {
            @Override
            public int getSize(Paint paint, CharSequence t, int s, int e, Paint.FontMetricsInt fm) {
                return width;
            }

            @Override
            public void draw(Canvas canvas, CharSequence t, int s, int e, float x, int top, int y, int bottom, Paint paint) {
            }
        });
    }

    public TextBuilder clickable(int color, boolean underline, View.OnClickListener listener) {
        // A builder made with new rather than of has no view, so no movement method is set here
        // and the caller must set one for taps to reach the span.
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return span(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // The default link look is replaced outright, so the paint takes exactly this
                // color and underline choice.
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        });
    }

    public CharSequence build() {
        // Returns the same mutable builder, not a copy, so appends after build change text that
        // was already handed out.
        return text;
    }

    private TextBuilder span(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later out of this span.
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
