/*
 * Stand-in for com.google.android.gms.ads.RequestConfiguration (Google Mobile Ads SDK): the
 * settings applied to every ad request. It keeps what its Builder is told.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";

    /** Whether ads may be personalised for the publisher's users. */
    public enum PublisherPrivacyPersonalizationState {
        DISABLED
    }

    private final List<String> testDeviceIds;
    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;
    private final PublisherPrivacyPersonalizationState personalizationState;

    private RequestConfiguration(final Builder builder) {
        testDeviceIds = new ArrayList<>(builder.testDeviceIds);
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
        personalizationState = builder.personalizationState;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(testDeviceIds);
    }

    public static final class Builder {

        private List<String> testDeviceIds = new ArrayList<>();
        private int tagForChildDirectedTreatment = -1;
        private int tagForUnderAgeOfConsent = -1;
        private String maxAdContentRating = "";
        private PublisherPrivacyPersonalizationState personalizationState;

        public Builder setTestDeviceIds(final List<String> testDeviceIds) {
            // A null list throws NullPointerException here; the library treats null as an empty
            // list.
            this.testDeviceIds = new ArrayList<>(testDeviceIds);
            return this;
        }

        public Builder setTagForChildDirectedTreatment(final int tag) {
            // Any value is kept here; the library ignores tags other than -1, 0 and 1.
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(final int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(final String rating) {
            // Any string, null included, is kept; the library turns null into the empty rating and
            // ignores unknown ratings.
            maxAdContentRating = rating;
            return this;
        }

        public Builder setPublisherPrivacyPersonalizationState(final PublisherPrivacyPersonalizationState state) {
            personalizationState = state;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
