// Stand-in for Google Analytics' HitBuilders: the hits are built empty, since nothing is sent.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T setCampaignParamsFromUrl(String utmParams) {
            return self();
        }

        public T setCustomDimension(int index, String dimension) {
            return self();
        }

        public T addProduct(Product product) {
            return self();
        }

        public T addImpression(Product product, String impressionList) {
            return self();
        }

        public T setProductAction(ProductAction action) {
            return self();
        }

        public T addPromotion(Promotion promotion) {
            return self();
        }

        public T setPromotionAction(String action) {
            return self();
        }

        public Map<String, String> build() {
            // Always empty here, whereas the library's build returns the hit's parameters, so
            // nothing set above can be read back.
            return new HashMap<String, String>();
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder setCategory(String category) {
            return this;
        }

        public TimingBuilder setValue(long value) {
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            return this;
        }

        public TimingBuilder setLabel(String label) {
            return this;
        }
    }
}
