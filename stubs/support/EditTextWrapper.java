// Stand-in for emoji2's EmojiEditTextHelper: it wraps the EditText it helps.
package support;

import android.widget.EditText;

public final class EditTextWrapper {
    public final EditText editText;

    public EditTextWrapper(EditText editText) {
        this.editText = editText;
    }
}
