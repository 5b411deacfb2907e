/*
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7): not the real library;
 * a list of control categories a route must offer one of.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    List<String> getControlCategories() {
        return mControlCategories;
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{controlCategories=" + mControlCategories + "}";
    }

    public static final class Builder {

        private final List<String> mControlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!mControlCategories.contains(category)) {
                mControlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(mControlCategories));
        }
    }
}
