// Stand-in for the outside SDK that OpenActivity calls at start; the call does nothing here.
package safag.ghrtu.dfgheru.abn;

import android.app.Activity;

public class pztetu {
	public static void l(Activity activity) {
	}
}
