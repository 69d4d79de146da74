/*
 * Holds the debug geography and its own copy of the device ids, so later changes to the builder's
 * list do not reach a config already built.
 */
package app.consent;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent debug settings made by {@link ConsentRequestBuilder}: the debug geography and the test
 * device ids.
 */
public final class ConsentConfig {

    public final int mode;
    public final List<String> deviceIds;

    public ConsentConfig(final int mode, final List<String> deviceIds) {
        this.mode = mode;
        this.deviceIds = new ArrayList<>(deviceIds);
    }
}
