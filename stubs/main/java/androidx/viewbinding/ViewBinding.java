// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), which is not
// served here: the one member the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
	@NonNull
	View getRoot();
}
