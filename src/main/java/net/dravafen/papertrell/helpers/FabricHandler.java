/*
 * Sets up Fabric with a Crashlytics kit whose core is explicitly enabled, and logs searches
 * through Answers.
 */
package net.dravafen.papertrell.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class FabricHandler {

    public static void initFabric(Context mContext) {
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashAnalyticsKit = new Crashlytics.Builder().core(crashlyticsCore).build();
        Fabric.with(mContext, crashAnalyticsKit);
    }

    public static void setSearchAnswers(String searchString, String searchCategoryType) {
        // The query field always holds the fixed text "Search analytics"; the user's search text
        // and category are sent only as custom attributes.
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery("Search analytics")
                .putCustomAttribute("Searched Title", searchString)
                .putCustomAttribute("Searched Category", searchCategoryType));
    }

}
