/*
 * Collects device ids and a mode, and each build copies them into a new ConsentConfig, so the
 * builder can be used again after building.
 */
package app.consent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the consent debug settings: the test device ids and the debug geography
 * ({@code mode} 1 is the EEA).
 */
public final class ConsentRequestBuilder {

    public final AppCompatActivity activity;
    public final List<String> deviceIds = new ArrayList<>();
    public int mode;

    public ConsentRequestBuilder(final AppCompatActivity activity) {
        this.activity = activity;
    }

    public ConsentConfig build() {
        return new ConsentConfig(mode, deviceIds);
    }
}
