/*
 * Launches MainActivity under Robolectric on a 411 by 891 dp screen and prints what a user would
 * see. That covers the Application class in use, the toolbar title, each tab marked if selected,
 * then every visible button and text field under the drawer layout. It is a smoke run: it asserts
 * nothing and fails only if setup or a lookup throws.
 */
package quanovex.biz.twostrokemaintenance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches the launcher activity, MainActivity, through the app's own Application
 * under Robolectric and prints what the screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() {
        // setup takes the activity through create, start, postCreate and resume. visible then
        // attaches its window, so view visibility and layout are real when walked below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Application: " + activity.getApplication().getClass().getSimpleName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // getTabAt returns null only for an index out of range, which the loop bound rules
            // out.
            System.out.println("Tab: " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        print(activity.findViewById(R.id.drawer_layout));
    }

    private static void print(View view) {
        // A hidden view is skipped together with its children. The navigation view, tabs and
        // toolbar are skipped because they are not part of the main screen's content or were
        // printed above.
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.nav_view || view instanceof TabLayout || view instanceof Toolbar) {
            return;
        }
        // Button is tested before TextView because Button extends TextView. Reversed, buttons
        // would print as fields.
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText is a TextView too, so input fields land here, with their hint in brackets
            // when set.
            System.out.println("Field: \"" + text.getText() + "\"" + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
