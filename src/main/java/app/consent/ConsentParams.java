/*
 * Takes its config from the helper's target by cast, which throws if that target is non-null and
 * of another type.
 */
package app.consent;

import ui.graphics.ViewHelper;

/**
 * Parameters of a consent information update. They are built from a type 3 ViewHelper whose
 * target holds the {@link ConsentConfig} debug settings.
 */
public final class ConsentParams {

    public final ConsentConfig config;

    public ConsentParams(final ViewHelper builder) {
        this.config = (ConsentConfig) builder.target;
    }
}
