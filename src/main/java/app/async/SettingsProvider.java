/*
 * Function0 that reads settings through LegalDocumentsHelper. classId 0 opens the private
 * preferences file from the helper's context. Any other id reads the update_sources set through
 * the helper's settingsDelegate.
 */
package app.async;

import android.content.SharedPreferences;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

public final class SettingsProvider implements Function0 {
    // Selects which of the merged providers runs
    public final int classId;
    public final LegalDocumentsHelper helper;

    public SettingsProvider(LegalDocumentsHelper legalDocumentsHelper, int i) {
        this.classId = i;
        this.helper = legalDocumentsHelper;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0 /*0*/:
                // Mode 0 is Context.MODE_PRIVATE.
                return this.helper.context.getSharedPreferences("h2share_main", 0);
            default: {
                // The delegate's value is cast to SharedPreferences. A missing key yields
                // EmptySet, so the result is never null.
                Set<String> stringSet = ((SharedPreferences) this.helper.settingsDelegate.getValue()).getStringSet("update_sources", null);
                return stringSet != null ? CollectionsKt.toSet(stringSet) : EmptySet.INSTANCE;
            }
        }
    }
}
