package tw.org.calravik.med.module.ap;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * 所有頁面的基底類別：以 intent extra "fragment" 傳給 NavigationDrawerActivity 顯示
 */
public class BaseFragment extends Fragment implements Serializable {

	/** The activity that shows this page; it is not sent with the fragment. */
	protected transient NavigationDrawerActivity parentActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		parentActivity = (NavigationDrawerActivity) context;
	}
}
