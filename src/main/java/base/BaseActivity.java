package base;

import android.os.Bundle;
import android.view.View;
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
        // Subclasses must call super.onCreate before showScreen, since the header fields stay null
        // until the lines below run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        titleView = (TextView) findViewById(R.id.txtTitle);
    }

    /**
     * Shows a screen's layout in the container (none when layoutRes is 0) under its title, with
     * the header button as a back button.
     */
    protected void showScreen(int layoutRes, int titleRes) {
        if (layoutRes != 0) {
            // Attaching to contentContainer lets subclasses find the layout's views with the
            // activity's findViewById. Each call adds another copy.
            getLayoutInflater().inflate(layoutRes, contentContainer, true);
        }
        menuButton.setImageResource(R.drawable.ic_action_back);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed, so a screen that overrides it gets the
                // same behaviour from the header button.
                onBackPressed();
            }
        });
        titleView.setText(titleRes);
    }
}
