// Stand-in for the outside SDK that OpenActivity calls at start; the call does nothing here.
package safag.ghrtu.dfgheru.fehkg;

import android.app.Activity;

public class pbsd {
	public static void k(Activity activity) {
	}
}
