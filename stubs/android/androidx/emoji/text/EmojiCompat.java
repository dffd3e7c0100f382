// Stand-in for androidx.emoji's EmojiCompat (emoji font support, not served; androidx.emoji2 can't
// join the app's pinned AndroidX set): init() loads no emoji font, because the downloadable font
// provider is not on this device, and reports that failure to the registered InitCallbacks on the
// main looper. Text keeps showing as plain text.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(final Config config) {
        synchronized (EmojiCompat.class) {
            if (instance == null) {
                instance = new EmojiCompat();
            }
        }
        final Throwable failure = config.loadFailure();
        final List<InitCallback> callbacks = new ArrayList<>(config.initCallbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (InitCallback callback : callbacks) {
                    callback.onFailed(failure);
                }
            }
        });
        return instance;
    }

    public static EmojiCompat get() {
        EmojiCompat current = instance;
        if (current == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Call EmojiCompat.init() first");
        }
        return current;
    }

    public abstract static class Config {

        private final List<InitCallback> initCallbacks = new ArrayList<>();

        protected Config() {
        }

        // The next three shape how loaded emoji are drawn; with no font loaded there are none.

        public Config setReplaceAll(boolean replaceAll) {
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean emojiSpanIndicatorEnabled) {
            return this;
        }

        public Config setEmojiSpanIndicatorColor(int color) {
            return this;
        }

        public Config registerInitCallback(InitCallback initCallback) {
            if (initCallback == null) {
                throw new NullPointerException("initCallback cannot be null");
            }
            initCallbacks.add(initCallback);
            return this;
        }

        /** Why no emoji font could be loaded for this configuration. */
        abstract Throwable loadFailure();
    }

    public abstract static class InitCallback {

        public void onInitialized() {
        }

        public void onFailed(@Nullable Throwable throwable) {
        }
    }
}
