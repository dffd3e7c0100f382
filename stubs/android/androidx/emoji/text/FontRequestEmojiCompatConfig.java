// Stand-in for androidx.emoji's FontRequestEmojiCompatConfig (emoji font support, not served): an
// EmojiCompat configuration that names a downloadable emoji font. The font provider it asks for
// is not on this device, so the font request fails and EmojiCompat reports it.
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final FontRequest request;

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.request = request;
    }

    @Override
    Throwable loadFailure() {
        return new RuntimeException("Cannot load emoji font \"" + request.getQuery() + "\": font provider "
                + request.getProviderAuthority() + " (" + request.getProviderPackage() + ") is not available");
    }
}
