/*
 * Rewrites the spans of rich text. replaceAll copies a Spanned into a new SpannableString and
 * swaps every span of a chosen type for one built by a SpanConverter, keeping the same range and
 * flags. URLSpanConverter plugs into it to turn link spans into CustomClickableSpan objects, which
 * pass the stored URL to one shared listener on tap.
 */
package com.wellevio.and.Utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

public class TextUtils {
    public static class RichTextUtils {
        public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
            B convert(A original, CustomClickableSpan.OnClickListener onClickListener);
        }

        /**
         * The input Spanned is not modified, and getSpans fills its array before the loop starts,
         * so removing and adding spans inside the loop does not change which spans are visited.
         * Text with no spans of sourceType comes back as a plain copy.
         */
        public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(Spanned original,
                                                                                               Class<A> sourceType,
                                                                                               SpanConverter<A, B> converter,
                                                                                               CustomClickableSpan.OnClickListener onClickListener) {
            SpannableString result = new SpannableString(original);
            A[] spans = result.getSpans(0, result.length(), sourceType);
            for (A span : spans) {
                // Range and flags must be read before removeSpan, because after it the span no
                // longer has a position in the text.
                int start = result.getSpanStart(span);
                int end = result.getSpanEnd(span);
                int flags = result.getSpanFlags(span);

                result.removeSpan(span);
                result.setSpan(converter.convert(span, onClickListener), start, end, flags);

            }

            return result;
        }
    }

    public static class CustomClickableSpan extends ClickableSpan {
        private String url;
        private OnClickListener mListener;

        public CustomClickableSpan(String url, OnClickListener listener) {
            this.url = url;
            this.mListener = listener;
        }

        @Override
        public void onClick(View widget) {

            // With a null listener a tap does nothing.
            if (mListener != null) {
                mListener.onClick(url);
            }
        }

        public interface OnClickListener {
            void onClick(String url);
        }
    }

    public static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomClickableSpan> {
        @Override
        public CustomClickableSpan convert(URLSpan original, CustomClickableSpan.OnClickListener onClickListener) {
            return new CustomClickableSpan(original.getURL(), onClickListener);
        }
    }
}
