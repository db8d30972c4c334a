package example.target;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.glotus.fbook.theme.R;

/**
 * Stand-in for the cloned target app's login screen: the views the skins look up by id name, in
 * the target's colours (res/values/theme_target.xml).
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar(R.id.titlebar, R.color.fb_blue));
        root.addView(bar(R.id.composer_titlebar, R.color.com_facebook_blue));
        root.addView(bar(R.id.login_header_bg_hands_tall, R.color.fbui_facebook_blue));
        root.addView(bar(R.id.login_header_bg_hands_short, R.color.fig_ui_core_blue));
        setContentView(root);
    }

    private View bar(int id, int color) {
        View view = new View(this);
        view.setId(id);
        view.setBackgroundColor(getResources().getColor(color));
        view.setMinimumHeight(48);
        return view;
    }
}
