package base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnofen.shrisairambus.R;

/**
 * Screen with a header (back/menu button and title) above a container that the screens
 * inflate their own layouts into.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Header button (ib_menuButton)
     */
    public ImageButton menuButton;

    /**
     * Header title (txtTitle)
     */
    public TextView titleView;

    /**
     * Container the screen's own layout is inflated into
     */
    public ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        titleView = (TextView) findViewById(R.id.txtTitle);
    }
}
