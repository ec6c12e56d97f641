package app.callatra.android.targets

import android.content.Context

/**
 * Seam for launching a URL in a browser. The result is falsifiable: [Outcome.NONE] means NO
 * browser launched.
 */
public interface BrowserOpener {
    /**
     * CUSTOM_TAB and PLAIN both mean a browser launched; only NONE means it failed.
     */
    public enum class Outcome {
        CUSTOM_TAB,
        PLAIN,
        NONE,
    }

    /**
     * [newTask] requests launching in a new task, which is needed when [ctx] is an Application
     * (or other non-Activity) context.
     */
    public fun open(
        ctx: Context,
        url: String,
        newTask: Boolean,
    ): Outcome
}
