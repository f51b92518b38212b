// Stand-in for skin-support's resource lookup as the app calls it under its obfuscated name
// skin.support.a.a.d (SkinCompatResources): a = getColor, c = getDrawable. There are no skins here,
// so both read the app's own resources.
package skin.support.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class d {
    private d() {
    }

    public static int a(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable c(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
