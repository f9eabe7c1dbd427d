package unnamed;

import android.app.Activity;

/**
 * STAND-IN for obfuscated outside code that StartActivity calls first in onCreate. What it does is
 * hidden and not part of this source, so this one does nothing.
 */
public class u5104
{
	public static void 三(Activity activity)
	{
	}
}
