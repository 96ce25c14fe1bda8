package tw.org.calravik.med.module.ap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tw.org.calravik.med.config.AppConfig;

/**
 * 所有畫面的基底類別：建立時載入伺服器設定 (AppConfig.load)
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getUrl and getImageUrl need the server settings loaded first.
		AppConfig.load(this);
	}
}
