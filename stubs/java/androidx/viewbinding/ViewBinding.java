// Stand-in for androidx.databinding:viewbinding's ViewBinding interface (not served here): the one
// member the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
